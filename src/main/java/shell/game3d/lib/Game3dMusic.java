package shell.game3d.lib;

import android.media.MediaPlayer;

/**
 * Java-side music: the length of a sound file and the background-music player.
 */
public class Game3dMusic {

	private static MediaPlayer mBackgroundMediaPlayer;

	/**
	 * Length of the sound file in seconds, 0 when it can't be read.
	 */
	public static float GetSoundDuration(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return player.getDuration() / 1000f;
		} catch (Exception e) {
			return 0;
		} finally {
			player.release();
		}
	}

	public static void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
		}
	}
}
