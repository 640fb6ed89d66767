/*
 * Binds quest items to RecyclerView rows. Each row shows the item's title, subtitle and icon, gets
 * a background that depends on whether the item is locked, and reports a click with its item to
 * the listener. The holder keeps the bound item, so a click reports whatever item the row shows at
 * that moment.
 */
package com.fenvidex.crossword.big.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.crossword.ui.ColorIds;
import app.crossword.ui.DrawableIds;
import app.crossword.ui.LayoutIds;
import app.crossword.ui.ResourceIds;
import quest.QuestItem;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link QuestItem}s.
 */
public class QuestListAdapter extends RecyclerView.Adapter<QuestListAdapter.QuestViewHolder> {

    private final List<QuestItem> quests;
    private final QuestListFragment.OnQuestInteractionListener listener;

    public QuestListAdapter(List<QuestItem> quests, QuestListFragment.OnQuestInteractionListener listener) {
        this.quests = quests;
        this.listener = listener;
    }

    @Override
    public QuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.questItem, parent, false);
        return new QuestViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return quests.size();
    }

    @Override
    public void onBindViewHolder(final QuestViewHolder holder, int position) {
        // Assigned on every bind so the click listener below reads the current item after the
        // holder is recycled.
        holder.quest = quests.get(position);
        holder.titleView.setText(quests.get(position).title);
        holder.subtitleView.setText(quests.get(position).subtitle);
        holder.icon.setImageResource(quests.get(position).iconRes);

        // Locked items get a plain background; every item reports selection through the
        // listener, which offers the unlock popup for a locked one.
        if (!quests.get(position).locked) {
            // The listener must be a non-null CrosswordActivity, because its resources are reached
            // through this cast; the null check in the click handler runs only after this point.
            holder.itemView.setBackground(((CrosswordActivity)listener).getResources().getDrawable(DrawableIds.questBackground));
        }
        else
        {
            holder.itemView.setBackgroundColor(((CrosswordActivity)listener).getResources().getColor(ColorIds.lockedBackground));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify the active callbacks interface (the activity, if the fragment is attached to
                // one) that an item has been selected.
                if (null != listener) {
                    listener.onQuestSelected(holder.quest);
                }
            }
        });
    }

    /**
     * locked and index are fixed at false and 0 and are not read by the adapter; the locked state
     * used for the background comes from the QuestItem.
     */
    public class QuestViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView icon;
        public final TextView titleView;
        public final TextView subtitleView;
        public QuestItem quest;
        public final boolean locked=false;
        public final int index=0;

        public QuestViewHolder(View view) {
            super(view);
            itemView = view;
            icon =view.findViewById(ResourceIds.questIcon);
            titleView =view.findViewById(ResourceIds.questTitle);
            subtitleView = view.findViewById(ResourceIds.questSubtitle);
        }

        @Override
        public String toString() {
            // Appends the subtitle text in quotes to the default ViewHolder description.
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }
}
