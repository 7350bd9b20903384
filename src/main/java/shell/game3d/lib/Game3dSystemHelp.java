package shell.game3d.lib;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;

/**
 * System services the engine asks for.
 */
public class Game3dSystemHelp {

	/**
	 * Opens the text box with the engine's current text; called on the engine's thread, so the
	 * dialog is shown on GameContext.HANDLER.
	 */
	public static void showMyEditTextDialog() {
		final String text = GameManager.getInstance().mGLSurfaceView.getRenderer().getContentText();
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				new Game3dEditBoxDialog(GameContext.CONTEXT, text).show();
			}
		});
	}
}
