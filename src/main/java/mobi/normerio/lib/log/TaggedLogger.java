/*
 * Logger facade that stores a tag given at construction, but every logging method discards its
 * message and any throwable. isTraceEnabled always returns false, so callers that check it first
 * skip building trace text.
 */
package mobi.normerio.lib.log;

public final class TaggedLogger  {
    private String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    public void info(String message) {
    }

    public void warn(String message) {
    }

    public void warnWithCause(String message, Throwable throwable) {
    }

    public void infoWithCause(String message, Throwable throwable) {
    }

    public void debug(String message) {
    }

    public void error(String message, Throwable throwable) {
    }

    public boolean isTraceEnabled() {
        return false;
    }

    public void trace(String message) {
    }
}
