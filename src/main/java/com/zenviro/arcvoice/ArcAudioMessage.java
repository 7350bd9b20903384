package com.zenviro.arcvoice;

/**
 * A voice message from a member. File messages carry the uuid of the stored file; others have a
 * null uuid.
 */
public class ArcAudioMessage {
    public final String memberId;
    public final String userName;
    public final String uuid;
    public final int durationMs;

    public ArcAudioMessage(String memberId, String userName, String uuid, int durationMs) {
        this.memberId = memberId;
        this.userName = userName;
        this.uuid = uuid;
        this.durationMs = durationMs;
    }

    public ArcAudioMessage(String memberId, String userName, int durationMs) {
        this(memberId, userName, null, durationMs);
    }
}
