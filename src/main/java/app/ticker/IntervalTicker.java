/*
 * Turns frame deltas into callbacks at a fixed rate. update adds dt seconds to an accumulator,
 * ticks for each whole interval of 1/targetFps, and keeps the remainder for the next frame.
 * Ticking stops once durationMs of elapsed time has passed or maxTicks ticks have fired, and
 * isFinished reports the limit that is set. update relies on configure having set interval.
 */
package app.ticker;

import app.base.Empty;
import app.functions.Action;
import app.iterators.IntStepper;
import app.ranges.IntSpan;

public final class IntervalTicker extends Ticker {

    private float interval;
    /**
     * Any value below 1, including this -1 default, means there is no tick limit.
     */
    private int maxTicks = -1;
    /**
     * Zero means there is no time limit. Otherwise it is compared in milliseconds against
     * elapsedMs.
     */
    private long durationMs;
    private float accumulator;
    private float elapsedMs;
    private int tickCount;

    // Bit 2 of defaultsMask resets durationMs to 0, bit 4 resets maxTicks to -1.
    public static IntervalTicker configure(
            IntervalTicker ticker,
            int targetFps,
            long durationMs,
            int maxTicks,
            int defaultsMask,
            Object ignored
    ) {
        if ((defaultsMask & 2) != 0) {
            durationMs = 0;
        }
        if ((defaultsMask & 4) != 0) {
            maxTicks = -1;
        }
        return ticker.configure(targetFps, durationMs, maxTicks);
    }

    private final void tick() {
        if (isTickLimitReached()) return;
        tickCount = tickCount + 1;
        Action<Empty> callback = getCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    private final boolean hasDurationElapsed() {
        return durationMs != 0L && elapsedMs >= durationMs;
    }

    private final boolean isTickLimitReached() {
        return 1 <= maxTicks && tickCount >= maxTicks;
    }

    @Override
    public void update(float dt) {
        accumulator += dt;

        // The duration is checked before this frame's dt is added to elapsedMs, so the frame that
        // crosses the limit may still tick.
        if (accumulator >= interval && !hasDurationElapsed()) {
            // Example: targetFps 10 gives an interval of 0.1, so an accumulator of 0.25 gives 2
            // steps and leaves 0.05 for the next update.
            int steps = (int) (accumulator / interval);
            IntStepper iterator = new IntSpan(1, steps).iterator();

            while (iterator.hasNext()) {
                iterator.nextInt();
                tick();
            }

            accumulator = accumulator % interval;
        }

        elapsedMs = elapsedMs + (dt * 1000.0f);
    }

    @Override
    public boolean isFinished() {
        // When a duration is set, the tick limit is ignored here. With neither limit set, the
        // ticker never finishes.
        return durationMs > 0L
                ? elapsedMs >= durationMs
                : isTickLimitReached();
    }

    public final IntervalTicker configure(int targetFps, long durationMs, int maxTicks) {
        this.maxTicks = maxTicks;
        this.durationMs = durationMs;
        // targetFps 0 makes interval infinite in float math, so no tick ever fires.
        this.interval = 1.0f / targetFps;
        return this;
    }
}
