/*
 * Enum singleton that drives a push-to-talk voice call. initialize resets any earlier state,
 * stores the context, handler, domain and caller address, starts the server connection and
 * launches ClientStartThread. dial stores the callee and sets callActive before handing off to
 * pttClient. While callActive is set, handleRegistered and handleCallDisconnected dial that callee
 * again, so only endCall, handleCallFailed or reset stop the automatic redialing. Member addresses
 * have the form "<domain>/<memberId>": buildAddress composes them and extractMemberId splits them
 * apart. Handler notifications read eventHandler into a local once and are skipped when it is
 * null.
 */
package com.zenviro.arcvoice.client;

import android.content.Context;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcRegion;
import com.zenviro.arcvoice.ArcSessionState;
import com.zenviro.arcvoice.ArcVoiceEventHandler;
import com.zenviro.arcvoice.MemberCallStatus;
import com.zenviro.arcvoice.UserState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import mobi.normerio.app.ptt.client.PttClient;
import mobi.normerio.lib.audio.AudioDevices;
import mobi.normerio.lib.net.ServerConnection;
import mobi.normerio.lib.phone.Address;
import mobi.normerio.lib.serverproxy.ServerProxy;
import mobi.normerio.lib.session.SessionStatus;
import mobi.normerio.lib.system.VoiceUtils;
import mobi.tikl.wire.control.ControlProtos;

public enum ArcVoiceCallManager {
    INSTANCE;

    /**
     * Public because other classes read it, such as ArcAudioManager for its record-permission
     * check; reset sets it to null.
     */
    public Context appContext;
    PttClient pttClient;

    private String domain, userName;
    private Address callAddress;
    
    private ArcVoiceEventHandler eventHandler;
    private ArcRegion region;
    
    /**
     * callee and callActive are volatile because the dial and hang-up calls and the client's
     * callbacks may run on different threads.
     */
    private volatile String callee = null;
    private volatile boolean callActive = false;
    private volatile boolean registered = false;
    private boolean initialized = false;

    ArcVoiceCallManager() {
        new Random(System.currentTimeMillis());
    }

    public void initialize(Context context, String domain, String userName, ArcRegion region, String phoneNumber, ArcVoiceEventHandler callback) {
        // Runs first so that a second initialize hangs up the old client and stops the old server
        // connection before the new values are stored.
        reset();

        appContext = context;
        eventHandler = callback;
        this.domain = domain;
        this.userName = userName;
        // Must follow the domain assignment, because buildAddress reads this.domain: domain "acme"
        // with phone "42" gives "acme/42".
        callAddress = buildAddress(phoneNumber);
        this.region = region;
        // Cleared so that the first handleRegistered after this initialize calls onRegister once
        // more.
        registered = false;
        initialized = true;
        ServerConnection.getInstance().start(callAddress);
        new StringBuilder("bluetooth available? ").append(AudioDevices.bluetoothAvailable);
        new ClientStartThread(this).start();
    }

    public void dial(String userNameToCall) {
        // Recording is checked before permission. Either failure reports one error and returns,
        // leaving callActive and callee unchanged.
        if (ArcAudioManager.INSTANCE.isRecording()) {
            ArcVoiceEventHandler handler = eventHandler;
            if (handler != null) {
                handler.onError(ArcError.CANNOT_CALL_WHILE_RECORDING);
            }

            return;
        }
        if (!VoiceUtils.hasRecordAudioPermission(appContext)) {
            ArcVoiceEventHandler handler = eventHandler;
            if (handler != null) {
                handler.onError(ArcError.INVALID_PERMISSIONS);
            }

            return;
        }
        // Set before dialing so that a disconnect or registration callback arriving during the
        // dial already sees the callee and dials again.
        callActive = true;
        callee = userNameToCall;
        pttClient.dial(userNameToCall);
    }

    public void endCall() {
        // Cleared before hanging up, so the disconnect that follows reaches
        // handleCallDisconnected's else branch and reports onCallDisconnected instead of
        // redialing.
        callActive = false;
        callee = null;
        pttClient.hangUp();
    }

    public boolean isCallActive() {
        return callActive;
    }

    public void muteSelf() {
        // Mute changes are ignored until a client exists; they act on the shared SessionStatus and
        // not on the client itself.
        if (pttClient != null) {
            SessionStatus.INSTANCE.muteSelf();
        }
    }

    public void unmuteSelf() {
        if (pttClient != null) {
            SessionStatus.INSTANCE.unmuteSelf();
        }
    }

    public void muteOthers() {
        if (pttClient != null) {
            SessionStatus.INSTANCE.muteOthers();
        }
    }

    public void unmuteOthers() {
        if (pttClient != null) {
            SessionStatus.INSTANCE.unmuteOthers();
        }
    }

    public Address getCallAddress() {
        return callAddress;
    }
    
    public void dispatchCallStatus(List<ControlProtos.MemberStatus> connectedUsers, ControlProtos.AddressList disconnectedUsers) {
        HashMap<String, MemberCallStatus> data = buildCallStatusMap(connectedUsers, disconnectedUsers);
        
        ArcVoiceEventHandler handler = eventHandler;
        if (handler != null) {
            handler.onCallStatusUpdate(data);
        }
    }
    
    public void onMemberJoined(String memberId) {
    }
    
    public void onMemberLeft(String memberId) {
        
    }
    
    public void notifyCallConnected() {        
        ArcVoiceEventHandler handler = eventHandler;
        if (handler != null) {
            handler.onCallConnected();            
        }
    }

    public void handleCallDisconnected() {
        if (callActive && callee != null) {
            // Attempt to re-connect to the call
            pttClient.dial(callee);
        } else {
            // With no active call, meaning it was ended, failed or never dialed, the handler is
            // told of the disconnect instead.
            ArcVoiceEventHandler handler = eventHandler;
            if (handler != null) {
                handler.onCallDisconnected();
            }
        }
    }
    
    public void handleRegistered() {
        // onRegister fires at most once per initialize, and the flag changes only when a handler
        // is present.
        if (eventHandler != null && !registered) {
            registered = true;
            eventHandler.onRegister();
        }
        
        if (callActive && callee != null) {
            // Attempt to dial them again
            pttClient.dial(callee);
        }
    }
    
    public void handleCallFailed() {
        // Clearing both fields stops later disconnects or registrations from redialing this
        // callee.
        callActive = false;
        callee = null;
        
        ArcVoiceEventHandler handler = eventHandler;
        if (handler != null) {
            handler.onError(ArcError.CALL_FAILED);
        }
    }
    
    private HashMap<String, MemberCallStatus> buildCallStatusMap(List<ControlProtos.MemberStatus> connectedUsers, ControlProtos.AddressList disconnectedUsers) {
        // LinkedHashMap keeps connected members first, then disconnected ones. A member listed in
        // both keeps its first position but ends up DISCONNECTED, because the later put replaces
        // the value.
        HashMap<String, MemberCallStatus> data = new LinkedHashMap<String, MemberCallStatus>();
        if (connectedUsers != null) {
            for (ControlProtos.MemberStatus connected : connectedUsers) {
                final String memberId = extractMemberId(VoiceUtils.toAddress(connected.getAddress()));
                if (connected.getSpeaking()) {
                    data.put(memberId, new MemberCallStatus(memberId, UserState.SPEAKING));
                } else {
                    data.put(memberId, new MemberCallStatus(memberId, UserState.CONNECTED));
                }
            }
        }
        
        if (disconnectedUsers != null) {
            for (Address phone : Arrays.asList(VoiceUtils.toAddresses(disconnectedUsers))) {
                final String memberId = extractMemberId(phone);
                data.put(memberId, new MemberCallStatus(memberId, UserState.DISCONNECTED));
            }
        }
        return data;
    }
    
    // Addresses have the form "<domain>/<memberId>"
    protected String extractMemberId(Address sourceAddress) {
        if (sourceAddress == null) {
            return null;
        }
        // domain + "/" is used as a regular expression. With domain "acme", "acme/alice" splits
        // into "" and "alice", giving "alice", while a name lacking that prefix yields a single
        // token and therefore null.
        String[] tokens = sourceAddress.fullName.split(domain + "/");
        if (tokens.length > 1) {
            return tokens[1];
        }
        
        return null;
    }
    
    final void resetServerProxy() {
        ServerProxy.INSTANCE.reset();
    }
    
    public String getUserName() {
        return userName;
    }

    public ArcRegion getRegion() {
        return region;
    }

    public Address buildAddress(String userName) {
        // Joins the stored domain and the given name: domain "acme" with "bob" gives "acme/bob",
        // the form that extractMemberId takes apart.
        String user = domain + "/" + userName;
        return VoiceUtils.newAddress("xy", user);
    }

    public void notifyJoinGroupFailed() {
        ArcVoiceEventHandler handler = eventHandler;
        if (handler != null) {
            handler.onError(ArcError.JOIN_GROUP_FAILED);
        }
    }

    public ArcSessionState getSessionState() {
        // Three states: no active call gives DISCONNECTED; an active call gives CONNECTED only
        // when a client exists and the session reports connected, and CONNECTING otherwise.
        if (callActive) {
            return (pttClient != null && SessionStatus.INSTANCE.isConnected())
                   ? ArcSessionState.CONNECTED : ArcSessionState.CONNECTING;
        } else {
            return ArcSessionState.DISCONNECTED;
        }
    }

    public void reset() {
        initialized = false;
        appContext = null;
        PttClient client = pttClient;
        if (client != null) {
            client.hangUp();
        }
        pttClient = null;
        callAddress = null;
        eventHandler = null;
        region = null;
        domain = null;
        userName = null;
        callee = null;
        callActive = false;
        registered = false;
        // Stopping the server connection last undoes the start call made in initialize.
        ServerConnection.getInstance().stop();
    }

    public boolean isInitialized() {
        return initialized;
    }
}
