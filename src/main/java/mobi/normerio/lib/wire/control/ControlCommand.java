/*
 * Carries a chat command's id, chat type and text, and writes them into the envelope's command
 * field when SendControlTask builds the message.
 */
package mobi.normerio.lib.wire.control;

import mobi.tikl.wire.control.ControlProtos.Command;
import mobi.tikl.wire.control.ControlProtos.Envelope;

/**
 * A chat command; msgId 20 asks to join the chatroom, 21 to leave it.
 */
public class ControlCommand extends ControlMessage {
    public final int msgId;
    public final int chatType;
    public final String msgText;

    public ControlCommand(int msgId, int chatType, String msgText) {
        this.msgId = msgId;
        this.chatType = chatType;
        this.msgText = msgText;
    }

    @Override
    public void fill(Envelope.Builder envelope) {
        // msgText must not be null, because the protobuf setter rejects null.
        envelope.setCommand(Command.newBuilder().setMsgId(msgId).setChatType(chatType).setMsgText(msgText));
    }
}
