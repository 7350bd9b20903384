/*
 * Keeps audio focus while a session is talking or listening, using the enum's single instance as
 * the focus-change listener. requestFocus stores the AudioManager and stream type, which
 * onAudioFocusChange reuses to ask again after any loss. releaseFocus gives up focus, drops the
 * media button receiver and clears the stored manager.
 */
package mobi.normerio.lib.audio;

import android.media.AudioManager;

import mobi.normerio.lib.session.SessionStatus;

public enum AudioFocusManager
  implements AudioManager.OnAudioFocusChangeListener
{
  INSTANCE;

  /**
   * Non-null only between requestFocus and releaseFocus; while it is null, focus callbacks do
   * nothing.
   */
  private AudioManager audioManager = null;
  private int streamType = 0;

  private static void remember(AudioManager audioManager, int streamType)
  {
    INSTANCE.audioManager = audioManager;
    INSTANCE.streamType = streamType;
  }

  public static void requestFocus(AudioManager audioManager, int streamType)
  {
    if (audioManager == null)
      return;
    remember(audioManager, streamType);
    // The media button receiver is registered only when the focus is granted.
    if ((AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(INSTANCE, streamType, AudioManager.AUDIOFOCUS_GAIN)))
      HeadsetControlReceiver.registerMediaButtonReceiver(audioManager);
  }

  @Override
  public void onAudioFocusChange(int focusChange)
  {
    if (this.audioManager == null)
      return;
    if (!SessionStatus.INSTANCE.isTalking() && !SessionStatus.INSTANCE.isListening())
      return;
    // Reclaim focus after any kind of loss while a session needs audio
    if ((AudioManager.AUDIOFOCUS_LOSS == focusChange) || (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange)
        || (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK == focusChange))
      requestFocus(this.audioManager, this.streamType);
  }

  public static void releaseFocus()
  {
    AudioManager audioManager = INSTANCE.audioManager;
    if (audioManager == null)
      return;
    audioManager.abandonAudioFocus(INSTANCE);
    HeadsetControlReceiver.unregisterMediaButtonReceiver(INSTANCE.audioManager);
    // Clearing it also makes a repeated releaseFocus return at the null check.
    INSTANCE.audioManager = null;
  }  
}
