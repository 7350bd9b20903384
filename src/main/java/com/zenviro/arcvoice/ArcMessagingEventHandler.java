package com.zenviro.arcvoice;

/**
 * Results of voice-message file transfers, delivered on the main looper.
 */
public interface ArcMessagingEventHandler {
    void onAudioFileUploadSuccess(String fileUuid, String transcodedFormat);

    void onAudioFileUploadFailure(String fileUuid, ArcError error);

    void onAudioFileDownloadSuccess(String fileUuid, String transcodedFormat);

    void onAudioFileDownloadFailure(String fileUuid, String transcodedFormat, ArcError error, Exception exception);
}
