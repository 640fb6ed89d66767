/*
 * Fires its callback a set number of times within a single update, then reports finished until
 * reset arms it again. The frame delta is ignored.
 */
package app.ticker;

import app.base.Empty;
import app.functions.Action;

public final class CountingTicker extends Ticker {

    private int count;
    private boolean finished;

    private final void setCount(int value) {
        // reset(5000) stores 1000. A zero or negative count fires nothing but still finishes.
        if (value > 1000) {
            value = 1000;
        }
        this.count = value;
    }

    @Override
    public void update(float dt) {
        if (!this.finished) {
            // This is set before the loop, so the burst runs once per reset however many updates
            // follow.
            this.finished = true;
            int i = 1;
            int last = count;

            if (1 <= last) {
                while (true) {
                    // The callback is fetched on every pass, so one swapped in mid-burst takes
                    // over the remaining calls.
                    Action<Empty> callback = getCallback();
                    if (callback != null) {
                        callback.invoke();
                    }
                    if (i == last) {
                        break;
                    }
                    i++;
                }
            }
        }
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    public final Ticker reset(int count) {
        setCount(count);
        this.finished = false;
        return this;
    }
}
