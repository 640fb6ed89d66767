/*
 * Unit tests of the two Ticker kinds, with no Android runtime. A shared counter is driven by each
 * ticker's callback, and update(seconds) is fed frame times. The expected counts are traced from a
 * rate of 10 ticks per second, so one interval is 0.1 s.
 */
package app.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.base.Empty;

import org.junit.Test;

/** IntervalTicker's rate, catch-up and limits; CountingTicker's count, cap and reset. */
public class TickerTest {
    /**
     * JUnit makes a new instance for each test, so this starts at 0. Tests that check several
     * tickers reset it by hand.
     */
    private int ticks;

    /**
     * Generic so that the configured subtype comes back and its own methods stay callable. The
     * callback's Empty return is just what the Ticker callback type requires.
     */
    private <T extends Ticker> T counted(T ticker) {
        ticker.setCallback(() -> { ticks++; return Empty.INSTANCE; });
        return ticker;
    }

    @Test
    public void intervalTickerCatchesUpMissedTicksAndKeepsTheRemainder() {
        IntervalTicker ticker = counted(new IntervalTicker().configure(10, 0, -1));
        // 0.25 s covers two 0.1 s intervals: 2 ticks, with 0.05 s carried over.
        ticker.update(0.25f);
        assertEquals(2, ticks);
        ticker.update(0.06f); // 0.05 kept + 0.06 makes one more interval
        assertEquals(3, ticks);
        assertFalse(ticker.isFinished());
    }

    @Test
    public void intervalTickerStopsAfterItsDurationOrTickLimit() {
        IntervalTicker timed = counted(new IntervalTicker().configure(10, 300, -1));
        // 0.25 s gives 2 ticks and 0.05 s left over.
        timed.update(0.25f);
        timed.update(0.26f); // crosses 300 ms: this frame still ticks
        // 0.05 + 0.26 = 0.31 s gives 3 more, for 5 in all.
        assertEquals(5, ticks);
        assertTrue(timed.isFinished());
        // Once finished, further frames add nothing.
        timed.update(0.25f);
        assertEquals(5, ticks);

        ticks = 0;
        IntervalTicker limited = counted(new IntervalTicker().configure(10, 0, 3));
        // 1.05 s would give 10 ticks, but the limit of 3 stops it.
        limited.update(1.05f);
        assertEquals(3, ticks);
        assertTrue(limited.isFinished());

        ticks = 0; // defaults mask 2|4 turns both limits off
        IntervalTicker unlimited = counted(IntervalTicker.configure(new IntervalTicker(), 10, 300, 3, 6, null));
        unlimited.update(1.05f);
        // 10 ticks from 1.05 s, and still running although both 300 ms and 3 ticks were passed.
        assertEquals(10, ticks);
        assertFalse(unlimited.isFinished());
    }

    @Test
    public void countingTickerFiresItsCountOnceUntilResetCappedAtAThousand() {
        CountingTicker ticker = counted(new CountingTicker());
        // reset arms the ticker again with a new count.
        ticker.reset(3);
        assertFalse(ticker.isFinished());
        ticker.update(0.1f);
        ticker.update(0.1f);
        // The first update fires all 3 at once. The second update fires none.
        assertEquals(3, ticks);
        assertTrue(ticker.isFinished());

        ticker.reset(5000).update(0.1f);
        // 5000 is capped to 1000, so the total goes from 3 to 1003.
        assertEquals(1003, ticks);
        ticker.reset(0).update(0.1f);
        // A count of 0 fires nothing and leaves the ticker finished.
        assertEquals(1003, ticks);
        assertTrue(ticker.isFinished());
    }
}
