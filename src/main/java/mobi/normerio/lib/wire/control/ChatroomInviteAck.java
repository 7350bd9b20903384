/*
 * Mutable holder for a chatroom invite acknowledgement, filled by VoiceUtils.
 */
package mobi.normerio.lib.wire.control;

public class ChatroomInviteAck {
    public String chatId;
    public int successCode;
    public int msgId;
}
