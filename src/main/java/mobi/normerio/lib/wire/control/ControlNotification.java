/*
 * Mutable holder for a server notification's type and text.
 */
package mobi.normerio.lib.wire.control;

public class ControlNotification {
    public String type;
    public String text;
}
