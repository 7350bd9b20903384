/*
 * Exercises the FloatWindow singleton's float ball on a landscape mdpi screen, where 1 dp is 1 px.
 * Each test shows the ball at a FloatWindowParams position, finds its view as the last one the
 * shadow window manager holds, and reads its position from its WindowManager.LayoutParams. Touches
 * go in through dispatchTouchEvent, and idleFor moves the main looper clock forward so the delayed
 * half-hide and snap work runs. setUp and tearDown hide the ball because the singleton lives on
 * from test to test.
 */
package com.tortatix.easdk_base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The float ball on an 800 x 480 px screen; the ball is 48 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FloatWindowTest {

    private Activity activity;
    /**
     * The same shared instance serves every test, so a ball left shown by one test would carry
     * into the next without hideFloatWindow.
     */
    private final FloatWindow window = FloatWindow.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        window.hideFloatWindow();
    }

    @After
    public void tearDown() {
        window.hideFloatWindow();
    }

    private View ball() {
        // The view added most recently to the window manager is the ball.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.get(views.size() - 1);
    }

    private static WindowManager.LayoutParams params(View ball) {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One touch on the ball at screen point (x, y); the finger sits at (10, 10) inside it. */
    private static void touch(View ball, int action, float x, float y) {
        // The screen point is given to obtain and setLocation then makes the view-local point (10,
        // 10), so the ball's corner lands 10 px up and left of the finger: a finger at (510, 430)
        // puts it at (500, 420).
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(10, 10);
        ball.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void showsAtItsPlaceThenHalfHides() {
        window.showFloatWindow(activity, FloatWindowParams.LeftMid);
        View ball = ball();
        assertEquals(0, params(ball).x);
        // LeftMid centres the ball vertically: half of 480 less half of the 48 px ball is 216.
        assertEquals(240 - 24, params(ball).y);

        idle(7000);
        // After 7 seconds untouched, the ball slides half off the left edge, 24 px, and drops to
        // half alpha.
        assertEquals(-24, params(ball).x);
        assertEquals(0.5f, ball.getAlpha(), 0.001f);
    }

    @Test
    public void aDroppedBallSnapsToTheNearestEdge() {
        window.showFloatWindow(activity, FloatWindowParams.RightTop);
        View ball = ball();
        // RightTop sits flush with the right edge: 800 - 48 = 752.
        assertEquals(800 - 48, params(ball).x);

        // Dropped at (500, 420) in the lower right quarter, nearer the bottom than the right edge.
        touch(ball, MotionEvent.ACTION_DOWN, 770, 50);
        touch(ball, MotionEvent.ACTION_MOVE, 510, 430);
        touch(ball, MotionEvent.ACTION_UP, 510, 430);
        // Touching brings the ball back to full alpha.
        assertEquals(1f, ball.getAlpha(), 0.001f);
        idle(7000);
        // At (500, 420) the gap to the bottom is 480 - 468 = 12 and to the right edge 800 - 548 =
        // 252, so x stays 500 and y becomes 456, half below the bottom.
        assertEquals(500, params(ball).x);
        assertEquals(480 - 24, params(ball).y);
    }

    @Test
    public void aBallReleasedPastTheLeftEdgeHidesThere() {
        window.showFloatWindow(activity, FloatWindowParams.RightTop);
        View ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 770, 50);
        touch(ball, MotionEvent.ACTION_MOVE, -30, 200);
        touch(ball, MotionEvent.ACTION_UP, -30, 200);
        idle(7000);
        // The finger at -30 puts the corner at -40, past the left edge; the ball settles half
        // hidden at -24, and y keeps 200 - 10 = 190.
        assertEquals(-24, params(ball).x);
        assertEquals(190, params(ball).y);
    }

    @Test
    public void aTapCallsTheListenerAndHidesTheBall() {
        final int[] clicks = {0};
        window.showFloatWindow(activity, FloatWindowParams.LeftTop);
        window.addOnClickListener(() -> clicks[0]++);
        View ball = ball();

        // The finger moves only 2 by 1 px between down and up, which counts as a tap and not a
        // drag.
        touch(ball, MotionEvent.ACTION_DOWN, 12, 12);
        touch(ball, MotionEvent.ACTION_UP, 14, 13);

        assertEquals(1, clicks[0]);
        // A tap hides the ball until setFloatLayoutVisibility shows it again.
        assertEquals(View.GONE, ball.getVisibility());
        window.setFloatLayoutVisibility();
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    @Test
    public void hidingRemovesTheBallAndAllowsAFreshOne() {
        window.showFloatWindow(activity, FloatWindowParams.MidBottom);
        View first = ball();
        window.hideFloatWindow();
        // Hiding takes the view out of the window manager, and the next show builds a new view.
        assertTrue(first.getParent() == null);

        window.showFloatWindow(activity, FloatWindowParams.MidBottom);
        assertTrue(ball() != first);
        // MidBottom centres the ball horizontally: 800 / 2 - 24 = 376.
        assertEquals(400 - 24, params(ball()).x);
    }
}
