/*
 * Builds each coin popup in code as a vertical column holding the price (for priced actions), the
 * balance, an earn-coins button and a purchase button. It wraps the column in an AlertDialog,
 * shows the dialog and keeps it in the static dialog field. The returned column view is what
 * refreshBalance later updates after a rewarded ad. Confirm taps go to the GridListener, which
 * does the spending.
 */
package app.crossword.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.ProductDetails;

import java.util.Locale;

import app.puzzle.CoinAction;
import app.puzzle.CoinWallet;
import app.puzzle.NoPriceException;
import app.quest.ClueItem;

/**
 * Coin popups. A hint or quest unlock shows its price and the balance and is bought on confirm,
 * which the listener spends through the CoinWallet; confirm is only enabled when the balance
 * covers the price. A null action is the add-coins popup. Every popup offers coins for a rewarded
 * ad and the purchase.
 */
public class PopupHelper {

    /** The open popup; the host dismisses it once a purchase completes. */
    public static AlertDialog dialog;

    /**
     * Each call replaces the static dialog with the new one. The caller keeps the returned view to
     * pass to refreshBalance.
     */
    public static View createPopup(Activity activity, CoinWallet wallet, final GridListener listener,
            final CoinAction action, final ClueItem item, ProductDetails productDetails) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so the spacing does not scale with screen density.
        view.setPadding(40, 20, 40, 20);
        // Cost stays 0 for the add-coins popup and for an action with no price. A cost of 0 leaves
        // confirm enabled at any balance of zero or more.
        long cost = 0;
        if (action != null) {
            try {
                cost = wallet.getCost(action);
            } catch (NoPriceException e) {
                // no price: CoinWallet.spend takes nothing
            }
            TextView price = new TextView(activity);
            price.setText(String.format(Locale.getDefault(), "Costs %d coins", cost));
            view.addView(price);
        }
        TextView balance = new TextView(activity);
        // These ids let refreshBalance find the balance and earn views again through findViewById.
        balance.setId(ResourceIds.popupBalance);
        balance.setText(String.format(Locale.getDefault(), "You have %d coins", wallet.getBalance()));
        view.addView(balance);

        Button earn = new Button(activity);
        earn.setId(ResourceIds.earnCoinsText);
        // Placeholder text, kept when no ad is ready or the advert has no price.
        earn.setText("Loading advert...");
        if (listener.hasRewardedAd()) {
            try {
                earn.setText(String.format(Locale.getDefault(), "Earn %d coins", wallet.getCost(CoinAction.ADVERT)));
            } catch (NoPriceException e) {
                e.printStackTrace();
            }
        } else {
            // Asks the host to load an ad while the popup is open, so a later tap may find one
            // ready.
            listener.onRewardRequested();
        }
        earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on tap, since an ad may have loaded or been used since the popup
                // was built.
                if (listener.hasRewardedAd()) {
                    listener.showRewarded();
                } else {
                    listener.onRewardRequested();
                    listener.showToast("No advert available yet, please try again shortly");
                }
            }
        });
        view.addView(earn);

        Button buy = new Button(activity);
        // Uses the Play product title when the details are known, otherwise fixed text.
        buy.setText(productDetails != null ? productDetails.getTitle() : "Remove adverts");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.purchaseCoins();
            }
        });
        view.addView(buy);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleOf(action));
        builder.setView(view);
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton("Cancel", null);
        if (action != null) {
            builder.setPositiveButton(action == CoinAction.UNLOCK_QUEST ? "Unlock" : "Buy",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // Dispatches the confirmed action to the listener, which spends the
                            // coins. The AlertDialog closes itself after a positive-button tap.
                            if (action == CoinAction.START_END) {
                                listener.startEnd();
                            } else if (action == CoinAction.REMOVE_UNUSED) {
                                listener.removeUnusedLetters();
                            } else if (action == CoinAction.SHOW_ANSWER) {
                                listener.showAnswer();
                            } else if (action == CoinAction.UNLOCK_QUEST) {
                                listener.unlockQuest(item);
                            }
                        }
                    });
        }
        dialog = builder.create();
        dialog.show();
        // getButton returns null until the dialog is shown, so this must run after show().
        if (action != null) {
            // For example, with a cost of 50, a balance of 40 disables confirm and a balance of 50
            // enables it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(wallet.getBalance() >= cost);
        }
        return view;
    }

    /**
     * After a rewarded ad: shows the coins earned and the new balance in the open popup.
     */
    public static void refreshBalance(View popupView, long earned, long balance) {
        // Null when no popup is open; nothing to update.
        if (popupView == null) {
            return;
        }
        ((TextView) popupView.findViewById(ResourceIds.earnCoinsText)).setText(
                String.format(Locale.getDefault(), "Earned %d coins", earned));
        ((TextView) popupView.findViewById(ResourceIds.popupBalance)).setText(
                String.format(Locale.getDefault(), "You have %d coins", balance));
    }

    /**
     * A null action, or any action not listed, gets the add-coins title.
     */
    private static String titleOf(CoinAction action) {
        if (action == CoinAction.START_END) {
            return "Reveal first and last letters";
        } else if (action == CoinAction.REMOVE_UNUSED) {
            return "Remove unused letters";
        } else if (action == CoinAction.SHOW_ANSWER) {
            return "Show answer";
        } else if (action == CoinAction.UNLOCK_QUEST) {
            return "Unlock quest";
        }
        return "Add coins";
    }
}
