/*
 * Dispatches game-shell messages and runs the resource copy, media download and update stages.
 * Dialogs, voice recording, playback and video start run where the Handler runs. The copy,
 * download and update stages run on new threads and post progress and each next step back through
 * HANDLER. The stages share GameContext statics such as GAME_STATUS, UPDATE_TYPE, I_PROGRESS_VALUE
 * and NEED_SHOW_ANNOUNCEMENT. A copy or media download ends in the view's checkUpdate. A
 * successful update ends in a code-version check, which either queues another MSG_KEY_UPDATE or
 * posts the game task.
 */
package shell.gamelib;

import static shell.gamelib.GameContext.CHANNEL_SUB;
import static shell.gamelib.GameContext.CONTEXT;
import static shell.gamelib.GameContext.GAME_STATUS;
import static shell.gamelib.GameContext.HANDLER;
import static shell.gamelib.GameContext.KEY_PARAM_DIALOG_TYPE;
import static shell.gamelib.GameContext.KEY_PARAM_DIALOG_UPDATE_SIZE;
import static shell.gamelib.GameContext.KEY_PARAM_PROGRESS_TIP;
import static shell.gamelib.GameContext.KEY_PARAM_RECORDING_PATH;
import static shell.gamelib.GameContext.KEY_PARAM_SHOW_VERSION;
import static shell.gamelib.GameContext.KEY_PARAM_UPDATE_TYPE;
import static shell.gamelib.GameContext.KEY_PARAM_VIDEO_PATH;
import static shell.gamelib.GameContext.NEED_SHOW_ANNOUNCEMENT;
import static shell.gamelib.GameContext.PATH_DATA;
import static shell.gamelib.GameContext.PATH_SDCARD_RES;
import static shell.gamelib.GameContext.PATH_SDCARD_RES_TEMP;
import static shell.gamelib.GameContext.UPDATE_TYPE;
import static shell.gamelib.GameContext.WELCOM_AND_LOADING_VIEW;
import static shell.gamelib.GameContext.isCdnMedia;
import static shell.gamelib.GameContext.isObbMedia;
import static shell.support.UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE;
import static shell.support.UpdateRelatedEnum.RESULT_FAILURE;
import static shell.support.UpdateRelatedEnum.RESULT_SUCCESS;
import static shell.support.UpdateRelatedEnum.UPDATE_NONE;

import android.os.Handler;
import android.os.Message;

import com.tortatix.easdk_lib.EASdkPlatform;

import java.io.File;
import java.util.HashMap;

import shell.game3d.lib.Game3dVideo;
import shell.jni.UpdateJava2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.support.DialogTipsManager.DialogEnum;
import shell.support.Param;
import shell.support.PermissionsManager;
import shell.support.UpdateRelatedEnum;

/**
 * 界面处理
 * 
 */
public class GameUIHandler extends Handler {
	/**
	 * Values for Message.what; sendMsg builds these messages, and handleMessage casts msg.obj to
	 * Param, so messages need a Param as obj.
	 */
	public static final int MSG_KEY_DAILOG = 1;
	public static final int MSG_KEY_COPY = 2;
	public static final int MSG_KEY_UPDATE = 3;
	public static final int MSG_KEY_PLAY_RECORD = 4;
	public static final int MSG_KEY_RECORD_START = 5;
	public static final int MSG_KEY_RECORD_STOP = 6;
	public static final int MSG_KEY_DOWNLOAD_MEDIA = 7;
	public static final int MSG_KEY_PLAYRECORD_STOP = 8;
	public static final int MSG_KEY_PLAYVIDEO = 9;

	@Override
	public void handleMessage(Message msg) {
		final int key = msg.what;
		Param param = (Param) msg.obj;
		switch (key) {
		case MSG_KEY_DAILOG:
			// The dialog type must be a DialogEnum stored under KEY_PARAM_DIALOG_TYPE; for UPDATE
			// its message is used as a format string with the size string as its argument.
			DialogEnum dialogType = (DialogEnum) param.get(KEY_PARAM_DIALOG_TYPE);
			String message = dialogType.getMessage();
			if (dialogType.equals(DialogEnum.UPDATE)) {
				String updateSize = param.getString(KEY_PARAM_DIALOG_UPDATE_SIZE);
				message = String.format(dialogType.getMessage(), updateSize);
			}
			DialogTipsManager.getInstance().show(dialogType, message);
			break;
		case MSG_KEY_COPY:
			// Each stage marks the game ONGOING before its worker thread starts; the copy,
			// download and update branches ignore the Param.
			GAME_STATUS.changeStage(GameContext.ONGOING);
			gameCopy();
			break;
		case MSG_KEY_DOWNLOAD_MEDIA:
			GAME_STATUS.changeStage(GameContext.ONGOING);
			downloadMedia();
			break;
		case MSG_KEY_UPDATE:
			GAME_STATUS.changeStage(GameContext.ONGOING);
			gameUpdate();
			break;
		case MSG_KEY_PLAY_RECORD:
			String soundPath = param.getString(KEY_PARAM_RECORDING_PATH);
			GameSpeechManager.getInstance().playRecording(soundPath);
			break;
		case MSG_KEY_RECORD_START:
			// Recording needs the microphone: asked for first, recording starts once granted.
			PermissionsManager.audioPermission(CONTEXT, new PermissionsManager.PermissionCallBack() {
				@Override
				public void success() {
					GameSpeechManager.getInstance().startRecording();
				}
			});
			break;
		case MSG_KEY_RECORD_STOP:
			GameSpeechManager.getInstance().stopRecording();
			break;
		case MSG_KEY_PLAYRECORD_STOP:
			GameSpeechManager.getInstance().StopPlayRecordSound();
			break;
		case MSG_KEY_PLAYVIDEO:
			// Only the first request creates and plays a video; later requests are ignored while
			// VIDEO_VIEW is set.
			if (GameContext.VIDEO_VIEW == null) {
				String videoPath = (String) param.get(KEY_PARAM_VIDEO_PATH);
				GameContext.VIDEO_VIEW = new Game3dVideo(CONTEXT, videoPath);
				GameContext.VIDEO_VIEW.playMedia();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Callers pass alternating keys and values, e.g. (KEY_PARAM_DIALOG_TYPE,
	 * DialogEnum.UPDATE_FAILD), which become the Param read back in handleMessage; it is safe to
	 * call from the worker threads here.
	 */
	public void sendMsg(int key, Object... args) {
		Message msg = new Message();
		msg.what = key;
		msg.obj = new Param(args);
		sendMessage(msg);
	}

	/**
	 * 复制任务
	 */
	private void gameCopy() {
		// Runs on its own thread because copying and the native validation and copy calls block.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				notifyProgress(GameWelcomeView.PROGRESS_COPY, "progress_copy_tip", false);
				executeCopy();
				// After the copy, the stored resource version is set to the app version code, so
				// it matches the installed package.
				int versionCode = AppUtil.getVersionCode(CONTEXT);
				// 设置资源包版本号为当前版本号
				GameContext.SHELL_SP.edit()
						.putInt(GameContext.KEY_SP_VERSION_NUM, versionCode).commit();

				if (isCdnMedia()) {
					File cdnZip = new File(PATH_SDCARD_RES_TEMP);
					// CDN media in the temp path is validated against the resource path; if
					// validation fails, control returns to the media download check instead of the
					// update check.
					boolean validated = UpdateJava2C.validationMedia(
							2, PATH_SDCARD_RES_TEMP,
							PATH_SDCARD_RES);
					if (!validated) {
						continueCheckDownloadMedia();
						return;
					} else {
						int ret = UpdateJava2C.copyMediaPak(PATH_SDCARD_RES_TEMP, PATH_SDCARD_RES);
						// If the copy returns nonzero, the temp pack is deleted and both stored
						// media MD5 values are set to "0" before the media check runs again.
						if (ret != 0) {
							AppUtil.delete(cdnZip);
							GameContext.SHELL_SP.edit().putString(GameContext.KEY_SP_MEDIA1_MD5, "0").commit();
							GameContext.SHELL_SP.edit().putString(GameContext.KEY_SP_MEDIA2_MD5, "0").commit();
							continueCheckDownloadMedia();
							return;
						}
					}
				}
				// The event is recorded only on the path that goes on to the update check.
				EASdkPlatform.getInstance().recordEvent("CheckVer", new HashMap<>());

				continueCheckUpdate();

			}
		});
		thread.start();
	}

	/**
	 * 执行复制
	 */
	private void executeCopy() {
		// OBB builds unpack the expansion file; other builds copy the asset folder named by the
		// "copy_res" text into the resource path.
		if (isObbMedia()) {
			AppUtil.unzipApkExFile(CONTEXT);
		} else {
			AppUtil.copyAssets(CONTEXT, AppUtil.getTextString("copy_res"),
					PATH_SDCARD_RES);
		}
	}
	
	/**
	 * 下载多媒体文件
	 */
	private void downloadMedia() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				notifyProgress(GameWelcomeView.PROGRESS_DOWNLOAD_MEDIA,
						"progress_download_media", false);
				// A failed download or copy shows the failed-update dialog instead of going on
				// with the media missing.
				if (!UpdateJava2C.downLoadMediaPak(2,
						PATH_SDCARD_RES_TEMP)
						|| UpdateJava2C.copyMediaPak(PATH_SDCARD_RES_TEMP, PATH_SDCARD_RES) != 0) {
					HANDLER.sendMsg(MSG_KEY_DAILOG, KEY_PARAM_DIALOG_TYPE,
							DialogEnum.UPDATE_FAILD);
					return;
				}
				// The stage is set to FINISH only after the download and copy both succeed.
				GAME_STATUS.changeStage(GameContext.FINISH);
				continueCheckUpdate();

			}
		});
		thread.start();
	}

	/**
	 * 继续验证下载多媒体文件
	 */
	private void continueCheckDownloadMedia() {
		// Posted so that the view is touched where the Handler runs, not on the worker thread.
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// Media found in place goes on to the update check.
				if (!GameContext.WELCOM_AND_LOADING_VIEW.checkDownloadMedia()) {
					GameContext.WELCOM_AND_LOADING_VIEW.checkUpdate();
				}
			}
		});
	}

	/**
	 * 继续验证更新
	 */
	private void continueCheckUpdate() {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// The progress text is set first; the nested post queues checkUpdate behind it, so
				// the progress change is handled before the check.
				WELCOM_AND_LOADING_VIEW.setProgressShow(GameWelcomeView.PROGRESS_CHECK_UPDATE,
						KEY_PARAM_PROGRESS_TIP,
						AppUtil.getTextString("progress_check_update"));
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						WELCOM_AND_LOADING_VIEW.checkUpdate();
					}
				});
			}
		});
	}

	/**
	 * 更新游戏资源及代码
	 */
	public void gameUpdate() {
		Thread thread = new Thread(new Runnable() {
			// State of this run. result starts as success, so an update type not handled by the
			// switch falls through to the success path.
			int result = RESULT_SUCCESS.typeCode;
			String basePath = "";

			@Override
			public void run() {
				switch (UPDATE_TYPE) {
				// 资源更新
				case UPDATE_RESOURCE:
					notifyProgress(GameWelcomeView.PROGRESS_UPDATE,
							"progress_resource_update", true);
					result = UpdateJava2C.updateResPak();
					break;
				// 跨版本资源更新
				case UPDATE_CROSS_RES:
					// Cross-version updates reset the shared progress value, wipe the resource
					// folder and copy the packaged resources again before patching.
					GameContext.I_PROGRESS_VALUE = 0;
					notifyProgress(GameWelcomeView.PROGRESS_CLEAN,
							"progress_resource_update_ready", false);
					AppUtil.clearResFile(CONTEXT, PATH_SDCARD_RES);
					executeCopy();
					// noMediaCopy returns false only when CDN media fails validation or its copy;
					// that case ends with its own dialog.
					if (!noMediaCopy()) {
						HANDLER.sendMsg(MSG_KEY_DAILOG, KEY_PARAM_DIALOG_TYPE,
								DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD);
						return;
					}

					notifyProgress(GameWelcomeView.PROGRESS_UPDATE,
							"progress_resource_update", true);
					result = UpdateJava2C.updateCrossResPak();
					break;
				// 跨版本资源更新同时有非跨版本更新
				case UPDATE_CROSS_AND_NOMAL_RES:
					GameContext.I_PROGRESS_VALUE = 0;
					notifyProgress(GameWelcomeView.PROGRESS_CLEAN,
							"progress_resource_update_ready", false);
					AppUtil.clearResFile(CONTEXT, PATH_SDCARD_RES);
					executeCopy();
					if (!noMediaCopy()) {
						HANDLER.sendMsg(MSG_KEY_DAILOG, KEY_PARAM_DIALOG_TYPE,
								DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD);
						return;
					}

					notifyProgress(GameWelcomeView.PROGRESS_UPDATE,
							"progress_resource_update_cross1", true);
					result = UpdateJava2C.updateCrossResPak();
					// The second, non-cross step runs only when the cross-version step succeeded.
					if (result != RESULT_SUCCESS.typeCode) {
						break;
					}

					notifyProgress(GameWelcomeView.PROGRESS_UPDATE,
							"progress_resource_update_cross2", true);
					result = UpdateJava2C.updateResPak();
					break;
				// 代码更新
				case UPDATE_CODE:
					// The UPDATE_CODE flag is true only while the code pack downloads and is
					// cleared whatever the result.
					GameWelcomeView.UPDATE_CODE = true;
					notifyProgress(GameWelcomeView.PROGRESS_UPDATE,
							"progress_code_update", false);
					basePath = PATH_SDCARD_RES + "libLordGame.code";
					result = UpdateJava2C.downLoadCodePak(basePath);
					GameWelcomeView.UPDATE_CODE = false;
					if (result != RESULT_SUCCESS.typeCode) {
						break;
					}

					try {
						AppUtil.unZipFolder(basePath, PATH_DATA);
						AppUtil.delete(new File(basePath));
						UpdateJava2C.setCodeVersionChange();
						HANDLER.post(GameManager.getInstance().goGameTask);
					} catch (Exception e) {
						e.printStackTrace();
						HANDLER.sendMsg(MSG_KEY_DAILOG, KEY_PARAM_DIALOG_TYPE,
								DialogEnum.UPDATE_FAILD);
					}
					// Code updates end here and skip the shared result handling below; the game
					// task is posted only after the pack is unzipped and the code version is
					// changed, and a failed unzip shows the failed-update dialog.
					return;
				// 主包更新
				case UPDATE_PACKAGE:
					notifyProgress(GameWelcomeView.PROGRESS_UPDATE,
							"progress_package_update", false);
					String channelId = AppUtil.getPackageName(CONTEXT)
							+ CHANNEL_SUB;
					basePath = PATH_SDCARD_RES + GameContext.S_FORCEAPK_NAME;
					result = UpdateJava2C.downLoadForcePak(channelId, basePath);
					// For GOTOURL the thread ends without a dialog or a further check.
					if (result == UpdateRelatedEnum.UPDATE_PACKAGE_GOTOURL
							.typeCode) {
						return;
					}

					if (result != RESULT_SUCCESS.typeCode) {
						break;
					}
					// The MD5 of the downloaded APK is stored before the install is started.
					GameContext.SHELL_SP.edit()
							.putString(GameContext.KEY_SP_FORCE_MD5, GameWelcomeView.fileMd5(new File(basePath)))
							.commit();
					AppUtil.installApk(CONTEXT, basePath);
					return;
				default:
					break;
				}

				// Only these two results get a dialog; any other value is handled as success.
				if (result == RESULT_FAILURE.typeCode) {
					HANDLER.sendMsg(MSG_KEY_DAILOG, KEY_PARAM_DIALOG_TYPE,
							DialogEnum.UPDATE_FAILD);
					return;
				} else if (result == RESULT_DOWNLOAD_FILE_FAILURE.typeCode) {
					HANDLER.sendMsg(MSG_KEY_DAILOG, KEY_PARAM_DIALOG_TYPE,
							DialogEnum.UPDATE_CONTINUE_CHECK);
					return;
				}
				// On success the announcement is flagged and the code version is checked again,
				// which may queue another update.
				NEED_SHOW_ANNOUNCEMENT = true;
				continueCheckCodeUpdate();
			}
		});
		thread.start();
	}

	/**
	 * Returns true when media is not CDN-hosted, or when validation passes and copyMediaPak
	 * returns 0. ret starts at -1, so if validation fails ret stays -1 and the result is false.
	 */
	private boolean noMediaCopy() {
		if (isCdnMedia()) {
			int ret = -1;
			boolean validated = UpdateJava2C.validationMedia(
					2, PATH_SDCARD_RES_TEMP,
					PATH_SDCARD_RES);
			if (validated) {
				ret = UpdateJava2C
						.copyMediaPak(
						PATH_SDCARD_RES_TEMP,
						PATH_SDCARD_RES);
			}
			if (ret == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}

	}

	/**
	 * 继续验证代码更新
	 */
	private void continueCheckCodeUpdate() {
		// Runs on the update thread; the native code version becomes the shared UPDATE_TYPE, which
		// the next gameUpdate run reads.
		int version = UpdateJava2C.checkCodeVersion();
		UPDATE_TYPE = UpdateRelatedEnum.getType(version);
		if (UPDATE_TYPE.equals(UPDATE_NONE)) {
			HANDLER.post(GameManager.getInstance().goGameTask);
		} else {
			// A pending update goes through handleMessage again, which starts a new gameUpdate
			// thread.
			HANDLER.sendMsg(MSG_KEY_UPDATE, KEY_PARAM_UPDATE_TYPE, UPDATE_TYPE);
		}
	}

	/**
	 * 通知进度界面任务信息
	 */
	private void notifyProgress(final int type, final String tips,
			final boolean showVersion) {
		// tips is a text key resolved with AppUtil.getTextString when the Runnable runs; the call
		// returns at once, and the view is updated where the Handler runs.
		HANDLER.post(new Runnable() {
			public void run() {
				WELCOM_AND_LOADING_VIEW.setProgressShow(type, KEY_PARAM_PROGRESS_TIP,
						AppUtil.getTextString(tips), KEY_PARAM_SHOW_VERSION, showVersion);
			}
		});
	}
}
