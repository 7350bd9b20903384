package mobi.normerio.lib.audio;

import android.media.AudioManager;

import mobi.normerio.lib.session.SessionStatus;

public enum AudioFocusManager
  implements AudioManager.OnAudioFocusChangeListener
{
  INSTANCE;

  private AudioManager audioManager = null;
  private int focusHint = 0;

  private static void remember(AudioManager paramAudioManager, int paramInt)
  {
    INSTANCE.audioManager = paramAudioManager;
    INSTANCE.focusHint = paramInt;
  }

  public static void requestFocus(AudioManager paramAudioManager, int paramInt)
  {
    if (paramAudioManager == null)
      return;
    // Stored even if the request is refused, so a later focus loss retries with the same values.
    remember(paramAudioManager, paramInt);
    // paramInt is passed as the stream type, and 1 asks for AUDIOFOCUS_GAIN. The media button
    // receiver is registered only on AUDIOFOCUS_REQUEST_GRANTED (1).
    if ((1 == paramAudioManager.requestAudioFocus(INSTANCE, paramInt, 1)))
      HeadsetControlReceiver.registerMediaButtonReceiver(paramAudioManager);
  }

  @Override
  public void onAudioFocusChange(int paramInt)
  {
    // Null after releaseFocus, so late callbacks do nothing.
    if (this.audioManager == null)
      return;
    if (!SessionStatus.INSTANCE.isTalking() && !SessionStatus.INSTANCE.isListening())
      return;
    // Reclaim focus after any kind of loss while a session needs audio
    if ((-1 == paramInt) || (-2 == paramInt) || (-3 == paramInt))
      requestFocus(this.audioManager, this.focusHint);
  }

  public static void releaseFocus()
  {
    AudioManager localAudioManager = INSTANCE.audioManager;
    if (localAudioManager == null)
      return;
    localAudioManager.abandonAudioFocus(INSTANCE);
    HeadsetControlReceiver.unregisterMediaButtonReceiver(INSTANCE.audioManager);
    INSTANCE.audioManager = null;
  }  
}
