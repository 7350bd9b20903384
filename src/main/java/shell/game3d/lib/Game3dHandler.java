package shell.game3d.lib;

import android.app.Activity;
import android.os.Handler;

/**
 * Handler on the game Activity's main thread.
 */
public class Game3dHandler extends Handler {

	public Game3dHandler(Activity activity) {
		super(activity.getMainLooper());
	}
}
