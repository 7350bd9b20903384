/*
 * Shows the game's OpenGL ES 2 scene and feeds it touches. The constructor attaches a
 * Game3dRenderer that draws only when a frame is requested. onTouchEvent copies pointer ids and
 * positions on the UI thread, then queues a task that replays them on the GL thread as down, up,
 * move or cancel calls on the renderer.
 */
package shell.game3d.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's OpenGL view: draws through Game3dRenderer and hands touches and pause/resume to it on
 * the GL thread.
 */
public class Game3dGLSurfaceView extends GLSurfaceView {

	private final Game3dRenderer mRenderer;

	public Game3dGLSurfaceView(Activity activity) {
		super(activity);
		// Must come before setRenderer, which is when the EGL context version is chosen.
		setEGLContextClientVersion(2);
		mRenderer = new Game3dRenderer();
		setRenderer(mRenderer);
		// The renderer asks for each next frame itself.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		setFocusableInTouchMode(true);
	}

	public Game3dRenderer getRenderer() {
		return mRenderer;
	}

	/**
	 * Called on the GL thread.
	 */
	public void handleOnPause() {
		mRenderer.handleOnPause();
	}

	/**
	 * Called on the GL thread.
	 */
	public void handleOnResume() {
		mRenderer.handleOnResume();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The MotionEvent is only valid during this call, so all the GL task needs is copied into
		// final arrays first.
		final int action = event.getActionMasked();
		final int index = event.getActionIndex();
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		queueEvent(new Runnable() {
			@Override
			public void run() {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// Down and up report only the pointer that changed, found at the action index
					// in the copied arrays.
					mRenderer.handleActionDown(ids[index], xs[index], ys[index]);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mRenderer.handleActionUp(ids[index], xs[index], ys[index]);
					break;
				case MotionEvent.ACTION_MOVE:
					// A move carries every pointer, so each one is reported.
					for (int i = 0; i < count; i++) {
						mRenderer.handleActionMove(ids[i], xs[i], ys[i]);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					for (int i = 0; i < count; i++) {
						mRenderer.handleActionCancel(ids[i], xs[i], ys[i]);
					}
					break;
				default:
					break;
				}
			}
		});
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
