/*
 * Backs the puzzle list. Each row shows a name, a progress line, a stopped play-time chronometer,
 * medal and ribbon images for the first three rows, and a Play button. loadProgress rebuilds the
 * progress and time lists by loading each puzzle PuzzleCache returns and counting its solved
 * clues, and getView reads those lists by row position. Both the button and the row itself pass
 * the row position to the activity's openCrossword.
 */
package com.fenvidex.crossword.big.core;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.crossword.ui.AnimIds;
import app.crossword.ui.BitmapTask;
import app.crossword.ui.DrawableIds;
import app.crossword.ui.LayoutIds;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.ResourceIds;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * ListAdapter for the list of puzzles, showing the progress and
 * the time played of each puzzle.
 *
 */
public class PuzzleListAdapter extends ArrayAdapter<String> {

    protected ArrayList<CrosswordPuzzle> puzzles;

    private PuzzleListActivity activity = null;

    public String selectedTitle = "";

    public int selectedIndex = 0;

    private final Random random = new Random();

    private final Map<Integer, BitmapTask> holders = new HashMap<Integer, BitmapTask>();

    /**
     * titles, statusTexts and times are parallel lists read at the same row position, so each
     * needs an entry for every row. The row count comes from incomingTitles given to super, but
     * the shown name comes from incomingDefaultNames.
     */
    private final ArrayList<String> titles;
    private final ArrayList<String> statusTexts;
    private final ArrayList<Long> times;

    public PuzzleListAdapter(Context context, int resource,
                             ArrayList<String> incomingTitles, ArrayList<CrosswordPuzzle> incomingPuzzles, ArrayList<String> incomingDefaultNames, PuzzleListActivity incomingActivity, ArrayList<String> incomingStatuses, ArrayList<Long> incomingTimes) {
        super(context, resource, incomingTitles);
        this.puzzles = incomingPuzzles;
        this.activity = incomingActivity;
        this.titles = incomingDefaultNames;
        this.statusTexts = incomingStatuses;
        this.times = incomingTimes;
    }

    /**
     * Both click handlers pass the row position straight through, so a row's place in the list is
     * the index openCrossword receives.
     */
    private void onPlayButtonClick(int index, View view) {
        activity.openCrossword(index);
    }

    private void onItemClick(int index, View view) {
        activity.openCrossword(index);
    }

    /**
     * Clears and refills statusTexts and times in the order PuzzleCache returns puzzles, so row
     * n's progress belongs to the n-th cached puzzle. ensureLoaded receives the adapter's own
     * activity, while the play time comes from the activity argument.
     */
    void loadProgress(PuzzleListActivity activity) {
        statusTexts.clear();
        times.clear();
        for (CrosswordPuzzle crosswordPuzzle : PuzzleCache.getPuzzles(this.getContext(), 0)) {
            crosswordPuzzle.ensureLoaded(this.activity);
            // Load then count solved clues
            int solvedClues = 0;
            int totalClues = 0;
            // solvedClues holds the solved count and totalClues the total of across and down entries.
            // With zero entries the division gives NaN, which fails both comparisons and takes the
            // last branch.
            solvedClues = crosswordPuzzle.countSolvedClues();
            totalClues = (crosswordPuzzle.acrossData.length + crosswordPuzzle.downData.length);
            NumberFormat defaultFormat = NumberFormat.getPercentInstance();
            // For 3 of 400 clues, the ratio 0.0075 gets two decimals and prints 0.75%. For 30 of
            // 400, 0.075 gets one decimal and prints 7.5%. For 250 of 400, 0.625 is rounded down
            // with no decimals to 62%.
            double progressPercent = ((float) solvedClues / (float) totalClues);
            if (progressPercent < 0.01) {
                // 2d.p.
                defaultFormat.setMinimumFractionDigits(2);
            } else if (progressPercent >= 0.01 && progressPercent < 0.1) {
                // 1dp
                defaultFormat.setMinimumFractionDigits(1);
            } else {
                // zero dp rounded down
                defaultFormat.setMinimumFractionDigits(0);
                defaultFormat.setRoundingMode(RoundingMode.DOWN);
            }
            // A status reads like " 3 / 400 solved (0.75%)", with a leading space.
            statusTexts.add(String.format(" %s / %s solved (%s)", solvedClues,
                    totalClues,
                    defaultFormat.format(progressPercent)));

            // getView multiplies this value by 1000 against a millisecond clock, so it is treated
            // as seconds.
            times.add(activity.getTimePlayed(crosswordPuzzle.puzzleId));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LayoutIds.puzzleItem, null);
        }
        // These reads need an entry at this position in every list; if loadProgress produced fewer
        // entries than there are rows, get throws IndexOutOfBoundsException.
        String statusText = statusTexts.get(position);
        long time = times.get(position);
        String nameText = titles.get(position);
        // A null name skips all binding, so a recycled row keeps the text, images and listeners
        // from whatever row it last showed.
        if (nameText!=null) {
            LinearLayout rowLayout = (LinearLayout) rowView;
            TextView puzzleName = rowLayout.findViewById(ResourceIds.puzzleName);
            puzzleName.setText(nameText);
            TextView puzzleStatus = rowLayout.findViewById(ResourceIds.puzzleStatus);
            puzzleStatus.setText(statusText);
            Chronometer chronometer;
            chronometer = rowLayout.findViewById(ResourceIds.puzzleTimer);
            if (chronometer != null) {
                // A base of now minus the stored seconds makes the chronometer show that played
                // time, so 125 shows 02:05, and stop keeps it from counting on.
                chronometer.setBase(SystemClock.elapsedRealtime() - (time * 1000));
                chronometer.stop();
            }

            // Medals, the button and both click listeners are bound only when a puzzle list was
            // supplied.
            if (puzzles != null) {
                ImageView medalView = rowLayout.findViewById(ResourceIds.puzzleMedal);
                ImageView ribbonView = rowLayout.findViewById(ResourceIds.puzzleRibbon);

                // Only the first three positions set medal and ribbon images; a reused row first
                // gets its ribbon back, and later rows show neither.
                ribbonView.setVisibility(View.VISIBLE);
                if (position == 0) {
                    medalView.setImageResource(DrawableIds.goldMedal);
                    // View.INVISIBLE hides the ribbon but keeps its space in the layout.
                    ribbonView.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    medalView.setImageResource(DrawableIds.goldMedal);
                    ribbonView.setImageResource(DrawableIds.goldRibbon);
                } else if (position == 2) {
                    medalView.setImageResource(DrawableIds.silverMedal);
                    ribbonView.setImageResource(DrawableIds.silverRibbon);
                } else {
                    medalView.setImageDrawable(null);
                    ribbonView.setImageDrawable(null);
                }

                Button playButton = rowLayout.findViewById(ResourceIds.playButton);
                playButton.setText("Play!");
                // Listeners are replaced on every bind so a recycled row opens its new position,
                // not the one it was first built for.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPlayButtonClick(position, view);
                    }
                });

                // Both animations restart on every bind, including when a row scrolls back into
                // view.
                ribbonView.startAnimation(AnimationUtils.loadAnimation(activity, AnimIds.ribbonAnimation));
                playButton.startAnimation(AnimationUtils.loadAnimation(activity, AnimIds.buttonAnimation));
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick(position, view);
                    }
                });
            }
        }
        return rowView;
    }
}
