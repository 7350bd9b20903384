/*
 * Mutable holder for a direct chat message before it is turned into a ChatMessage.
 */
package mobi.normerio.lib.wire.control;

public class SuperChatMessage {
    public String sender;
    public int msgId;
    public String text;
    public long timeStamp;
}
