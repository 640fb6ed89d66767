/*
 * Builds a one- or two-button AlertDialog from title, message and button texts. newInstance puts
 * the texts in the fragment's arguments and keeps the click listeners as fields; onCreateDialog
 * reads the arguments back and picks the buttons and listeners.
 */
package app.crossword.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

/**
 * <code>MessageDialogFragment</code> is used as a generic message display
 * dialog.
 
 */

public class MessageDialogFragment extends DialogFragment {

  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnClickListener negativeListener;

  /**
   * Only the four strings go into the arguments; the listeners live in plain fields, so a fragment
   * the framework rebuilds from its arguments has both listeners null.
   */
  public static MessageDialogFragment newInstance(String title,
                                                  String message, String positive,
                                                  String negative,
                                                  DialogInterface.OnClickListener positiveListener,
                                                  DialogInterface.OnClickListener negativeListener) {

    MessageDialogFragment fragment = new MessageDialogFragment();
    Bundle args = new Bundle();

    args.putString("TITLE", title);
    args.putString("MESSAGE", message);
    args.putString("POSITIVE", positive);
    args.putString("NEGATIVE", negative);

    fragment.setArguments(args);
    fragment.positiveListener = positiveListener;
    fragment.negativeListener = negativeListener;

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog aDialog;

    String aTitle = getArguments().getString("TITLE");
    String aMessage = getArguments().getString("MESSAGE");
    String aPositive = getArguments().getString("POSITIVE");
    String aNegative = getArguments().getString("NEGATIVE");

    // Use the Builder class for convenient dialog construction
    final AlertDialog.Builder builder = new AlertDialog.Builder(
        getActivity());
    builder.setTitle(aTitle);
    builder.setMessage(aMessage);

    // With no negative text, one button is shown that only dismisses, and positiveListener is not
    // used.
    if (aNegative == null) {

      DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int id) {
          dialog.dismiss();
        }

      };
      builder.setPositiveButton(aPositive, closeListener);

    } else {

      // A null positiveListener still gives a button that closes the dialog.
      builder.setPositiveButton(aPositive, positiveListener);

      // Without a negativeListener, the negative button falls back to plain dismissal.
      if (negativeListener != null) {
        builder.setNegativeButton(aNegative, negativeListener);
      } else {
        DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            dialog.dismiss();
          }

        };
        builder.setNegativeButton(aNegative, closeListener);

      }

    }

    // Create the AlertDialog object and return it
    aDialog = builder.create();
    aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The dialog window is stretched to fill the screen in both directions.
    aDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT);

    return aDialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }
}
