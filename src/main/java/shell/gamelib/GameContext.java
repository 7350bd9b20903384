/*
 * Holds process-wide static state shared by the shell classes. GameManager.registerGameContext
 * fills in the activity, UI handler, preferences, storage paths, media type and screen size, and
 * the other classes read these fields directly. Boolean flags carry status between the UI thread
 * and the OpenGL thread; for example, onPause clears CAN_RENDER_FRAME and a resume task on the GL
 * thread sets it again. String constants name preference entries, config keys and message
 * parameters, and the three media predicates decode MEDIA_TYPE.
 */
package shell.gamelib;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;

import shell.game3d.lib.Game3dVideo;
import shell.support.UpdateRelatedEnum;
import shell.thirdpart.AdvertisingSdk;
import shell.thirdpart.ThirdPartSdk;

/**
 * game context
 *
 */
public class GameContext {
	public static boolean CAN_RENDER_FRAME = true; // 游戏能否进行OpenGL ES 绘图
	public static boolean CAN_INIT_GAME = false; // 游戏是否可以进行初始化

	public static boolean SDK_INIT_SUCCESS = false;
	public static boolean SDK_INIT_FAIL = false;

	public static boolean GUARD_STATUS_ON_RESUME = false; // 游戏中onResume时置位

	public static boolean IS_TAKEPIC = false; // 是否在拍照中

	public static boolean NEED_SHOW_ANNOUNCEMENT = false; // 是否需要展示播报

	public static UpdateRelatedEnum UPDATE_TYPE = UpdateRelatedEnum.UPDATE_NONE; // 更新类型

	/**
	 * Set to the running activity by registerGameContext and used by GameProgressBar to look up
	 * its text views, so it is null until onCreate has run.
	 */
	public static Activity CONTEXT;
	public static GameUIHandler HANDLER;

	public static final String KEY_SP_VERSION_NUM = "versionNum";
	public static final String KEY_SP_MEDIA1_MD5 = "media1Md5";
	public static final String KEY_SP_MEDIA2_MD5 = "media2Md5";
	public static final String KEY_SP_FORCE_MD5 = "forceMd5";
	/**
	 * Opened by registerGameContext as the private preferences file "shell_sp"; null before that.
	 */
	public static SharedPreferences SHELL_SP;

	public static final String KEY_CONFIG_MEDIA_TYPE = "media_type"; // 资源类型: 完整 0/CDN 1/OBB 2
	public static final String KEY_CONFIG_MEDIA_NO = "media_no"; // 媒体文件数量

	public static String KEY_CONFIG_PUSH_APPID = "push_appId"; // 推送AppId
	public static String KEY_CONFIG_PUSH_APPKEY = "push_appkey"; // 推送AppKey

	public static final String KEY_PARAM_PROGRESS_TIP = "progressTip";
	public static final String KEY_PARAM_DIALOG_TYPE = "dailogType"; // 对话框消息
	public static final String KEY_PARAM_RES_UP_VERSION = "resUpVersion";
	public static final String KEY_PARAM_RES_CUR_VERSION = "resCurVersion";
	public static final String KEY_PARAM_DIALOG_UPDATE_SIZE = "updateSize";
	public static final String KEY_PARAM_UPDATE_TYPE = "updateType";
	public static final String KEY_PARAM_SHOW_VERSION = "showVersion";
	public static final String KEY_PARAM_VIDEO_PATH = "videoPath";
	public static final String KEY_PARAM_RECORDING_PATH = "recordingPath";

	public static final String DEVICE_GT_I9100 = "GT-I9100";

	public static File FILE_SDCARD_RES;
	/**
	 * Filled by registerGameContext with a trailing slash, so callers append file names directly.
	 * GameSpeechManager copies it into its own paths when its singleton is built.
	 */
	public static String PATH_SDCARD_RES = ""; // sdcard 地址
	public static String PATH_SDCARD_RES_TEMP = ""; // sdcard 地址
	public static String PATH_DATA = ""; // data 目录地址

	public static final String S_FORCEAPK_NAME = "force.apk";

	public static Game3dVideo VIDEO_VIEW;// 全屏播放视频自定义视图

	public static boolean GAME_LOGIN = false;
	public static boolean USER_LOGIN = false;

	public static int CHANNEL_ID; // 当前渠道号
	public static int BATTERY_LEVEL;

	// 当前渠道唯一标识
	public static String CHANNEL_BI_KEY = "";
	public static String CHANNEL_SUB = "";

	// 游戏状态
	public static final int START = 0;
	public static final int ONGOING = 1;
	public static final int FINISH = 2;
	/**
	 * Starts at INIT and goGameTask switches it to PLAYING; each GameStatus constant also carries
	 * its own mutable stage.
	 */
	public static GameManager.GameStatus GAME_STATUS = GameManager.GameStatus.INIT;

	// 渠道SDK实现
	public static ThirdPartSdk SDK;
	// 渠道广告SDK实现
	public static AdvertisingSdk ASDK;

	// 游戏资源模式
	public static int MEDIA_TYPE;

	/**
	 * Set by setWidthAndHeight in landscape order, so WIDTH is never smaller than HEIGHT.
	 */
	public static int WIDTH;
	public static int HEIGHT;

	// 全局ProgressBar 当前进度
	public static int I_PROGRESS_VALUE;

	public static GameWelcomeView WELCOM_AND_LOADING_VIEW;

	// 是否使用语音翻译
	public static boolean SPEECH_TRANSLATE = true;

	// 拷贝文件是否完成
	public static boolean COPY_FINISH = false;

	/**
	 * Codes follow the media_type config comment; any value other than 0, 1 or 2 makes all three
	 * predicates false.
	 */
	public static boolean isFullyMedia() {
		return MEDIA_TYPE == 0;
	}

	public static boolean isCdnMedia() {
		return MEDIA_TYPE == 1;
	}

	public static boolean isObbMedia() {
		return MEDIA_TYPE == 2;
	}

}
