/*
 * Edits the engine's text in a one-line box. When the keyboard's done action fires, the new text
 * goes to the renderer on the GL thread: the old text is erased with one backward delete per
 * character, the new text is inserted, and then the dialog closes. A static field remembers the
 * dialog shown last, so closeKeyboardClient can hide the keyboard and dismiss it from anywhere.
 */
package shell.game3d.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import shell.gamelib.GameManager;

/**
 * Text input for the engine: shows the engine's text in a box and, on done, replaces it through the
 * renderer on the GL thread.
 */
public class Game3dEditBoxDialog extends Dialog {

	private static Game3dEditBoxDialog SHOWING;

	private final String mOldText;
	private EditText mInputEditText;

	public Game3dEditBoxDialog(Context context, String text) {
		super(context);
		// Null is treated as empty, so no deletes are sent for it.
		mOldText = text == null ? "" : text;
		mInputEditText = new EditText(context);
		mInputEditText.setSingleLine(true);
		mInputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mInputEditText.setText(mOldText);
		mInputEditText.setSelection(mOldText.length());
		mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendText(mInputEditText.getText().toString());
					closeKeyboardClient();
					return true;
				}
				return false;
			}
		});
		setContentView(mInputEditText);
		// Opens the soft keyboard together with the dialog.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void show() {
		super.show();
		SHOWING = this;
		mInputEditText.requestFocus();
	}

	private void sendText(final String text) {
		// Looked up on the UI thread before posting; the runnable only uses this reference.
		final Game3dRenderer renderer = GameManager.getInstance().mGLSurfaceView.getRenderer();
		GameManager.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Old text "abc" gives three handleDeleteBackward calls, counted in UTF-16 units,
				// before the insert.
				for (int i = 0; i < mOldText.length(); i++) {
					renderer.handleDeleteBackward();
				}
				renderer.handleInsertText(text);
			}
		});
	}

	/**
	 * Closes the text box and the soft keyboard if they are open.
	 */
	public static void closeKeyboardClient() {
		if (SHOWING == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) SHOWING.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(SHOWING.mInputEditText.getWindowToken(), 0);
		SHOWING.dismiss();
		SHOWING = null;
	}
}
