/*
 * Binds the game shell to an Activity's lifecycle through a lazily built singleton. Loading the
 * class loads the native update library and sets up its HTTP bridge. onCreate then loads config,
 * fills GameContext, and builds a frame holding the OpenGL view under a touch-blocking welcome
 * layout. Pause and resume hand their work to the GL thread through queueEvent, but only while
 * PLAYING is in its ONGOING stage. goGameTask marks the game as PLAYING and raises CAN_INIT_GAME
 * so the engine may continue its own setup.
 */
package shell.gamelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;

import shell.game3d.lib.Game3dGLSurfaceView;
import shell.game3d.lib.Game3dHandler;
import shell.game3d.lib.Game3dHelper;
import shell.jni.Java2C;
import shell.jni.UpdateJava2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.support.ResourceUtil;

/**
 * 游戏管理类，提供了游戏的监控接口
 */
public class GameManager {

	static {
		// 载入版本更新库
		System.loadLibrary("VersionUpdate");
		// 初始化更新模块的Http接口
		UpdateJava2C.initHttpJava2C();
	}

	private static GameManager INSTANCE;

	/**
	 * Created in onCreateGameView; runOnGLThread and the lifecycle handlers dereference it, so
	 * they need onCreate to have finished first.
	 */
	public Game3dGLSurfaceView mGLSurfaceView;// 游戏的视图
	private RelativeLayout welcomLayout;// 显示过渡视图
	/**
	 * Set after the first focus gain runs the dialog and speech setup, so later focus gains skip
	 * that work.
	 */
	private boolean noInit;
	public static Game3dHandler mHandler;

	/**
	 * 获取游戏管理实例
	 * 
	 * @return 游戏管理实例
	 */
	public static GameManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GameManager();
		}
		return INSTANCE;
	}

	/**
	 * 在Activity onCreate时候调入
	 * 
	 * @param activity
	 */
	public void onCreate(Activity activity) {
		// 保持屏幕唤醒
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Activity被带到前台启动时直接结束
		if ((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			activity.finish();
			// Returning here skips config loading, context registration and view creation for this
			// activity. Below, config must load before registerGameContext, because that method
			// reads media_type through AppUtil.getTextString.
			return;
		}
		// 载入游戏配置信息
		AppUtil.loadTextByAssets(activity);
		// 注册游戏上下文
		registerGameContext(activity);
		// 游戏环境辅助类初始化
		Game3dHelper.init(activity);
		mHandler = new Game3dHandler(activity);
		// 初始化游戏视图
		onCreateGameView(activity);
	}

	/**
	 * 初始化游戏视图
	 * 
	 * @param activity
	 */
	private void onCreateGameView(Activity activity) {

		ViewGroup rootView = getRootView(activity);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout mainLayout = new FrameLayout(activity);
		mainLayout.setLayoutParams(layoutParams);

		// 添加游戏OpenGL View
		mGLSurfaceView = new Game3dGLSurfaceView(activity);
		// Added first so it sits beneath the welcome layout, since FrameLayout draws its children
		// in the order they are added.
		mainLayout.addView(mGLSurfaceView);

		// 初始化过渡视图
		LayoutInflater myInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// rootView is passed only so the inflated layout params resolve; attachToRoot is false
		// because the layout is added to mainLayout below.
		welcomLayout = (RelativeLayout) myInflater.inflate(ResourceUtil.getLayoutId(activity, "shell_2d"), rootView, false);

		// 处理屏蔽点击
		welcomLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps from reaching the GL view underneath while the
				// welcome layout is shown.
				return true;
			}
		});

		// 添加过渡视图
		mainLayout.addView(welcomLayout);
		activity.setContentView(mainLayout);
	}

	public void removeWelcomLayout() {
		// Must run at most once after onCreateGameView, because it nulls welcomLayout and a second
		// call would fail on getParent.
		ViewGroup vGroup = (ViewGroup) welcomLayout.getParent();
		vGroup.removeView(welcomLayout);
		welcomLayout = null;
	}

	public ViewGroup getRootView(Activity activity) {
		View root = activity.findViewById(android.R.id.content);
		return (ViewGroup) root.getParent();
	}

	/**
	 * 做一些游戏环境配置，例如：UI Handler的定义，Sp，屏幕宽高等等
	 * 
	 * @param activity
	 */
	private void registerGameContext(Activity activity) {
		GameContext.CONTEXT = activity;
		GameContext.HANDLER = new GameUIHandler();
		// 游戏配置SP
		GameContext.SHELL_SP = activity.getSharedPreferences("shell_sp", Context.MODE_PRIVATE);
		// 初始化sdcard path
		GameContext.PATH_SDCARD_RES = AppUtil.getSDCardPath(activity) + "/" + AppUtil.getPackageName(activity) + "/";
		// With an SD card path of /sdcard and package pkg, these become /sdcard/pkg/ and
		// /sdcard/pkg.temp/.
		GameContext.PATH_SDCARD_RES_TEMP = AppUtil.getSDCardPath(activity) + "/" + AppUtil.getPackageName(activity) + ".temp/";
		GameContext.PATH_DATA = activity.getFilesDir().getPath();
		// sdcard file
		GameContext.FILE_SDCARD_RES = new File(GameContext.PATH_SDCARD_RES);
		// 初始化media type
		GameContext.MEDIA_TYPE = Integer.valueOf(AppUtil.getTextString(GameContext.KEY_CONFIG_MEDIA_TYPE));

		// 设置屏幕宽高
		setWidthAndHeight(activity);
	}

	private void setWidthAndHeight(Activity activity) {

		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		GameContext.WIDTH = metrics.widthPixels;
		GameContext.HEIGHT = metrics.heightPixels;

		// getMetrics may leave out system bar areas, so on KitKat and later the real display size
		// is read by reflection; any failure keeps the metrics values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Point pt = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display, pt);
				GameContext.WIDTH = pt.x;
				GameContext.HEIGHT = pt.y;
			} catch (Exception e) {
			}
		}

		// Forces landscape order: a 1080 by 1920 reading becomes WIDTH 1920 and HEIGHT 1080.
		if (GameContext.WIDTH < GameContext.HEIGHT) {
			int t = GameContext.WIDTH;
			GameContext.WIDTH = GameContext.HEIGHT;
			GameContext.HEIGHT = t;
		}

	}

	/**
	 * 在OpenGL Thread执行Runnable
	 * 
	 * @param runnable
	 */
	public void runOnGLThread(Runnable runnable) {
		// queueEvent runs the task later on the renderer thread, so code after this call must not
		// assume the task has run.
		mGLSurfaceView.queueEvent(runnable);
	}

	/**
	 * 在Activity onPause时候调入
	 * 
	 * @param activity
	 */
	public void onPause(Context activity) {
		if (GameContext.VIDEO_VIEW != null) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Java2C.StopMovie();
				}
			});

			// Runs at once on the caller thread, while StopMovie above is only queued and runs
			// afterwards on the GL thread.
			GameContext.VIDEO_VIEW.removeMedia();
		}
		if (GameContext.ASDK != null) GameContext.ASDK.onPause();

		// The video and ad handling above happens in every state. The GL pause below needs
		// GAME_STATUS to be PLAYING with its stage ONGOING, which takes a changeStage(ONGOING)
		// call because PLAYING is built with START.
		if (!onGoing(GameStatus.PLAYING)) return;

		// Cleared on the caller thread before handleOnPause is queued, so rendering stops without
		// waiting for the GL thread.
		GameContext.CAN_RENDER_FRAME = false;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				mGLSurfaceView.handleOnPause();
			}
		};
		runOnGLThread(runnable);
	}

	/**
	 * 在Activity onResume时候调入
	 * 
	 * @param activity
	 */
	public void onResume(Context activity) {

		if (GameContext.ASDK != null) GameContext.ASDK.onResume();

		if (!onGoing(GameStatus.PLAYING)) return;

		GameContext.GUARD_STATUS_ON_RESUME = true;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Render permission comes back only on the GL thread, right before the render
				// request and resume handling, whereas GUARD_STATUS_ON_RESUME is set at once on
				// the caller thread.
				GameContext.CAN_RENDER_FRAME = true;
				mGLSurfaceView.requestRender();
				mGLSurfaceView.handleOnResume();
			}
		};
		runOnGLThread(runnable);
	}

	/**
	 * 在Activity onDestroy时候调入
	 * 
	 * @param activity
	 */
	public void onDestroy(Context activity) {
		int myPid = android.os.Process.myPid();
		// Killing the process also discards every static in GameContext and both singletons.
		android.os.Process.killProcess(myPid);
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onStop(Context activity) {
	}

	public void onStart(Context activity) {
	}

	public void onRestart(Context activity) {
	}

	public void onAttachedToWindow(Context activity) {
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		if (hasFocus) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Immersive sticky flags hide the status and navigation bars, and they are
				// reapplied on each focus gain.
				mGLSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}

			if (!noInit) {
				// 初始化各种对话框，例如下载框
				DialogTipsManager.getInstance().initDialog();
				// 录音管理初始化
				GameSpeechManager.getInstance().register(activity);
				noInit = true;
			}
		}
	}

	public static boolean onGoing(GameStatus inStage) {
		// True only when the current status is inStage and that constant's stage is ONGOING. With
		// GAME_STATUS at PLAYING and its initial START stage, onGoing(PLAYING) is false and
		// isStart(PLAYING) is true.
		if (!GameContext.GAME_STATUS.equals(inStage)) return false;
		return GameContext.GAME_STATUS.onGoing();
	}

	public static boolean isFinish(GameStatus inStage) {
		if (!GameContext.GAME_STATUS.equals(inStage)) return false;
		return GameContext.GAME_STATUS.isFinish();
	}

	public static boolean isStart(GameStatus inStage) {
		if (!GameContext.GAME_STATUS.equals(inStage)) return false;
		return GameContext.GAME_STATUS.isStart();
	}

	public void checkAnnouncement() {
		if (GameContext.NEED_SHOW_ANNOUNCEMENT) {
			Java2C.setNewVersion(true);
		}
	}

	/**
	 * Enum constants are process-wide singletons, so changeStage alters the stage for every
	 * reader; all five constants start at START.
	 */
	public enum GameStatus {
		INIT(GameContext.START), //
		COPY(GameContext.START), //
		DOWNLOAD_MEDIA(GameContext.START), //
		UPDATE(GameContext.START), //
		PLAYING(GameContext.START);

		private int stage;

		GameStatus(int stage) {
			this.stage = stage;
		}

		/**
		 * Takes any int without checks; a value outside 0, 1 and 2 makes onGoing, isStart and
		 * isFinish all false.
		 */
		public void changeStage(int newStage) {
			this.stage = newStage;
		}

		public boolean onGoing() {
			return this.stage == GameContext.ONGOING;
		}

		public boolean isStart() {
			return this.stage == GameContext.START;
		}

		public boolean isFinish() {
			return this.stage == GameContext.FINISH;
		}
	}

	/**
	 * 在各种资源检查通过后，调入可以开始启动游戏
	 */
	public Runnable goGameTask = new Runnable() {

		@Override
		public void run() {
			// The status is set before the progress text and announcement call, and CAN_INIT_GAME
			// is raised last. WELCOM_AND_LOADING_VIEW must already be set or the next line throws.
			GameContext.GAME_STATUS = GameStatus.PLAYING;
			// 更新过渡视图的进度消息
			GameContext.WELCOM_AND_LOADING_VIEW.setProgressShow(GameWelcomeView.PROGRESS_INITGAME, GameContext.KEY_PARAM_PROGRESS_TIP, AppUtil.getTextString("progress_engine_init"));
			UpdateJava2C.getAnnouncementMsgFunction(2);
			// 告诉游戏可以进行其他部分的初始化了
			GameContext.CAN_INIT_GAME = true;
		}
	};
}
