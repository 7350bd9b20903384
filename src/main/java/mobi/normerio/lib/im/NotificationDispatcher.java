package mobi.normerio.lib.im;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.normerio.lib.wire.control.ControlNotification;

/**
 * Keeps the notifications the server pushed, in arrival order.
 */
public enum NotificationDispatcher {
    INSTANCE;

    public final List<ControlNotification> received = new CopyOnWriteArrayList<ControlNotification>();

    public void dispatch(ControlNotification notification) {
        received.add(notification);
    }
}
