/*
 * Mutable holder for a group chat message; chatId names the chat.
 */
package mobi.normerio.lib.wire.control;

public class GroupSuperChatMessage {
    public String sender;
    public int msgId;
    public String text;
    public String chatId;
    public long timeStamp;
}
