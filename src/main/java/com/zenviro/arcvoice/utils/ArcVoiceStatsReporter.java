/*
 * Enum singleton that exposes hooks for session and call statistics; every method body is empty,
 * so enabling it or reporting session starts, session ends or call stats has no effect.
 */
package com.zenviro.arcvoice.utils;

public enum ArcVoiceStatsReporter {
    
    INSTANCE;
    
    public void setEnabled(boolean enabled) {
        
    }

    public void reportSessionStart() {
        
    }
    
    public void reportSessionEnd() {
        
    }

    public void reportCallStats(boolean wentWell, int startSeconds, int interruptBufferUnderruns, int dropBufferUnderruns, String disconnectCode, String registrationDetail, int duration, int failedCount, boolean connected, int connectionAttemptMillis, String avgSignalBarsCDMA, String avgSignalBars, boolean isAsteriskCall) {
        
    }
}
