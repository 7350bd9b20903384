/*
 * Stateless static helpers for the voice client. Most of them turn protobuf control messages into
 * the client's plain objects by copying fields one by one. The others check the microphone
 * permission, open a TCP socket with a timeout, flatten a JSON object into strings and sleep while
 * keeping the interrupt flag.
 */
package mobi.normerio.lib.system;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.normerio.lib.audio.DeviceRateTable;
import mobi.normerio.lib.phone.Address;
import mobi.normerio.lib.phone.PhoneInfo;
import mobi.normerio.lib.wire.control.ChatroomInviteAck;
import mobi.normerio.lib.wire.control.ChatroomLeaveAck;
import mobi.normerio.lib.wire.control.ControlNotification;
import mobi.normerio.lib.wire.control.GroupSuperChatMessage;
import mobi.normerio.lib.wire.control.SuperChatMessage;
import mobi.tikl.wire.control.ControlProtos;

/**
 * Helpers of the voice client: the microphone permission, conversions between the wire messages
 * and the client's objects, sockets, JSON and pauses.
 */
public final class VoiceUtils {
    private VoiceUtils() {
    }

    /** Whether the app may record audio; false without a context. */
    public static boolean hasRecordAudioPermission(Context context) {
        // Checks against this process's own pid and uid, so it answers for the app itself and not
        // for a caller.
        return context != null
                && context.checkPermission(Manifest.permission.RECORD_AUDIO, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static Address newAddress(String type, String user) {
        return new Address(type, user);
    }

    public static Address toAddress(ControlProtos.PhoneAddress address) {
        // Every converted address gets the type "xy"; only the full name comes from the wire.
        return new Address("xy", address.getFullName());
    }

    public static Address[] toAddresses(ControlProtos.AddressList list) {
        List<ControlProtos.PhoneAddress> addresses = list.getAddressList();
        // Keeps the wire order, and an empty list gives an empty array.
        Address[] result = new Address[addresses.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = toAddress(addresses.get(i));
        }
        return result;
    }

    public static ControlProtos.PhoneAddress toPhoneAddress(PhoneInfo info) {
        // Only fullName goes on the wire; the address type is not sent.
        return ControlProtos.PhoneAddress.newBuilder().setFullName(info.address.fullName).build();
    }

    public static SuperChatMessage toSuperChatMessage(ControlProtos.SuperChat chat) {
        // timeStamp is not set here and stays 0.
        SuperChatMessage message = new SuperChatMessage();
        message.sender = chat.getSender();
        message.msgId = chat.getMsgId();
        message.text = chat.getText();
        return message;
    }

    public static GroupSuperChatMessage toGroupSuperChatMessage(ControlProtos.GroupSuperChat chat) {
        GroupSuperChatMessage message = new GroupSuperChatMessage();
        message.sender = chat.getSender();
        message.msgId = chat.getMsgId();
        message.text = chat.getText();
        // Same as toSuperChatMessage plus chatId; timeStamp likewise stays 0.
        message.chatId = chat.getChatId();
        return message;
    }

    public static ControlNotification toControlNotification(ControlProtos.Notification notification) {
        ControlNotification result = new ControlNotification();
        result.type = notification.getType();
        result.text = notification.getText();
        return result;
    }

    public static ChatroomInviteAck toChatroomInviteAck(ControlProtos.ChatroomInviteAck ack) {
        ChatroomInviteAck result = new ChatroomInviteAck();
        result.chatId = ack.getChatId();
        // The success code is passed through unchanged, with no check of its value.
        result.successCode = ack.getSuccessCode();
        result.msgId = ack.getMsgId();
        return result;
    }

    public static ChatroomLeaveAck toChatroomLeaveAck(ControlProtos.ChatroomLeaveAck ack) {
        ChatroomLeaveAck result = new ChatroomLeaveAck();
        result.chatId = ack.getChatId();
        result.successCode = ack.getSuccessCode();
        result.msgId = ack.getMsgId();
        return result;
    }

    /** A TCP connection to host:port, given up after 10 s. */
    public static Socket connectSocket(String host, int port) throws IOException {
        Socket socket = new Socket();
        try {
            // Gives up after 10000 ms; an unresolved host fails with an IOException.
            socket.connect(new InetSocketAddress(host, port), 10000);
        } catch (IOException | IllegalArgumentException e) {
            // Closing on failure releases the socket that never connected. An
            // IllegalArgumentException, such as for a port outside 0 to 65535, is rethrown wrapped
            // in IOException, so callers handle one type.
            socket.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        return socket;
    }

    /** A flat JSON object as strings. */
    public static HashMap<String, String> parseFlatJson(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        JSONObject object = new JSONObject(json);
        HashMap<String, String> map = new HashMap<String, String>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values that aren't strings are turned into text, so the number 5 becomes "5" and a
            // nested object becomes its JSON text; the HashMap does not keep key order.
            map.put(key, object.optString(key));
        }
        return map;
    }

    /** Sleeps, ending early without error when interrupted. */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the caller's loop can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    /** The device's output sample rate, or -1 when it is not known. */
    public static int getDeviceSampleRate() {
        return DeviceRateTable.getDeviceSampleRate();
    }

    /** Whether the device must play call audio on the loudspeaker; no device is known to. */
    public static boolean forcesLoudspeaker() {
        return false;
    }
}
