/*
 * Computes retry delays that grow exponentially with random jitter. Each nextDelay call returns
 * the current delay scaled randomly by up to plus or minus the jitter factor, then doubles the
 * stored delay up to the cap. reset restores the initial delay.
 */
package mobi.normerio.lib.net;

final class Backoff {
    private final int initialDelay;
    private final int maxDelay;
    private final double jitter;
    private int currentDelay;

    Backoff(int initialDelayMillis, int maxDelayMillis, double jitterFactor) {
        initialDelay = initialDelayMillis;
        currentDelay = initialDelayMillis;
        maxDelay = maxDelayMillis;
        jitter = jitterFactor;
    }

    int nextDelay() {
        int delay = currentDelay;
        // With an initial delay of 1000 and a cap of 4000, the returned base delays run 1000,
        // 2000, 4000, 4000 and so on until reset.
        currentDelay = Math.min(currentDelay << 1, maxDelay);
        double jitterValue = (Math.random() * 2.0 - 1.0) * jitter;
        // Math.random() lies in [0, 1), so with jitter 0.2 on a base of 1000 the offset lies in
        // [-200, 200); the int cast truncates toward zero, so the result ranges from 800 to 1199.
        return delay + (int) (delay * jitterValue);
    }

    void reset() {
        currentDelay = initialDelay;
    }
}
