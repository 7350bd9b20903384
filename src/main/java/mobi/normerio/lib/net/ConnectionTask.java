package mobi.normerio.lib.net;

/**
 * The long-running body of a connection, run on its own thread.
 */
public interface ConnectionTask extends Runnable {
}
