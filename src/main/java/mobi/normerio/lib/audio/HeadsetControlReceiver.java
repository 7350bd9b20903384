/*
 * Turns presses of the headset hook button into mute and unmute of the user's own microphone. It
 * also registers and unregisters itself with AudioManager as the media button receiver. Its state
 * comes from SessionStatus (the talking flag) and from the call manager (the app context).
 */
package mobi.normerio.lib.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.zenviro.arcvoice.client.ArcVoiceCallManager;

import mobi.normerio.lib.session.SessionStatus;

/**
 * The headset button while a call holds the audio focus: a press toggles the own microphone.
 */
public class HeadsetControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key-down of the hook key counts, so one press toggles once rather than on both
        // down and up.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN
                || event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK) {
            return;
        }
        // Talking means the microphone is open, so a press mutes it; otherwise the press unmutes.
        if (SessionStatus.INSTANCE.isTalking()) {
            ArcVoiceCallManager.INSTANCE.muteSelf();
        } else {
            ArcVoiceCallManager.INSTANCE.unmuteSelf();
        }
    }

    private static ComponentName component() {
        Context context = ArcVoiceCallManager.INSTANCE.appContext;
        // Null while the call manager has no context, and then both register and unregister do
        // nothing.
        return context == null ? null : new ComponentName(context, HeadsetControlReceiver.class);
    }

    public static void registerMediaButtonReceiver(AudioManager audioManager) {
        ComponentName name = component();
        if (name != null) {
            audioManager.registerMediaButtonEventReceiver(name);
        }
    }

    public static void unregisterMediaButtonReceiver(AudioManager audioManager) {
        ComponentName name = component();
        if (name != null) {
            audioManager.unregisterMediaButtonEventReceiver(name);
        }
    }
}
