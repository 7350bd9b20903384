/* Stand-in of the voice service (not the real server, which is not rebuilt): on 127.0.0.4
   (discovery-one.example:8800 and discovery-two.example:80) it answers discovery, keeps and hands
   out voice-message files (POST /tikl/v1.0/files/ answers the new id "voice-N", GET
   /tikl/v1.0/files/<id> the file), and on port 8801 runs the control
   connection: varint-length-prefixed Envelopes, answering hello, keep-alive, session requests
   and chatroom commands from what it is sent. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.tikl.wire.control.ControlProtos.ChatroomInviteAck;
import mobi.tikl.wire.control.ControlProtos.ChatroomLeaveAck;
import mobi.tikl.wire.control.ControlProtos.Command;
import mobi.tikl.wire.control.ControlProtos.Envelope;
import mobi.tikl.wire.control.ControlProtos.HelloResponse;
import mobi.tikl.wire.control.ControlProtos.KeepAliveResponse;
import mobi.tikl.wire.control.ControlProtos.MemberStatus;
import mobi.tikl.wire.control.ControlProtos.PhoneAddress;
import mobi.tikl.wire.control.ControlProtos.SessionRequest;
import mobi.tikl.wire.control.ControlProtos.SessionResponse;

public final class VoiceServer {
    public static final int CONTROL_PORT = 8801;
    /** The state lives in the JVM's properties, so test sandboxes with their own class loaders share one server. */
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> shared = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("standin.VoiceServer", k -> new ConcurrentHashMap<String, Object>());
    private static final List<byte[]> receivedBytes = sharedValue("received", new CopyOnWriteArrayList<byte[]>());
    /** The stored voice-message files by id. */
    private static final Map<String, byte[]> files = sharedValue("files", new ConcurrentHashMap<String, byte[]>());
    /** The connected clients by registered address. */
    private static final Map<String, Socket> clients = sharedValue("clients", new ConcurrentHashMap<String, Socket>());
    private static final AtomicInteger sessions = sharedValue("sessions", new AtomicInteger());
    private static final AtomicInteger fileIds = sharedValue("fileIds", new AtomicInteger());
    private static final List<HttpServer> http = sharedValue("http", new CopyOnWriteArrayList<HttpServer>());

    @SuppressWarnings("unchecked")
    private static <T> T sharedValue(String name, T initial) {
        return (T) shared.computeIfAbsent(name, k -> initial);
    }

    /** Every envelope received on the control connection, in order. */
    public static List<Envelope> received() {
        List<Envelope> result = new ArrayList<>();
        for (byte[] bytes : receivedBytes) {
            try {
                result.add(Envelope.parseFrom(bytes));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    private VoiceServer() {
    }

    public static void start() {
        synchronized (shared) {
            startServing();
        }
    }

    private static void startServing() {
        try {
            if (http.isEmpty()) {
                serveHttp("discovery-one.example", 8800);
                serveHttp("discovery-two.example", 80);
            }
            if (shared.containsKey("control")) {
                return;
            }
            final ServerSocket listening = new ServerSocket();
            listening.setReuseAddress(true);
            listening.bind(new InetSocketAddress(InetAddress.getByName("discovery-one.example"), CONTROL_PORT));
            shared.put("control", listening);
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = listening.accept();
                        Thread t = new Thread(() -> serve(client), "voice-client");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "voice-control");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (IOException e) {
            // Another run on this machine already serves the address.
        }
    }

    /** Stops discovery and the file store, as when the web service is down; start serves again. */
    public static void stopHttp() {
        synchronized (shared) {
            for (HttpServer server : http) {
                server.stop(0);
            }
            http.clear();
        }
    }

    /** Closes every control connection, as when the link breaks. */
    public static void dropClients() {
        for (Socket socket : clients.values()) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    /** Sends the envelope to every registered client that is still connected. */
    public static void push(Envelope envelope) {
        for (Socket socket : clients.values()) {
            try {
                send(socket, envelope);
            } catch (IOException gone) {
                // the client left meanwhile
            }
        }
    }

    private static void serveHttp(String host, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/tikl/v1.0", VoiceServer::handle);
        server.start();
        http.add(server);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String filesPrefix = "/tikl/v1.0/files/";
        int status = 200;
        byte[] body = new byte[0];
        if (path.startsWith(filesPrefix)) {
            String id = path.substring(filesPrefix.length());
            if ("POST".equals(exchange.getRequestMethod())) {
                id = "voice-" + fileIds.incrementAndGet();
                try (InputStream in = exchange.getRequestBody()) {
                    files.put(id, in.readAllBytes());
                }
                status = 201;
                body = id.getBytes(StandardCharsets.UTF_8);
            } else if (files.containsKey(id)) {
                body = files.get(id);
            } else {
                status = 404;
            }
        } else {
            body = ("{\"success\":\"true\",\"reason\":\"\",\"host\":\"discovery-one.example\",\"port\":\""
                    + CONTROL_PORT + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void serve(Socket socket) {
        String user = null;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            Envelope incoming;
            while ((incoming = Envelope.parseDelimitedFrom(in)) != null) {
                receivedBytes.add(incoming.toByteArray());
                Envelope.Builder reply = Envelope.newBuilder().setSessionId(incoming.getSessionId())
                        .setTimeStamp(System.currentTimeMillis());
                switch (incoming.getBodyCase()) {
                    case CLIENT_HELLO:
                        user = incoming.getClientHello().getPhone().getFullName();
                        clients.put(user, s);
                        reply.setHelloResponse(HelloResponse.newBuilder().setRegistered(!user.isEmpty()));
                        break;
                    case KEEP_ALIVE:
                        reply.setKeepAliveResponse(KeepAliveResponse.getDefaultInstance());
                        break;
                    case SESSION_REQUEST:
                        reply.setSessionResponse(session(incoming.getSessionRequest(), user));
                        break;
                    case COMMAND:
                        Command command = incoming.getCommand();
                        String chatId = String.valueOf(command.getChatType());
                        int success = user == null ? -1 : 0;
                        if (command.getMsgId() == 20) {
                            reply.setChatroomInviteAck(ChatroomInviteAck.newBuilder().setChatId(chatId)
                                    .setSuccessCode(success).setMsgId(command.getMsgId()));
                        } else if (command.getMsgId() == 21) {
                            reply.setChatroomLeaveAck(ChatroomLeaveAck.newBuilder().setChatId(chatId)
                                    .setSuccessCode(success).setMsgId(command.getMsgId()));
                        } else {
                            continue;
                        }
                        break;
                    default:
                        continue;
                }
                send(s, reply.build());
            }
        } catch (IOException ignored) {
        } finally {
            if (user != null) {
                clients.remove(user, socket);
            }
        }
    }

    /** A session goes ahead when the caller and every user asked for are registered. */
    private static SessionResponse session(SessionRequest request, String caller) {
        SessionResponse.Builder response = SessionResponse.newBuilder().addAllUsers(request.getUsersList());
        if (request.getRequestType() != 1) {
            return response.setSessionId(request.getSessionId()).build();
        }
        boolean online = caller != null && clients.keySet().containsAll(request.getUsersList());
        response.setResultCode(online ? 0 : 1).setProceed(online);
        if (online) {
            response.setSessionId("session-" + sessions.incrementAndGet());
            response.addMembers(MemberStatus.newBuilder().setAddress(PhoneAddress.newBuilder().setFullName(caller)).setSpeaking(true));
            for (String user : request.getUsersList()) {
                response.addMembers(MemberStatus.newBuilder().setAddress(PhoneAddress.newBuilder().setFullName(user)));
            }
        }
        return response.build();
    }

    private static void send(Socket socket, Envelope envelope) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            envelope.writeDelimitedTo(out);
            out.flush();
        }
    }
}
