/*
 * Checks that Backoff doubles its delay up to a ceiling and starts over after reset().
 */
package mobi.normerio.lib.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BackoffTest {
    @Test
    public void delayDoublesUpToTheCapAndResets() {
        // With 0.0 as the third argument the delays are exact: 100, then 200, then 400 capped at
        // 350. The delay stays at 350 until reset() returns it to 100.
        Backoff backoff = new Backoff(100, 350, 0.0);
        assertEquals(100, backoff.nextDelay());
        assertEquals(200, backoff.nextDelay());
        assertEquals(350, backoff.nextDelay());
        assertEquals(350, backoff.nextDelay());
        backoff.reset();
        assertEquals(100, backoff.nextDelay());
    }
}
