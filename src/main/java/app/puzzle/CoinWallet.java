/*
 * Holds the player's coin balance in memory and moves it by prices read from RemoteDelays. earn
 * credits non-costly actions, and spend debits costly ones unless the stats report a paid game.
 * Each successful change logs an analytics event when the Play Store check returns false, then
 * asks the activity to refresh its coin display.
 */
package app.puzzle;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvidex.crossword.big.core.CrosswordActivity;

import app.crossword.ui.PuzzleActions;
import app.quest.PlayStats;

public class CoinWallet {
    private final PuzzleActions activity;
    private final FirebaseAnalytics analytics;

    /**
     * Starting value only; setBalance overwrites it.
     */
    private long balance = 3000;

    /**
     * If this is null, getInterstitialInterval falls back to 600. earn, spend and getCost read it
     * without a null check, so they need a non-null config.
     */
    private RemoteDelays config;

    public CoinWallet(CrosswordActivity activity, RemoteDelays initialConfig, FirebaseAnalytics analytics) {
        config = initialConfig;
        this.activity = activity;
        this.analytics = analytics;
    }


    /**
     * Only non-costly actions add coins. An action without a price adds nothing and returns 0,
     * with no event and no updateCoinsText.
     */
    public long earn(CoinAction coinAction) {
        if(!coinAction.isCost()) {
            try {
                // A zero remote price throws here before the balance changes, so the catch falls
                // through to the final return.
                long add = config.getActionDelay(coinAction);
                balance += add;

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, coinAction.name());
                bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins");
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, add);
                if(!app.crossword.ui.Links.isPlayStoreAvailable()) analytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);
                activity.updateCoinsText();
                return add;
            } catch (NoPriceException e) {
                //no price
            }
        }
        return 0;
    }

    public long getInterstitialInterval() {
        return config==null ? 10*60 : config.getAdvertDelay();
    }

    public long getBalance() {
        return balance;
    }

    public long getCost(CoinAction coinAction) throws NoPriceException {
        return config.getActionDelay(coinAction);
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void updateDelays(RemoteDelays firebaseConfig) {
        this.config = firebaseConfig;
    }

    public void spend(PlayStats stats, CoinAction coinAction) throws InsufficientCoinsException {
        // Paid players and non-costly actions pass through with no charge and no exception.
        if(!stats.isPaid() && coinAction.isCost()) {
            try {
                long cost = config.getActionDelay(coinAction);
                // Example: a balance of 3000 and a price of 500 leave 2500. A price of 3500 throws
                // InsufficientCoinsException and leaves the balance unchanged.
                if (balance >= cost) {
                    balance -= cost;

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, coinAction.name());
                    bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins");
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, cost);
                    if(!app.crossword.ui.Links.isPlayStoreAvailable()) analytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);

                    activity.updateCoinsText();
                } else {
                    throw new InsufficientCoinsException();
                }

            } catch (NoPriceException e) {
                // A missing price is only printed, so the action goes through free and no
                // exception reaches the caller.
                e.printStackTrace();
            }
        }

    }
}
