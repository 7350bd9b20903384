package shell.game3d.lib;

import android.app.Activity;

/**
 * Starts the Java helpers the engine calls into.
 */
public class Game3dHelper {

	public static void init(Activity activity) {
		// 音效池
		Game3dSound.initData();
	}
}
