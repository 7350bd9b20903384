/*
 * Shows a draggable floating ball as an application-level window and parks it half off a screen
 * edge after it sits idle. showFloatWindow inflates the layout and adds it at one of the preset
 * positions. It then starts a delayed animation that slides the ball half past that edge and dims
 * it. The touch listener drags the ball within the display, treats a short tap as a click, and on
 * release snaps the ball to the nearest edge before hiding it halfway again. All state is static
 * and is shared by the singleton, the animators and the listener.
 */
package com.tortatix.easdk_base.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.util.Logger;

import java.lang.reflect.Field;

/**
 * Every field is static, so each instance returned by getInstance works on the same window, view
 * and animator.
 */
public class FloatWindow {

    private static final String TAG = "----FloatWindow-----";

    /**
     * Created lazily by getInstance; it holds no state of its own.
     */
    private static FloatWindow sFloatWindow;
    /**
     * Replaced on every showFloatWindow call, even when the window is already shown; used for
     * inflation, resource ids and display metrics.
     */
    private static Context mContext;
    /**
     * The window counts as shown while this and mTouchBall are both non-null. A failed addView and
     * a successful hideFloatWindow null both, so the next show builds the window again.
     */
    private static View mFloatLayout;
    private static ImageView mTouchBall;
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams mWindowParams;
    private static OnClickListener mOnClickListener;
    /**
     * Only the most recently started hide animation is kept here, so a touch down or
     * hideFloatWindow cancels just that one.
     */
    private static ValueAnimator mHideHalfAnim;
    /**
     * Finger position inside the view at touch down; subtracting it from the raw screen position
     * gives the window's top-left corner.
     */
    private static float mInViewX;
    private static float mInViewY;
    private static float mInScreenX;
    private static float mInScreenY;
    /**
     * Screen position at touch down, compared on release with the release position to tell a tap
     * from a drag.
     */
    private static float mDownInScreenX;
    private static float mDownInScreenY;
    private static int mDisplayHeight;
    private static int mDisplayWidth;
    /**
     * Measured width of the inflated layout, used for both window width and height, so the ball is
     * handled as a square of this size.
     */
    private static int mFlowWindowDiameter;
    /**
     * Subtracted from every vertical bound and from each raw Y; while it is 0 the vertical range
     * is the full display height.
     */
    private static int mSysBarHeight;

    /**
     * Axis selectors for the animators; they are only compared with each other, and any value
     * other than ParamsX moves y.
     */
    private static int ParamsX = 1001;
    private static int ParamsY = 1002;

    public interface OnClickListener {
        /**
         * 用户点击悬浮窗时回调，如不需要使用此方法，可[addOnClickListener(null)]不需要设置监听。
         */
        void click();
    }

    public static FloatWindow getInstance() {
        if (sFloatWindow == null) {
            sFloatWindow = new FloatWindow();
        }
        return sFloatWindow;
    }

    private int getSysBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Animates one window coordinate from from to to after a 6 second delay, pushing each step to
     * the WindowManager. For the right edge with a 1080 px display and a 120 px ball, 960 to 1020
     * leaves 60 px on screen. No duration is set, so the ValueAnimator default applies.
     */
    private static void hideHalfAnim(final int axis, int from, final int to) {
        mHideHalfAnim = ValueAnimator.ofInt(from, to);
        mHideHalfAnim.setStartDelay(6 * 1000);
        mHideHalfAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                if (axis == ParamsX) {
                    mWindowParams.x = val;
                } else {
                    mWindowParams.y = val;
                }
                updateViewLayout();
            }
        });
        mHideHalfAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Dimming happens only once the delayed animation actually starts, so a touch
                // during the delay keeps the ball opaque.
                mFloatLayout.setAlpha(0.5f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mHideHalfAnim.start();
    }

    /**
     * Reads the display size, inflates the layout, attaches the touch listener and fills in the
     * window parameters. It does not add the window; initFloatWindowParams does that after setting
     * a position.
     */
    private static void initFloatWindow() {
        mDisplayHeight = getDisplayHeight();
        mDisplayWidth = getDisplayWidth();
        // 状态栏高度暂按0处理
        mSysBarHeight = 0;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (inflater == null) {
            return;
        }

        //获取浮动窗口视图所在布局
        mFloatLayout = inflater.inflate(Prefs.getLayoutId(mContext,"ea_float_layout"), null);
        mTouchBall = mFloatLayout.findViewById(Prefs.getViewId(mContext, "touch_ball"));
        mFloatLayout.setOnTouchListener(new FloatViewListener());
        //计算浮动窗口视图的宽高
        mFloatLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mFlowWindowDiameter = mFloatLayout.getMeasuredWidth();

        mWindowParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE leaves key input to the window underneath, and START|TOP gravity
        // makes x and y offsets from the top-left corner. That matches the raw touch coordinates
        // used by the listener.
        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.gravity = Gravity.START | Gravity.TOP;
        mWindowParams.width = mFlowWindowDiameter;
        mWindowParams.height = mFlowWindowDiameter;
        Logger.logDebug("mDisplayHeight:" + mDisplayHeight);
        Logger.logDebug("mDisplayWidth:" + mDisplayWidth);
        Logger.logDebug("mFlowWindowDiameter:" + mFlowWindowDiameter);
    }

    /**
     * Places the window fully on screen at (startX, startY), adds it, and only if the add succeeds
     * schedules the half-hide from hideStart to hideEnd along axis.
     */
    private static void initFloatWindowParams(int axis, int startX, int startY, int hideStart, int hideEnd) {
        mFloatLayout.setAlpha(1);
        mWindowParams.x = startX;
        mWindowParams.y = startY;
        try {
            // 添加悬浮窗到WindowManager
            mWindowManager.addView(mFloatLayout, mWindowParams);
        } catch (Exception e) {
            // Returning here skips the hide animation, which would otherwise update a view that
            // has no window.
            Logger.logDebug("error addView:" + e.getMessage());
            // Without a window the next show builds it again.
            mFloatLayout = null;
            mTouchBall = null;
            return;
        }

        hideHalfAnim(axis, hideStart, hideEnd);
    }

    /**
     * Moves the ball along one axis over 100 ms to an edge. When it ends, it chains a half-hide
     * toward the same edge, so a released ball first snaps and then, after the 6 second delay,
     * tucks away.
     */
    private static void slideAnim(final int axis, final int before, final int to) {
        ValueAnimator slideAnim = ValueAnimator.ofInt(before, to);
        slideAnim.setDuration(100);
        slideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                if (axis == ParamsX) {
                    mWindowParams.x = val;
                } else {
                    mWindowParams.y = val;
                }
                updateViewLayout();
            }
        });
        slideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The touch-down drawable is swapped back to the normal one only after the snap
                // finishes.
                mTouchBall.setImageResource(Prefs.getDrawableId(mContext, "ea_dot_n"));
                int hiddenParam, hiddenStart, hiddenEnd;
                if (axis == ParamsX) {
                    hiddenParam = axis;
                    hiddenStart = mWindowParams.x;
                    // Moving toward a larger coordinate means the target was the right or bottom
                    // edge, so the ball hides past the far edge; otherwise it hides past 0. For
                    // example, y from 700 down to 0 ends at -60 for a 120 px ball.
                    if (before <= to) {
                        hiddenEnd = mDisplayWidth - mFlowWindowDiameter / 2;
                    } else {
                        hiddenEnd = - mFlowWindowDiameter / 2;
                    }
                } else {
                    hiddenStart = mWindowParams.y;
                    hiddenParam = axis;
                    if (before <= to) {
                        hiddenEnd = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter / 2;
                    } else {
                        hiddenEnd = - mFlowWindowDiameter / 2;
                    }
                }
                hideHalfAnim(hiddenParam, hiddenStart, hiddenEnd);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slideAnim.start();
    }

    /**
     * Failures are only logged, so an animator that is still running after the view is gone does
     * not crash.
     */
    private static void updateViewLayout() {
        try {
            mWindowManager.updateViewLayout(mFloatLayout, mWindowParams);
        } catch (Exception e) {
            Logger.logDebug("error updateViewLayout:" + e.getMessage());
        }
    }

    /**
     * Passing null clears the callback; the release handler checks for null before calling it.
     */
    public void addOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * 销毁悬浮窗
     */
    public void hideFloatWindow() {
        // Cancels any pending half-hide first so it cannot update a removed view.
        if (mHideHalfAnim != null) {
            mHideHalfAnim.cancel();
            mHideHalfAnim = null;
        }
        if (mFloatLayout != null && mFloatLayout.getParent() != null) {
            try {
                // If removal throws, the fields stay set, so showFloatWindow keeps treating the
                // window as shown.
                mWindowManager.removeViewImmediate(mFloatLayout);
                mFloatLayout = null;
                mTouchBall = null;
                mOnClickListener = null;
            } catch (Exception e) {
                Logger.logDebug("error removeView:" + e.getMessage());
            }
        }
    }

    /**
     * Undoes the GONE set when the ball is tapped; it does nothing unless the layout is attached
     * to a window.
     */
    public void setFloatLayoutVisibility() {
        if (mFloatLayout != null && mFloatLayout.getParent() != null) {
            mFloatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatWindow(Context context, FloatWindowParams params) {
        // The context is stored before the early return, so later resource lookups use the latest
        // caller's context.
        mContext = context;
        // 如果已经显示就直接return
        if (mFloatLayout != null && mTouchBall != null) {
            return;
        }
        // Each case sets a start position fully on screen and a half-hide target half a diameter
        // past the nearest edge. Left and right cases hide along x, and top and bottom middle
        // cases hide along y.
        initFloatWindow();
        switch (params) {
            case LeftTop:
                // With a 120 px ball, the ball starts at (0, 0) and later slides to x = -60.
                initFloatWindowParams(ParamsX, 0, 0, 0, - mFlowWindowDiameter / 2);
                break;
            case LeftMid:
                // Vertically centred: with a 1920 px display and a 120 px ball, y = 960 - 60 =
                // 900.
                initFloatWindowParams(ParamsX, 0, (mDisplayHeight - mSysBarHeight) / 2 - mFlowWindowDiameter / 2, 0, - mFlowWindowDiameter / 2);
                break;
            case LeftBottom:
                initFloatWindowParams(ParamsX, 0, (mDisplayHeight - mSysBarHeight) - mFlowWindowDiameter, 0, - mFlowWindowDiameter / 2);
                break;
            case RightTop:
                // The right edge position is width minus diameter, for example 1080 - 120 = 960,
                // and it hides to 1080 - 60 = 1020.
                initFloatWindowParams(ParamsX, mDisplayWidth - mFlowWindowDiameter, 0, mDisplayWidth - mFlowWindowDiameter, mDisplayWidth - mFlowWindowDiameter / 2);
                break;
            case RightMid:
                initFloatWindowParams(ParamsX, mDisplayWidth - mFlowWindowDiameter, (mDisplayHeight - mSysBarHeight) / 2 - mFlowWindowDiameter / 2, mDisplayWidth - mFlowWindowDiameter, mDisplayWidth - mFlowWindowDiameter / 2);
                break;
            case RightBottom:
                initFloatWindowParams(ParamsX, mDisplayWidth - mFlowWindowDiameter, (mDisplayHeight - mSysBarHeight) - mFlowWindowDiameter, mDisplayWidth - mFlowWindowDiameter, mDisplayWidth - mFlowWindowDiameter / 2);
                break;
            case MidTop:
                // Horizontally centred at x = 540 - 60 = 480 on a 1080 px display, and hides
                // upward along y.
                initFloatWindowParams(ParamsY, mDisplayWidth / 2 - mFlowWindowDiameter / 2, 0, 0, - mFlowWindowDiameter / 2);
                break;
            case MidBottom:
                // Bottom middle: starts at y = height - diameter and hides to height - diameter /
                // 2, for example 1800 to 1860.
                initFloatWindowParams(ParamsY, mDisplayWidth / 2 - mFlowWindowDiameter / 2,
                        (mDisplayHeight - mSysBarHeight) - mFlowWindowDiameter,
                        (mDisplayHeight - mSysBarHeight) - mFlowWindowDiameter,
                        (mDisplayHeight - mSysBarHeight) - mFlowWindowDiameter / 2);
                break;
        }
    }

    /**
     * Reads the default display's metrics through the stored context; the size excludes nothing,
     * because the status bar term is 0.
     */
    private static int getDisplayHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private static int getDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Handles the whole gesture on the floating layout. Down records offsets, move drags within
     * the bounds, and up either clicks or snaps the ball to an edge.
     */
    public static class FloatViewListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 点击事件的时候得到当前触摸点即手指所在位置的value和RawX和RawY
                    if (mHideHalfAnim != null) {
                        mHideHalfAnim.cancel();
                    }
                    mFloatLayout.setAlpha(1);
                    mTouchBall.setImageResource(Prefs.getDrawableId(mContext, "ea_dot_p"));
                    // getX and getY are relative to the view, and getRawX and getRawY are relative
                    // to the screen. Both are kept so the ball does not jump by the finger's
                    // offset when dragging starts.
                    mInViewX = event.getX();
                    mInViewY = event.getY();
                    mDownInScreenX = event.getRawX();
                    mDownInScreenY = event.getRawY() - mSysBarHeight;
                    mInScreenX = event.getRawX();
                    mInScreenY = event.getRawY() - mSysBarHeight;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mInScreenX = event.getRawX();
                    mInScreenY = event.getRawY() - mSysBarHeight;
                    // 手指移动的时候更新悬浮窗的位置
                    mWindowParams.x = (int) (mInScreenX - mInViewX);
                    mWindowParams.y = (int) (mInScreenY - mInViewY);
                    // Clamped to [0, width - diameter] and [0, height - diameter] so the whole
                    // ball stays on screen while dragging.
                    if (mWindowParams.x < 0) {
                        mWindowParams.x = 0;
                    }
                    if (mWindowParams.x > (mDisplayWidth - mFlowWindowDiameter)) {
                        mWindowParams.x = mDisplayWidth - mFlowWindowDiameter;
                    }
                    if (mWindowParams.y < 0) {
                        mWindowParams.y = 0;
                    }
                    if (mWindowParams.y > (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter)) {
                        mWindowParams.y = (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter);
                    }
                    // Each move is applied at once, without animation.
                    updateViewLayout();
                    break;
                case MotionEvent.ACTION_UP:
                    mInViewX = event.getX();
                    mInViewY = event.getY();
                    mInScreenX = event.getRawX();
                    mInScreenY = event.getRawY() - mSysBarHeight;
                    // 抬起手指的瞬间更新悬浮窗的位置
                    // Clamped as on a move, so a finger released past an edge leaves the ball on it.
                    mWindowParams.x = Math.max(0, Math.min((int) (mInScreenX - mInViewX), mDisplayWidth - mFlowWindowDiameter));
                    mWindowParams.y = Math.max(0, Math.min((int) (mInScreenY - mInViewY), mDisplayHeight - mSysBarHeight - mFlowWindowDiameter));
                    // 用户在点击图片处就可弹出而不需要滑动
                    if (Math.abs(mDownInScreenX - mInScreenX) < 10 && Math.abs(mDownInScreenY - mInScreenY) < 10) {
                        mTouchBall.setImageResource(Prefs.getDrawableId(mContext, "ea_dot_n"));
                        if (mOnClickListener != null) {
                            mOnClickListener.click();
                        }
                        // The ball is hidden while the click's effect is shown, and
                        // setFloatLayoutVisibility brings it back.
                        mFloatLayout.setVisibility(View.GONE);
                        int hiddenParam, hiddenStart, hiddenEnd;
                        // Edge checks use exact equality with the clamped bounds, so only a ball
                        // resting on an edge schedules a half-hide after a tap.
                        if (mWindowParams.x == 0) {
                            hiddenParam = ParamsX;
                            hiddenStart = mWindowParams.x;
                            hiddenEnd = - mFlowWindowDiameter / 2;
                        } else if (mWindowParams.x == mDisplayWidth - mFlowWindowDiameter) {
                            hiddenParam = ParamsX;
                            hiddenStart = mWindowParams.x;
                            hiddenEnd = mDisplayWidth - mFlowWindowDiameter / 2;
                        } else if (mWindowParams.y == 0) {
                            hiddenParam = ParamsY;
                            hiddenStart = mWindowParams.y;
                            hiddenEnd = - mFlowWindowDiameter / 2;
                        } else if (mWindowParams.y == (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter)) {
                            hiddenParam = ParamsY;
                            hiddenStart = mWindowParams.y;
                            hiddenEnd = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter / 2;
                        } else {
                            // Away from every edge a tapped ball is only dimmed, and no hide
                            // animation is started.
                            mFloatLayout.setAlpha(0.5f);
                            break;
                        }
                        hideHalfAnim(hiddenParam, hiddenStart, hiddenEnd);
                    } else if (mWindowParams.x == 0) {
                        // 左边界
                        mTouchBall.setImageResource(Prefs.getDrawableId(mContext, "ea_dot_n"));
                        // A drag released against an edge needs no snap, so it goes straight to
                        // the delayed half-hide on that edge.
                        hideHalfAnim(ParamsX, mWindowParams.x, - mFlowWindowDiameter / 2);
                    } else if (mWindowParams.x == mDisplayWidth - mFlowWindowDiameter) {
                        mTouchBall.setImageResource(Prefs.getDrawableId(mContext, "ea_dot_n"));
                        // 右边界
                        hideHalfAnim(ParamsX, mWindowParams.x, mDisplayWidth - mFlowWindowDiameter / 2);
                    } else if (mWindowParams.y == 0) {
                        mTouchBall.setImageResource(Prefs.getDrawableId(mContext, "ea_dot_n"));
                        // 上边界
                        hideHalfAnim(ParamsY, mWindowParams.y, - mFlowWindowDiameter / 2);
                    } else if (mWindowParams.y == (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter)) {
                        // 下边界
                        mTouchBall.setImageResource(Prefs.getDrawableId(mContext, "ea_dot_n"));
                        hideHalfAnim(ParamsY, mWindowParams.y, mDisplayHeight - mSysBarHeight - mFlowWindowDiameter / 2);
                    } else if (mWindowParams.x <= (mDisplayWidth - mFlowWindowDiameter) / 2
                            && mWindowParams.y <= (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) / 2) {
                        // 分界线
                        float fracY = (float) mWindowParams.y / ((mDisplayHeight - mSysBarHeight) / 2.0f);
                        float fracX = (float) mWindowParams.x / (mDisplayWidth / 2.0f);
                        if (fracX < fracY) {
                            Logger.logDebug("左上靠左");
                            slideAnim(ParamsX, mWindowParams.x, 0);
                        } else {
                            Logger.logDebug("左上靠上");
                            slideAnim(ParamsY, mWindowParams.y, 0);
                        }
                    } else if (mWindowParams.x > (mDisplayWidth - mFlowWindowDiameter) / 2
                            && mWindowParams.y <= (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) / 2) {
                        float fracY = (float) mWindowParams.y / ((mDisplayHeight - mSysBarHeight) / 2.0f);
                        // fracX is the normalized distance to the right edge. For x = 900, 1 - 360
                        // / 540 = 0.33, against y = 200 giving 0.21, so the ball slides to the
                        // top.
                        float fracX = 1 - (float) (mWindowParams.x - mDisplayWidth / 2) / (mDisplayWidth / 2.0f);
                        if (fracX < fracY) {
                            Logger.logDebug("右上靠右");
                            slideAnim(ParamsX, mWindowParams.x, mDisplayWidth - mFlowWindowDiameter);
                        } else {
                            Logger.logDebug("右上靠上");
                            slideAnim(ParamsY, mWindowParams.y, 0);
                        }
                    } else if (mWindowParams.x > (mDisplayWidth - mFlowWindowDiameter) / 2
                            && mWindowParams.y > (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) / 2) {
                        // fracY measures how far below mid-height the ball is, so 1 - fracY is the
                        // normalized distance to the bottom edge.
                        float fracY = (float) (mWindowParams.y - (mDisplayHeight - mSysBarHeight) / 2) / ((mDisplayHeight - mSysBarHeight) / 2.0f);
                        float fracX = 1 - (float) (mWindowParams.x - mDisplayWidth / 2) / (mDisplayWidth / 2.0f);
                        // In the bottom-right quadrant, x = 1000 gives fracX = 0.15 and y = 1500
                        // gives 1 - fracY = 1 - 540 / 960 = 0.44, so the ball snaps right.
                        if (fracX < 1 - fracY) {
                            Logger.logDebug("右下靠右");
                            slideAnim(ParamsX, mWindowParams.x, mDisplayWidth - mFlowWindowDiameter);
                        } else {
                            Logger.logDebug("右下靠下");
                            slideAnim(ParamsY, mWindowParams.y, mDisplayHeight - mSysBarHeight - mFlowWindowDiameter);
                        }
                    } else if (mWindowParams.x <= (mDisplayWidth - mFlowWindowDiameter) / 2
                            && mWindowParams.y > (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) / 2) {
                        // Same vertical measure as the bottom-right case, paired with the
                        // left-side distance x / (width / 2).
                        float fracY = (float) (mWindowParams.y - (mDisplayHeight - mSysBarHeight) / 2) / ((mDisplayHeight - mSysBarHeight) / 2.0f);
                        float fracX = (float) mWindowParams.x / (mDisplayWidth / 2.0f);
                        if (fracX < 1 - fracY) {
                            Logger.logDebug("左下靠左");
                            slideAnim(ParamsX, mWindowParams.x, 0);
                        } else {
                            Logger.logDebug("左下靠下");
                            slideAnim(ParamsY, mWindowParams.y, mDisplayHeight - mSysBarHeight - mFlowWindowDiameter);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, so the layout keeps receiving the move and up
            // events of the gesture.
            return true;
        }
    }
}
