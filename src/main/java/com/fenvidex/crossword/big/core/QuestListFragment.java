/*
 * Shows the current puzzle's quests in a RecyclerView with dividers between items, as a
 * single-column list or as a grid. The column count arrives through newInstance's arguments. The
 * host must implement OnQuestInteractionListener, and that listener is passed to the adapter. The
 * quests themselves are read from the static CrosswordActivity.puzzle.
 */
package com.fenvidex.crossword.big.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.crossword.ui.DrawableIds;
import app.crossword.ui.LayoutIds;
import quest.Quest;

/**
 * A fragment representing a list of quests.
 */
public class QuestListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Stays 1 when no arguments are set. A value of 1 or less gives a linear list; anything larger
     * gives a grid with that many columns.
     */
    private int columnCount = 1;
    private OnQuestInteractionListener listener;

    public QuestListFragment()
    {
    }
    /**
     * The column count travels in the argument bundle under ARG_COLUMN_COUNT, and onCreate reads it
     * back.
     */
    public static QuestListFragment newInstance(int columnCount)
    {
        QuestListFragment fragment = new QuestListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach fail at once, so the adapter
        // always receives a listener while the fragment is attached.
        if (context instanceof OnQuestInteractionListener) {
            listener = (OnQuestInteractionListener) context;
        }
        else {
            throw new RuntimeException(context + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        System.currentTimeMillis();
        // Set the adapter
        View view = inflater.inflate(LayoutIds.idListFragmentView, container, false);

        // Only a RecyclerView root gets the divider, layout manager and adapter; any other root is
        // returned unchanged.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(DrawableIds.listDivider));
            recyclerView.addItemDecoration(dividerItemDecoration);

            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // Reads quests through the static CrosswordActivity.puzzle, so a puzzle must already
            // be set there before this view is built.
            QuestListAdapter questListAdapter = new QuestListAdapter(
                    CrosswordActivity.puzzle.getClueListBuilder().getQuests(context),
                    listener);
            recyclerView.setAdapter(questListAdapter);
        }

        final View rootView = view;
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        if (vto.isAlive()) {
            // The listener removes itself on the first layout pass and does nothing else.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clears the host reference so the fragment no longer points at the activity after it
        // detaches.
        listener = null;
    }

    /**
     * The host activity implements this, and onAttach checks for it.
     */
    public interface OnQuestInteractionListener
    {
        void onQuestSelected(Quest quest);
    }
}
