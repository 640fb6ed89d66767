/*
 * Lists the coin-moving actions; costly ones spend coins, the rest earn them, and each constant's
 * name is the remote-config key for its price.
 */
package app.puzzle;

public enum CoinAction {
    ADVERT(false),
    CORRECT_ANSWER(false),
    START_END(true),
    SHOW_ANSWER(true),
    REMOVE_UNUSED(true),
    UNLOCK_QUEST(true),
    DAY_1(false),
    DAY_2(false),
    DAY_3(false),
    DAY_4(false),
    DAY_5(false);

    private final boolean costly;

    CoinAction(boolean costly) {
        this.costly = costly;
    }

    public boolean isCost() {
        return costly;
    }
}
