/*
 * Tests ArcVoiceCallManager with a registered user: dialing a second client, the roster reports,
 * mute and unmute, ending a call, a failed call, and data events. Before each test,
 * VoiceTestSupport.register logs in alice, and results are read from the Events log and from the
 * envelopes VoiceServer received. The call manager is a singleton, so state from one test is
 * visible in the next.
 */
package com.zenviro.arcvoice.client;

import static com.zenviro.arcvoice.VoiceTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenviro.arcvoice.ArcSessionState;
import com.zenviro.arcvoice.VoiceTestSupport;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.normerio.lib.session.SessionStatus;
import mobi.tikl.wire.control.ControlProtos.AddressList;
import mobi.tikl.wire.control.ControlProtos.ClientHello;
import mobi.tikl.wire.control.ControlProtos.Envelope;
import mobi.tikl.wire.control.ControlProtos.MemberStatus;
import mobi.tikl.wire.control.ControlProtos.PhoneAddress;
import standin.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class ArcVoiceCallManagerTest {
    /**
     * The shared singleton; each test works on the same instance.
     */
    private static final ArcVoiceCallManager calls = ArcVoiceCallManager.INSTANCE;
    private VoiceTestSupport.Events events;

    @Before
    public void register() throws Exception {
        events = VoiceTestSupport.register("alice");
    }

    private static boolean serverGot(String requestType) {
        for (Envelope envelope : VoiceServer.received()) {
            // The request type is turned into a string with + "" so it can be compared with the
            // text the caller passes.
            if (envelope.hasSessionRequest() && (envelope.getSessionRequest().getRequestType() + "").equals(requestType)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCallConnectsReportsItsMembersMutesAndEnds() throws Exception {
        // A raw socket acts as a second client, bob, on the control port, so there is a peer for
        // the dial.
        try (Socket bob = new Socket(InetAddress.getByName("discovery-one.example"), VoiceServer.CONTROL_PORT)) {
            // Sends a length-delimited hello for bob and reads the length-delimited reply; the
            // call can only connect once bob is registered.
            Envelope.newBuilder().setClientHello(ClientHello.newBuilder()
                    .setPhone(PhoneAddress.newBuilder().setFullName("team/bob"))).build().writeDelimitedTo(bob.getOutputStream());
            assertTrue(Envelope.parseDelimitedFrom(bob.getInputStream()).getHelloResponse().getRegistered());

            calls.dial("bob");
            await(() -> events.log.contains("onCallConnected"));
            assertEquals(ArcSessionState.CONNECTED, calls.getSessionState());
            // After connecting, the roster lists the caller as SPEAKING and the callee as
            // CONNECTED, in that order.
            assertTrue(events.log.contains("roster alice=SPEAKING bob=CONNECTED"));

            // Mute and unmute are checked without waiting, so they change SessionStatus on the
            // calling thread.
            calls.muteSelf();
            assertFalse(SessionStatus.INSTANCE.isTalking());
            calls.unmuteSelf();
            assertTrue(SessionStatus.INSTANCE.isTalking());

            // The disconnect callback and the state are checked right after endCall; only the
            // server's receipt of the request is waited for.
            calls.endCall();
            assertTrue(events.log.contains("onCallDisconnected"));
            assertEquals(ArcSessionState.DISCONNECTED, calls.getSessionState());
            await(() -> serverGot("2"));
        }
    }

    @Test
    public void callingAUserWhoIsNotOnlineFails() throws Exception {
        // carol never registered, so the dial ends with onError CALL_FAILED and the state stays
        // DISCONNECTED.
        calls.dial("carol");
        await(() -> events.log.contains("onError CALL_FAILED"));
        assertEquals(ArcSessionState.DISCONNECTED, calls.getSessionState());
    }

    @Test
    public void theRosterListsDisconnectedMembersLastAndOverConnectedOnes() {
        MemberStatus dan = MemberStatus.newBuilder().setAddress(PhoneAddress.newBuilder().setFullName("team/dan")).build();
        MemberStatus eve = MemberStatus.newBuilder().setAddress(PhoneAddress.newBuilder().setFullName("team/eve")).setSpeaking(true).build();
        AddressList gone = AddressList.newBuilder().addAddress(PhoneAddress.newBuilder().setFullName("team/dan")).build();
        // First report: eve is speaking and dan is in the gone list, giving "roster eve=SPEAKING
        // dan=DISCONNECTED". dan is listed last and as disconnected even though the status list
        // also has him. Second report: with a null gone list, dan alone is CONNECTED.
        calls.dispatchCallStatus(java.util.Arrays.asList(eve, dan), gone);
        calls.dispatchCallStatus(Collections.singletonList(dan), null);
        assertTrue(events.log.contains("roster eve=SPEAKING dan=DISCONNECTED"));
        assertTrue(events.log.contains("roster dan=CONNECTED"));
    }

    @Test
    public void eventsReachTheServerUnderTheSession() throws Exception {
        ArcAudioManager.INSTANCE.sendDataEvent("score", "42");
        await(() -> {
            for (Envelope envelope : VoiceServer.received()) {
                if (envelope.hasEvent() && envelope.getEvent().getName().equals("score")) {
                    // The event must arrive with its data and with the session id of the
                    // registered user.
                    return envelope.getEvent().getData().equals("42") && envelope.getSessionId().equals("alice");
                }
            }
            return false;
        });
    }
}
