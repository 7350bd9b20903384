/*
 * Tests ServerConnection with a registered user. It checks that envelopes pushed by VoiceServer
 * reach the chat, notification and error handlers, that chatroom commands are sent, and that a
 * dropped link is rebuilt. Each test registers sam through VoiceTestSupport and waits with await
 * until the expected state appears in the managers' lists, in the Events log or in what
 * VoiceServer received.
 */
package mobi.normerio.lib.net;

import static com.zenviro.arcvoice.VoiceTestSupport.await;

import com.zenviro.arcvoice.VoiceTestSupport;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.normerio.lib.im.ChatMessageManager;
import mobi.normerio.lib.im.NotificationDispatcher;
import mobi.normerio.lib.wire.control.KeepAlive;
import mobi.tikl.wire.control.ControlProtos.ChatAck;
import mobi.tikl.wire.control.ControlProtos.ChatServerAck;
import mobi.tikl.wire.control.ControlProtos.ChatroomInviteAck;
import mobi.tikl.wire.control.ControlProtos.Envelope;
import mobi.tikl.wire.control.ControlProtos.GroupSuperChat;
import mobi.tikl.wire.control.ControlProtos.Notification;
import mobi.tikl.wire.control.ControlProtos.SuperChat;
import standin.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
    private VoiceTestSupport.Events events;

    @Before
    public void register() throws Exception {
        events = VoiceTestSupport.register("sam");
    }

    /**
     * Counts the envelopes of one body kind that the server has received so far.
     */
    private static long count(Envelope.BodyCase kind) {
        return VoiceServer.received().stream().filter(e -> e.getBodyCase() == kind).count();
    }

    @Test
    public void pushedMessagesReachTheirHandlers() throws Exception {
        // The envelope timestamp 7 should show up on the delivered chat message, as the wait below
        // checks.
        VoiceServer.push(Envelope.newBuilder().setTimeStamp(7).setSuperChat(SuperChat.newBuilder().setSender("bob").setMsgId(1)).build());
        VoiceServer.push(Envelope.newBuilder().setGroupSuperChat(GroupSuperChat.newBuilder().setChatId("room").setMsgId(2)).build());
        VoiceServer.push(Envelope.newBuilder().setNotification(Notification.newBuilder().setText("hi")).build());
        VoiceServer.push(Envelope.newBuilder().setChatServerAck(ChatServerAck.newBuilder().setMsgId(3)).build());
        VoiceServer.push(Envelope.newBuilder().setChatAck(ChatAck.newBuilder().setMsgId(4)).build());
        // A negative success code in a chatroom invite acknowledgment is reported through onError
        // as JOIN_GROUP_FAILED.
        VoiceServer.push(Envelope.newBuilder().setChatroomInviteAck(ChatroomInviteAck.newBuilder().setSuccessCode(-1)).build());
        await(() -> events.log.contains("onError JOIN_GROUP_FAILED"));
        // Waits until every kind pushed above has reached its handler: both chat kinds, the
        // notification, the server ack (3) and the delivery ack (4).
        await(() -> ChatMessageManager.INSTANCE.received.stream().anyMatch(m -> m.getSender().equals("bob") && m.getTimeStamp() == 7)
                && ChatMessageManager.INSTANCE.received.stream().anyMatch(m -> "room".equals(m.getChatId()))
                && NotificationDispatcher.INSTANCE.received.stream().anyMatch(n -> n.text.equals("hi"))
                && ChatMessageManager.INSTANCE.serverAcked.contains(3) && ChatMessageManager.INSTANCE.delivered.contains(4));
    }

    @Test
    public void chatroomCommandsGoToTheServer() throws Exception {
        ServerConnection.getInstance().sendInviteRequest();
        ServerConnection.getInstance().sendLeaveRequest();
        // Only the command envelope with the expected message id and chat type counts; the two
        // sends above produce commands.
        await(() -> VoiceServer.received().stream().filter(Envelope::hasCommand)
                .anyMatch(e -> e.getCommand().getMsgId() == 21 && e.getCommand().getChatType() == 1));
    }

    @Test
    public void aDroppedLinkIsRebuiltWithANewHello() throws Exception {
        AtomicReference<Thread> sender = new AtomicReference<>();
        // The keep-alive records the thread that fills it in, which is the thread sending on the
        // current link.
        ServerConnection.getInstance().dispatchControl(new KeepAlive() {
            @Override
            public void fill(Envelope.Builder envelope) {
                sender.set(Thread.currentThread());
                super.fill(envelope);
            }
        });
        await(() -> sender.get() != null);
        // The hello count is taken before the drop, so any later increase means a new hello was
        // sent over a rebuilt link.
        long hellos = count(Envelope.BodyCase.CLIENT_HELLO);
        VoiceServer.dropClients();
        await(() -> count(Envelope.BodyCase.CLIENT_HELLO) > hellos);
        // the dropped link's sending thread ends
        await(() -> !sender.get().isAlive());
    }
}
