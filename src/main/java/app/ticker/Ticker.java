/*
 * Base for frame-driven timers. Subclasses react to update with the frame delta, fire the shared
 * callback, and report completion through isFinished.
 */
package app.ticker;

import app.base.Empty;
import app.functions.Action;

public abstract class Ticker {
    private Action<Empty> callback;

    public abstract void update(float delta);

    public final Action<Empty> getCallback() {
        return this.callback;
    }

    public abstract boolean isFinished();

    public final void setCallback(Action<Empty> callback) {
        this.callback = callback;
    }
}
