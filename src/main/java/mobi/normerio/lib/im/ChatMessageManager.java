/*
 * Process-wide store fed by the chat callbacks. Received messages are appended in arrival order,
 * duplicates included, while acknowledged ids go into sets, so a repeated ack is ignored. The
 * copy-on-write collections let other threads iterate while the callbacks add.
 */
package mobi.normerio.lib.im;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import mobi.normerio.lib.net.ChatMessage;
import mobi.tikl.wire.control.ControlProtos;

/**
 * Keeps the chat messages received and the ids of messages the server and the receivers have
 * acknowledged.
 */
public enum ChatMessageManager {
    INSTANCE;

    public final List<ChatMessage> received = new CopyOnWriteArrayList<ChatMessage>();
    public final Set<Integer> serverAcked = new CopyOnWriteArraySet<Integer>();
    public final Set<Integer> delivered = new CopyOnWriteArraySet<Integer>();

    public void onChatMessage(ChatMessage message) {
        received.add(message);
    }

    public void onServerAck(ControlProtos.ChatServerAck ack) {
        serverAcked.add(ack.getMsgId());
    }

    public void onAck(ControlProtos.ChatAck ack) {
        delivered.add(ack.getMsgId());
    }
}
