/*
 * Enum singleton that holds audio-messaging state: a session id, a messaging event handler, and a
 * flag for whether a recording is running. init stops any recording in progress and then replaces
 * the session id and the handler. Each notify method copies the handler into a local once and
 * forwards an upload or download result to it, doing nothing when no handler is set. Recording is
 * started and stopped through AudioRecorder, and the recording flag decides whether a volume
 * reading is taken. Plain and data events are handed to TaskExecutor, so sending happens apart
 * from the caller.
 */
package com.zenviro.arcvoice.client;

import com.zenviro.arcvoice.ArcAudioMessage;
import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcMessagingEventHandler;
import com.zenviro.arcvoice.ArcVoice;

import mobi.normerio.lib.im.AudioRecorder;
import mobi.normerio.lib.im.IncomingAudioMessage;
import mobi.normerio.lib.im.SendDataEventTask;
import mobi.normerio.lib.im.SendEventTask;
import mobi.normerio.lib.system.TaskExecutor;
import mobi.normerio.lib.system.VoiceUtils;

public enum ArcAudioManager {

    INSTANCE;

    /**
     * Volatile so that a stop made on one thread is seen by isRecording and the volume reads on
     * other threads.
     */
    private volatile boolean recording = false;
    
    private static ArcMessagingEventHandler messagingHandler = null;

    private static String sessionId = null;
    
    public void init(String sessionId, ArcMessagingEventHandler messagingHandler) {
        // ensure we stopRecording before we override the event handler
        stopRecording();
        ArcAudioManager.sessionId = sessionId;
        ArcAudioManager.messagingHandler = messagingHandler;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public void sendEvent(String eventName) {
        // Only queues a task; the method returns before the event is sent.
        TaskExecutor.execute(new SendEventTask(eventName));
    }
    
    public void sendDataEvent(String eventName, String eventData) {
        TaskExecutor.execute(new SendDataEventTask(eventName, eventData));
    }
    
    public void sendAudioMessage(IncomingAudioMessage audioMessage, String memberId) {

        if (messagingHandler == null) {
            return;
        }

        // extract the userName from the audio message bundle
        final String userName = ArcVoiceCallManager.INSTANCE.extractMemberId(audioMessage.metadata.getSourceAddress());
        int messageDuration = audioMessage.metadata.getLength();
        // Messages stored as files carry a uuid from their JSON metadata, so they are built with
        // it; other messages are built from member, user and duration alone.
        if (audioMessage.isFileAudioMessage()) {
            String uuid = audioMessage.metadata.getJsonAudioMessage().uuid;
            ArcAudioMessage msg = new ArcAudioMessage(memberId, userName, uuid, messageDuration);
        } else {
            ArcAudioMessage msg = new ArcAudioMessage(memberId, userName, messageDuration);
        }
    }

    public void onAudioMessage(IncomingAudioMessage audioMessage) {
        if (messagingHandler == null) {
            return;
        }
    }

    public void onAudioError(ArcError err, Exception ex) {
        if (messagingHandler == null) {
            return;
        }
    }

    public void notifyUploadFailure(String fileUuid, ArcError err) {
        // The handler is read once into a local so that a concurrent init cannot swap it between
        // the null check and the call.
        ArcMessagingEventHandler handler = messagingHandler;
        if (handler == null) {
            return;
        }
        handler.onAudioFileUploadFailure(fileUuid, err);
    }

    public void notifyUploadSuccess(String fileUuid, String transcodedFormat) {
        ArcMessagingEventHandler handler = messagingHandler;
        if (handler == null) {
            return;
        }

        handler.onAudioFileUploadSuccess(fileUuid, transcodedFormat);
    }

    public void notifyDownloadFailure(String fileUuid, String transcodedFormat, ArcError err, Exception ex) {
        ArcMessagingEventHandler handler = messagingHandler;
        if (handler == null) {
            return;
        }

        handler.onAudioFileDownloadFailure(fileUuid, transcodedFormat, err, ex);
    }

    public void notifyDownloadSuccess(String fileUuid, String transcodedFormat) {
        ArcMessagingEventHandler handler = messagingHandler;
        if (handler == null) {
            return;
        }

        handler.onAudioFileDownloadSuccess(fileUuid, transcodedFormat);
    }

    public void startRecording(String recordingUUID, String filename, ArcVoice.AudioRecorderHandler recorderHandler) {
        // Without the permission to record, recording never starts and the flag is left unchanged.
        // A non-null handler receives INVALID_PERMISSIONS.
        if (!VoiceUtils.hasRecordAudioPermission(ArcVoiceCallManager.INSTANCE.appContext)) {
            if (recorderHandler != null) {
                recorderHandler.onAudioRecordingFailed(recordingUUID, ArcError.INVALID_PERMISSIONS);
            }

            return;
        }

        // The flag is set before the recorder starts, so volume reads begin querying AudioRecorder
        // as soon as the start call is made.
        recording = true;
        AudioRecorder.startRecording(recordingUUID, filename, recorderHandler);
    }
    
    /**
     * Always clears the flag and calls AudioRecorder.stopRecording, even when nothing is
     * recording, as happens when init calls it.
     */
    public void stopRecording() {
        recording = false;
        AudioRecorder.stopRecording();
    }
    
    public double getCurrentRecordingVolume() {
        // Returns 0 without asking the recorder whenever no recording is flagged.
        if (!recording) {
            return 0;
        }
        return AudioRecorder.getCurrentRecordingVolume();
    }
    
    public boolean isRecording() {
        return recording;
    }
}
