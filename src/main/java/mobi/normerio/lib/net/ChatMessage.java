/*
 * Immutable snapshot of a direct or group chat message, copied from the wire-side object at
 * construction. Later changes to that object's public fields don't reach it.
 */
package mobi.normerio.lib.net;

import mobi.normerio.lib.wire.control.GroupSuperChatMessage;
import mobi.normerio.lib.wire.control.SuperChatMessage;

/**
 * A received chat message; chatId is null for a message sent to this user alone.
 */
public final class ChatMessage {
    private final String sender;
    private final int msgId;
    private final String text;
    private final String chatId;
    private final long timeStamp;

    public ChatMessage(SuperChatMessage chat) {
        sender = chat.sender;
        msgId = chat.msgId;
        text = chat.text;
        chatId = null;
        timeStamp = chat.timeStamp;
    }

    public ChatMessage(GroupSuperChatMessage chat) {
        sender = chat.sender;
        msgId = chat.msgId;
        text = chat.text;
        chatId = chat.chatId;
        // Copied as found; objects built by VoiceUtils.toGroupSuperChatMessage carry the field's
        // default of 0.
        timeStamp = chat.timeStamp;
    }

    public String getSender() {
        return sender;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getChatId() {
        return chatId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
