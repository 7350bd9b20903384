/*
 * Callbacks from the call layer for registration, errors, member status, and connect and
 * disconnect.
 */
package com.zenviro.arcvoice;

import java.util.Map;

public interface ArcVoiceEventHandler {
    void onRegister();

    void onError(ArcError error);

    void onCallStatusUpdate(Map<String, MemberCallStatus> callStatus);

    void onCallDisconnected();

    void onCallConnected();
}
