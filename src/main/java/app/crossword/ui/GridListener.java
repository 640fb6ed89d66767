/*
 * The puzzle screen implements this interface, and PopupHelper calls it from its buttons.
 */
package app.crossword.ui;

import app.quest.ClueItem;

/**
 * What the coin popup asks of the puzzle screen: the hints it sells, coin purchase and the rewarded ad.
 */
public interface GridListener {

    void showAnswer();

    void startEnd();

    void removeUnusedLetters();

    void unlockQuest(ClueItem item);

    void purchaseCoins();

    void showRewarded();

    boolean hasRewardedAd();

    /**
     * PopupHelper calls this whenever hasRewardedAd is false: once when it builds a popup and
     * again on each earn tap.
     */
    void onRewardRequested();

    void showToast(String message);
}
