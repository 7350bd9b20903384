/*
 * Mutable holder for a chatroom leave acknowledgement, filled by VoiceUtils.
 */
package mobi.normerio.lib.wire.control;

public class ChatroomLeaveAck {
    public String chatId;
    public int successCode;
    public int msgId;
}
