/*
 * Singleton client connection to the control server. start launches one thread running run, which
 * loops through connecting, queuing the client hello and a keep-alive, then reading envelopes and
 * routing each kind to a handler until a throwable or a cleared active flag ends the session.
 * Outgoing messages are queued on a single-thread executor that is recreated on each connect, so
 * sends keep their order and run off the reader thread. Shared state includes the static phone
 * info, the broken flag set by keep-alive responses, and the last activity time that
 * checkConnectivity compares with an idle limit.
 */
package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.zenviro.arcvoice.client.ArcVoiceCallManager;

import mobi.normerio.app.ptt.client.SessionRequester;
import mobi.normerio.lib.im.ChatMessageManager;
import mobi.normerio.lib.im.NotificationDispatcher;
import mobi.normerio.lib.log.TaggedLogger;
import mobi.normerio.lib.net.transport.StreamTransport;
import mobi.normerio.lib.net.transport.Transport;
import mobi.normerio.lib.phone.Address;
import mobi.normerio.lib.phone.PhoneInfo;
import mobi.normerio.lib.system.VoiceUtils;
import mobi.normerio.lib.wire.control.ChatroomInviteAck;
import mobi.normerio.lib.wire.control.ChatroomLeaveAck;
import mobi.normerio.lib.wire.control.ControlCommand;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.ControlNotification;
import mobi.normerio.lib.wire.control.ControlRequest;
import mobi.normerio.lib.wire.control.GroupSuperChatMessage;
import mobi.normerio.lib.wire.control.KeepAlive;
import mobi.normerio.lib.wire.control.SuperChatMessage;
import mobi.tikl.wire.control.ControlProtos.ChatAck;
import mobi.tikl.wire.control.ControlProtos.ChatServerAck;
import mobi.tikl.wire.control.ControlProtos.ClientHello;
import mobi.tikl.wire.control.ControlProtos.Envelope;
import mobi.tikl.wire.control.ControlProtos.HelloResponse;
import mobi.tikl.wire.control.ControlProtos.KeepAliveResponse;
import mobi.tikl.wire.control.ControlProtos.SessionResponse;

public class ServerConnection implements ConnectionTask {
    /**
     * Static and shared by every caller; setPhoneInfo writes it and sendHandshake reads it for the
     * hello.
     */
    private static PhoneInfo phoneInfo;
    /**
     * Counts failed sessions for the whole process; this class only increments it.
     */
    private static AtomicInteger failureCount = new AtomicInteger(0);
    static final String TAG = ServerConnection.class.getName();
    private static volatile String clientId = null;
    /**
     * Never cleared in this class, so only active ends the loops in run and connectAndReceive.
     */
    private static volatile boolean running = true;
    private static ServerConnection instance = new ServerConnection();
    /**
     * Set by any keep-alive response and cleared when a session starts or fails. checkConnectivity
     * closes the transport when this flag is set and a network type above zero is reported.
     */
    private static boolean connectionBroken = false;
    /**
     * Set once the hello and first keep-alive have been queued for a new session.
     */
    public long lastConnectTime;
    private Socket socket;
    /**
     * Replaced on each connect; the queued send tasks receive this connection and run on the
     * executor thread.
     */
    volatile Transport transport;
    /**
     * Holds a single pending requester. The next SessionResponse is handed to it and then clears
     * it, so a second rememberCaller before a response replaces the first.
     */
    private volatile SessionRequester caller;
    /**
     * Refreshed at the start of each session and on every keep-alive response. checkIdleTimeout
     * compares it with a limit of 480000 ms, which is eight minutes.
     */
    private long lastActivity = System.currentTimeMillis();
    /**
     * Built once from the creation time of the singleton, so the client id sent in the hello
     * differs for each process.
     */
    private String deviceId = "myAndroidId:" + System.currentTimeMillis();
    /**
     * Cleared by stop and set again by setPhoneInfo; both loops check it together with running.
     */
    private volatile boolean active = true;
    private Thread thread;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ServerConnection() {
    }

    public static ServerConnection getInstance() {
        return instance;
    }

    /**
     * Closes any previous socket and ignores errors doing so, swaps in a fresh executor, runs
     * server discovery, then opens a socket and a transport with a 120000 ms timeout and performs
     * the client handshake. Discovery retries until it gets a usable answer, so this call can
     * block for a long time.
     */
    private void connect() throws IOException {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {

            } finally {
                socket = null;
            }
        }
        synchronized (this) {
            // shutdown lets sends already queued on the old executor finish while new sends go to
            // the new one. The swap holds the same lock as the dispatch methods, so no job is
            // submitted to a shut-down executor.
            executor.shutdown();
            executor = Executors.newSingleThreadExecutor();
        }

        ServerDiscovery.discoverServer();
        // isSecure returns false, so the plain StreamTransport on the discovered port is used. The
        // secure branch connects ten ports higher instead.
        if (isSecure()) {
            socket = VoiceUtils.connectSocket(ServerDiscovery.getServerHost(), ServerDiscovery.getServerPort()+10);
            transport = new SecureTransport(socket, new TaggedLogger(TAG), 120000);
        } else {
            socket = VoiceUtils.connectSocket(ServerDiscovery.getServerHost(), ServerDiscovery.getServerPort());
            transport = new StreamTransport(socket, new TaggedLogger(TAG), 120000);
        }
        transport.performHandshake(true);
    }

    /**
     * Ends the current session's transport under the lock and leaves the socket field for connect
     * to close. It is used by stop, disconnect, the idle and connectivity checks, and the failure
     * path.
     */
    private void closeTransport() {
        synchronized (this) {
            if (transport != null) {
                transport.shutDown();
            }
        }
    }

    /**
     * Builds the ClientHello from the static phone info, the call manager's user name, the device
     * id with a version suffix, and the build fields of the device. It wraps the hello in a fresh
     * envelope and queues it like any other send, and it expects phoneInfo to have been set by
     * start or setPhoneInfo.
     */
    public void sendHandshake() {
        ClientHello.Builder builder = ClientHello.newBuilder();
        builder.setSessionType(0);
        builder.setPhone(VoiceUtils.toPhoneAddress(phoneInfo));
        builder.setUserName(ArcVoiceCallManager.INSTANCE.getUserName());
        builder.setClientId(deviceId + ":Version:1.13");
        builder.setClientVersion("1.13");
        builder.setClientType(1);
        builder.setManufacturer(android.os.Build.MANUFACTURER);
        builder.setModel(android.os.Build.MODEL);
        builder.setProduct(android.os.Build.PRODUCT);
        builder.setDisplay(android.os.Build.DISPLAY);
        builder.setBrand(android.os.Build.BRAND);
        builder.setPlatformType(3);
        builder.setOsName("android");

        ClientHello request = builder.build();

        Envelope.Builder wrapper = newEnvelope();
        wrapper.setClientHello(request);
        dispatchMessage(wrapper.build());
    }

    /**
     * Every envelope built here carries an empty session id and sequence 0; only the timestamp
     * varies between them.
     */
    private Envelope.Builder newEnvelope() {
        return Envelope.newBuilder().setSessionId("").setTimeStamp(System.currentTimeMillis()).setSequence(0);
    }

    /**
     * Called after each successful connect so that every new socket starts with a hello.
     */
    public void resendHandshake() {
        sendHandshake();
    }

    /**
     * Stores the requester before queuing the request, so a response that arrives quickly still
     * finds it waiting.
     */
    public void rememberCaller(ControlRequest request, SessionRequester requester) {
        caller = requester;
        new StringBuilder("Saved caller ").append(caller);
        dispatchControl(request);
    }

    /**
     * If a keep-alive response has set the broken flag and a network type above zero is reported,
     * the transport is closed. Otherwise the idle check runs, which either closes the transport or
     * sends a keep-alive.
     */
    public synchronized void checkConnectivity() {
        if ((connectionBroken && ConnectivityReceiver.networkType > 0)) {
            new StringBuilder("Checking Connectivity connection may have broken old: ").append(0)
                    .append(" new:").append(ConnectivityReceiver.networkType).append(" shutting down");
            closeTransport();
        } else {
            checkIdleTimeout();
        }
    }

    /**
     * Example: with activity at t=0, a check at t=480000 ms still sends a keep-alive, because the
     * comparison is strictly less than. A check at t=480001 closes the transport.
     */
    private void checkIdleTimeout() {
        long idleTimeout = 480000;
        if (lastActivity + idleTimeout < System.currentTimeMillis()) {
            closeTransport();
        } else {
            sendKeepAlive();
        }
    }

    private void sendKeepAlive() {
        dispatchControl(new KeepAlive());
    }

    /**
     * Wraps the id, chat type and text in a ControlCommand and queues it. Like every send, it
     * returns before anything is written.
     */
    public void sendMessage(int msgId, int chatType, String msgText) {
        dispatchControl(new ControlCommand(msgId, chatType, msgText));
    }

    /**
     * Synchronized with the executor swap in connect, so the job lands on the live executor. The
     * job runs later on the executor thread, so exceptions thrown while it runs do not reach this
     * caller.
     */
    public synchronized void dispatchMessage(Envelope wrapper) {
        Runnable job = new SendEnvelopeTask(this, wrapper);
        executor.execute(job);
    }

    public synchronized void dispatchControl(ControlMessage ctrl) {
        SendControlTask job = new SendControlTask(this, ctrl);
        executor.execute(job);
    }

    /**
     * After each session ends, waits a random 0 to 1999 ms before reconnecting; for example,
     * Math.random() at 0.6 gives 1200 ms. An interrupt during the wait ends the thread.
     */
    @Override
    public void run() {
        while (running && active) {
            connectAndReceive();
            int delayMs = (int) ((Math.random() * 2) * 1000);
            new StringBuilder("Will try server in ").append(delayMs).append(" milliseconds");
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Runs one session. It retries connect and the hello every 2 seconds until one succeeds,
     * queues a keep-alive, then reads envelopes until a throwable. A null read with no socket
     * becomes a SocketException that leaves the loop, while a null read with a socket still
     * present sends a keep-alive and keeps reading. Any throwable, including runtime errors from
     * connect, counts as a failure, clears the broken flag, closes the transport and pauses one
     * second. An interrupt is re-flagged, so the sleep in run throws at once and run exits.
     */
    private void connectAndReceive() {
        try {
            lastActivity = System.currentTimeMillis();
            connectionBroken = false;
            boolean connected = false;
            while (!connected && running && active) {
                try {
                    connect();
                    resendHandshake();
                    connected = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Thread.sleep(2000);
                }
            }

            sendKeepAlive();
            lastConnectTime = System.currentTimeMillis();

            while (running && active) {

                Envelope incoming = transport.readEnvelope();

                if (incoming == null) {
                    if (transport.getSocket() == null) {
                        throw new SocketException();
                    } else {
                        sendKeepAlive();
                        continue;
                    }
                }

                // Envelope kinds are tested in this order and only the first one present is
                // handled. An envelope carrying none of these kinds is ignored.
                if (incoming.hasHelloResponse()) {
                    handleHello(incoming.getHelloResponse());
                } else if (incoming.hasChatServerAck()) {
                    handleChatServerAck(incoming.getChatServerAck());
                } else if (incoming.hasKeepAliveResponse()) {
                    markConnectivityBroken(incoming.getKeepAliveResponse());
                } else if (incoming.hasSuperChat()) {
                    SuperChatMessage msg = VoiceUtils.toSuperChatMessage(incoming.getSuperChat());
                    // The converted message takes the envelope's timestamp rather than its own.
                    msg.timeStamp = incoming.getTimeStamp();
                    handleSuperChatMessage(msg);
                } else if (incoming.hasGroupSuperChat()) {
                    GroupSuperChatMessage msg = VoiceUtils.toGroupSuperChatMessage(incoming.getGroupSuperChat());
                    msg.timeStamp = incoming.getTimeStamp();
                    handleSuperChatMessage(msg);
                } else if (incoming.hasSessionResponse()) {
                    handleSessionResponse(incoming.getSessionResponse());
                } else if (incoming.hasChatAck()) {
                    handleChatAck(incoming.getChatAck());
                } else if (incoming.hasNotification()) {
                    handleNotification(VoiceUtils.toControlNotification(incoming.getNotification()));
                } else if (incoming.hasChatroomInviteAck()) {
                    handleChatroomInviteAck(VoiceUtils.toChatroomInviteAck(incoming.getChatroomInviteAck()));
                } else if (incoming.hasChatroomLeaveAck()) {
                    handleChatroomLeaveAck(VoiceUtils.toChatroomLeaveAck(incoming.getChatroomLeaveAck()));
                }
            }
        } catch (Throwable t) {
            if (t instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            failureCount.incrementAndGet();
            connectionBroken = false;
            closeTransport();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Every keep-alive response sets the broken flag and refreshes the activity time, which also
     * keeps checkIdleTimeout from closing the transport.
     */
    private void markConnectivityBroken(KeepAliveResponse response) {
        connectionBroken = true;
        lastActivity = System.currentTimeMillis();
        System.currentTimeMillis();
    }

    /**
     * Hands the response to the remembered requester once, then forgets that requester. A response
     * that arrives with no requester waiting is dropped.
     */
    private void handleSessionResponse(SessionResponse resp) {
        String.format("handleSessionResp {}", resp.getResultCode());

        if (caller != null) {
            caller.onSessionResponse(resp);
            caller = null;
        }
    }

    /**
     * Only a registered reply reaches the call manager; an unregistered one is ignored.
     */
    private void handleHello(HelloResponse hello) {
        if (hello.getRegistered()) {
            ArcVoiceCallManager.INSTANCE.handleRegistered();
        }
    }

    private void handleSuperChatMessage(SuperChatMessage chat) {
        deliverChatMessage(new ChatMessage(chat));
    }

    private void handleSuperChatMessage(GroupSuperChatMessage chat) {
        deliverChatMessage(new ChatMessage(chat));
    }

    /**
     * Exceptions from the chat manager are caught here, so one failing message does not end the
     * receive loop or the session.
     */
    private void deliverChatMessage(ChatMessage chatMessage) {
        new StringBuilder("Received Super Chat Message from ").append(chatMessage.getSender()).append(" with msgId ").append(chatMessage.getMsgId());
        try {
            ChatMessageManager.INSTANCE.onChatMessage(chatMessage);
        } catch (Exception e) {
            new StringBuilder("Exception while handing chat message..").append(e);
        }
    }

    /**
     * Unlike chat delivery, exceptions from this handler are not caught, so a failing handler ends
     * the session and sends run back to reconnect if active is still set.
     */
    private void handleChatServerAck(ChatServerAck msg) {
        new StringBuilder("Received Chat Message ServerAck for msgId ").append(msg.getMsgId());

        ChatMessageManager.INSTANCE.onServerAck(msg);
    }

    /**
     * Exceptions from onAck are not caught here either; they end the session in the same way.
     */
    private void handleChatAck(ChatAck msg) {
        new StringBuilder("Received Chat Message Ack from ").append(msg.getSender()).append("").append(msg.getSenderDevice()).append(" with msgId ").append(msg.getMsgId());
        ChatMessageManager.INSTANCE.onAck(msg);
    }

    private void handleNotification(ControlNotification msg) {
        NotificationDispatcher.INSTANCE.dispatch(msg);
    }

    /**
     * Closes the transport but, unlike stop, leaves active set, so the run loop is not told to
     * end.
     */
    public void disconnect() {
        closeTransport();
    }

    /**
     * Registers as address: one thread runs the connection until stop.
     */
    public synchronized void start(Address address) {
        setPhoneInfo(new PhoneInfo(address));
        // A new thread is created only if none exists or the last one has ended, so repeated start
        // calls otherwise just update the phone info.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this, "ServerConnection");
            thread.start();
        }
    }

    /**
     * Also re-arms active, so a start call after stop can run the loop again on a new thread.
     */
    public void setPhoneInfo(PhoneInfo info) {
        active = true;
        phoneInfo = info;
    }

    /**
     * Clears active so that neither loop begins another pass, then closes the transport.
     */
    public void stop() {
        active = false;
        closeTransport();
    }

    /**
     * Queues a fixed command with empty text. sendMessage only queues, so this catch sees only
     * failures in building or submitting the command.
     */
    public void sendInviteRequest() {
        try {
            sendMessage(20, 1, "");
        } catch (Exception e) {

        }

    }

    /**
     * Same as sendInviteRequest with a different fixed command id.
     */
    public void sendLeaveRequest() {
        try {
            sendMessage(21, 1, "");
        } catch (Exception e) {

        }

    }

    private void handleChatroomInviteAck(ChatroomInviteAck msg) {
        new StringBuilder("Received Chatroom Invite AckS for chatId ").append(msg.chatId)
                .append(" success ").append(msg.successCode).append(" with msgId ").append(msg.msgId);

        // A negative success code goes to notifyJoinGroupFailed; zero and positive codes report
        // the member as joined.
        if (msg.successCode < 0) {
            ArcVoiceCallManager.INSTANCE.notifyJoinGroupFailed();
        } else {
            ArcVoiceCallManager.INSTANCE.onMemberJoined(msg.chatId);
        }
    }


    private void handleChatroomLeaveAck(ChatroomLeaveAck msg) {
        new StringBuilder("Received Chatroom LeaveAckS for chatroom ").append(msg.chatId)
                .append(" with success ").append(msg.successCode).append(" with msgId ").append(msg.msgId);

        // Reports the member as left whatever the success code is.
        ArcVoiceCallManager.INSTANCE.onMemberLeft(msg.chatId);
    }

    /**
     * Always returns false, so connect always takes the plain transport branch.
     */
    private boolean isSecure() {
        return false;
    }
}
