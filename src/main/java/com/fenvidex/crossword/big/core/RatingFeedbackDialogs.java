/*
 * Builds the yes/no prompts that ask the player to rate the app or send feedback. Each prompt is
 * shown as a MessageDialogFragment through the CrosswordActivity's fragment manager. The first
 * question leads either to the rating prompt or to the feedback prompt. On yes, each of those two
 * launches an intent and stores a flag in the editor it was given; on no, it just dismisses.
 */
package com.fenvidex.crossword.big.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import app.crossword.ui.Links;
import app.crossword.ui.MessageDialogFragment;
import app.crossword.ui.StringIds;

/**
 * Every member is static, and the class holds no state of its own.
 */
class RatingFeedbackDialogs {
    static void onRateChosen(Context context, SharedPreferences.Editor editor, CrosswordActivity activity) {
        RatingFeedbackDialogs.showRatingDialog(context, editor, activity);
    }
    static void onFeedbackChosen(Context context, SharedPreferences.Editor editor, CrosswordActivity activity) {
        RatingFeedbackDialogs.showFeedbackDialog(context, editor, activity);
    }
    /**
     * Both buttons lead on to a second question: the first listener opens the rating prompt and
     * the second opens the feedback prompt.
     */
    public static void showRateOrFeedbackDialog(Context context, SharedPreferences.Editor editor, CrosswordActivity activity) {
        String message = context.getString(StringIds.rateOrFeedbackQuestion);
        String yesText = "Yes";
        String noText = "No";
        MessageDialogFragment frag = MessageDialogFragment.newInstance(
                null,
                message,
                yesText,
                noText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onRateChosen(context, editor, activity);
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onFeedbackChosen(context, editor, activity);
                        dialog.dismiss();
                    }
                });
        // Shown with the fixed tag "FOO"; the two follow-up prompts use the same tag.
        frag.show(activity.getFragmentManager(),"FOO");
    }

    private static void showRatingDialog(Context context, SharedPreferences.Editor editor, CrosswordActivity activity) {
        String message = context.getString(StringIds.rateQuestion);
        String yesText = "Yes";
        String noText = "No";
        MessageDialogFragment frag = MessageDialogFragment.newInstance(
                null,
                message,
                yesText,
                noText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // A missing handler is caught and ignored, and the ratingVisited flag is
                        // still written afterwards.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Links.bigCrosswordUri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            // The intent is tied to the com.android.vending package only when
                            // Links.isPlayStoreAvailable() is false.
                            if(!Links.isPlayStoreAvailable()) {
                                intent.setPackage("com.android.vending");
                            }
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // just don't bother
                        }

                        editor.putBoolean("ratingVisited", true);
                        // commit writes synchronously, so the flag is saved before the dialog
                        // closes.
                        editor.commit();
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        frag.show(activity.getFragmentManager(),"FOO");
    }

    private static void showFeedbackDialog(Context context, SharedPreferences.Editor editor, CrosswordActivity activity) {
        String message = context.getString(StringIds.feedbackQuestion);
        String yesText = "Yes";
        String noText = "No";
        MessageDialogFragment frag = MessageDialogFragment.newInstance(
                null,
                message,
                yesText,
                noText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The feedback intent is wrapped in a chooser whose title comes from a
                            // string resource, and the "(ne)" tag is passed on to
                            // createFeedbackIntent.
                            context.startActivity(Intent.createChooser(
                                    BaseActivity.createFeedbackIntent(context, "(ne)"),
                                    context.getString(StringIds.feedbackChooserTitle)));
                        } catch (ActivityNotFoundException e) {
                            // just don't bother
                        }
                        // Here the dialog is dismissed before fedBackToUs is saved. The flag is
                        // written even when no app could take the intent.
                        dialog.dismiss();
                        editor.putBoolean("fedBackToUs", true);
                        editor.commit();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        frag.show(activity.getFragmentManager(),"FOO");
    }
}
