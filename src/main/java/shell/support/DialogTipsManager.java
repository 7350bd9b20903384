/*
 * Keeps one reusable, non-cancelable AlertDialog.Builder per dialog kind. Each builder is titled
 * from a text resource keyed by its enum name. Its buttons either finish the activity, close the
 * dialog, or drive the update and resource-copy flow through GameContext's static fields.
 * initDialog must run once before show. show then looks up the builder, optionally swaps in a new
 * message and opens a new dialog from it. The force-update listener can chain into a second dialog
 * through this same manager.
 */
package shell.support;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

import shell.gamelib.GameContext;
import shell.gamelib.GameUIHandler;

public class DialogTipsManager {

	/**
	 * Each constant is also the key prefix for its text resources. EXIT_GAME reads
	 * "EXIT_GAME_TITLE" and "EXIT_GAME_MESSAGE" through AppUtil.getTextString, so renaming a
	 * constant changes which strings it finds.
	 */
	public static enum DialogEnum {
		NOT_ENOUGH_FREE, // 表示空闲空间不够空闲需要的空间
		EXIT_GAME, // 退出游戏
		NOT_IN_NETWORK, // 未处于网络
		ANDROID_SDK_LOW, // 当前sdk版本过低
		UPDATE_FORCE, // 下载时主动选择下载资源，确定下载
		UPDATE_FAILD, // 主动检测更新失败
		UPDATE, // 提示更新
		UPDATE_FORCE_APK_EXIST, // apk已存在
		UPDATE_CONTINUE_CHECK, // 继续检测更新
		SDK_INIT_FAIL, // 平台初始化失败
		PERMISSION,// 权限设置
		UPDATE_CROSS_COPYMEDIA_FAILD; // 跨版本复制资源失败

		public String getMessage() {
			return AppUtil.getTextString(name() + "_MESSAGE");
		}

		public String getTitle() {
			return AppUtil.getTextString(name() + "_TITLE");
		}
	}

	private static DialogTipsManager INSTANCE;

	/**
	 * Creates the manager on the first call and returns that same object afterwards, so every
	 * caller shares one dialog_map.
	 */
	public static DialogTipsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DialogTipsManager();
		}
		return INSTANCE;
	}

	/**
	 * Filled by initDialog. Until then show finds no key and returns without showing anything.
	 */
	private Map<DialogEnum, AlertDialog.Builder> dialog_map = new HashMap<DialogEnum, AlertDialog.Builder>();

	/**
	 * 初始化dialog
	 */

	public void initDialog() {
		// 确定
		final OnClickFinish finish = new OnClickFinish();
		// 取消
		final OnClickCancel cancel = new OnClickCancel();
		// 确定下载
		final OnClickUpdateForce force = new OnClickUpdateForce();
		// 确定去更新
		final OnClickUpdate update = new OnClickUpdate();
		// 知道了，继续游戏
		final OnClickContinueGame continueGame = new OnClickContinueGame();
		// 确定继续检测
		final OnClickContinueCheckUpdate continueCheckUpdate = new OnClickContinueCheckUpdate();

		// confrimText and cancelText are declared at the bottom but are instance initializers, so
		// they are already set when this method runs. Titles are fixed here and messages come
		// later from show. Calling this again replaces every builder with one bound to the current
		// GameContext.CONTEXT.
		String dialogTitle = DialogEnum.NOT_ENOUGH_FREE.getTitle();
		dialog_map.put(DialogEnum.NOT_ENOUGH_FREE,
				createBuilder(dialogTitle));

		// A dialog with only this button leaves the user no way out except finishing the activity,
		// because createBuilder makes it non-cancelable.
		dialog_map.get(DialogEnum.NOT_ENOUGH_FREE).setPositiveButton(confrimText, finish);

		dialogTitle = DialogEnum.EXIT_GAME.getTitle();
		dialog_map.put(DialogEnum.EXIT_GAME,
				createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.EXIT_GAME).setPositiveButton(confrimText,finish);
		dialog_map.get(DialogEnum.EXIT_GAME).setNegativeButton(cancelText, cancel);

		dialogTitle = DialogEnum.UPDATE_FORCE.getTitle();
		dialog_map.put(DialogEnum.UPDATE_FORCE,
				createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.UPDATE_FORCE).setPositiveButton(confrimText,force);
		// Confirm checks free space and then starts the download. Cancel finishes the activity
		// rather than returning to the game.
		dialog_map.get(DialogEnum.UPDATE_FORCE).setNegativeButton(cancelText, finish);

		dialogTitle = DialogEnum.UPDATE_FORCE_APK_EXIST.getTitle();
		dialog_map.put(DialogEnum.UPDATE_FORCE_APK_EXIST, createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.UPDATE_FORCE_APK_EXIST).setPositiveButton(confrimText, force);
		dialog_map.get(DialogEnum.UPDATE_FORCE_APK_EXIST).setNegativeButton(cancelText, finish);

		dialogTitle = DialogEnum.UPDATE_FAILD.getTitle();
		dialog_map.put(DialogEnum.UPDATE_FAILD, createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.UPDATE_FAILD).setPositiveButton(confrimText, finish);

		dialogTitle = DialogEnum.NOT_IN_NETWORK.getTitle();
		dialog_map.put(DialogEnum.NOT_IN_NETWORK, createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.NOT_IN_NETWORK).setPositiveButton(confrimText, finish);

		dialogTitle = DialogEnum.UPDATE.getTitle();
		dialog_map.put(DialogEnum.UPDATE, createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.UPDATE).setPositiveButton(confrimText, update);
		dialog_map.get(DialogEnum.UPDATE).setNegativeButton(cancelText, finish);

		dialogTitle = DialogEnum.ANDROID_SDK_LOW.getTitle();
		dialog_map.put(DialogEnum.ANDROID_SDK_LOW, createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.ANDROID_SDK_LOW).setPositiveButton(confrimText, finish);
		// Here the negative button does more than close the dialog: it resumes loading through
		// normalCopy. Confirm finishes the activity.
		dialog_map.get(DialogEnum.ANDROID_SDK_LOW).setNegativeButton(cancelText, continueGame);

		dialogTitle = DialogEnum.UPDATE_CONTINUE_CHECK.getTitle();
		dialog_map.put(DialogEnum.UPDATE_CONTINUE_CHECK, createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.UPDATE_CONTINUE_CHECK).setPositiveButton(confrimText, continueCheckUpdate);
		dialog_map.get(DialogEnum.UPDATE_CONTINUE_CHECK).setNegativeButton(cancelText, finish);

		dialogTitle = DialogEnum.SDK_INIT_FAIL.getTitle();
		dialog_map.put(DialogEnum.SDK_INIT_FAIL, createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.SDK_INIT_FAIL).setPositiveButton(confrimText, finish);

		dialogTitle = DialogEnum.PERMISSION.getTitle();
		dialog_map.put(DialogEnum.PERMISSION, createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.PERMISSION).setPositiveButton(confrimText, finish);

		// 跨版本更新失败

		dialogTitle = DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD.getTitle();
		dialog_map.put(DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD, createBuilder(dialogTitle));
		dialog_map.get(DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD).setPositiveButton(confrimText, finish);
	}

	private AlertDialog.Builder createBuilder(CharSequence dialogTitle) {
		// The builder keeps the Context passed here, so GameContext.CONTEXT must be set before
		// initDialog. setCancelable(false) blocks the back key and outside touches, leaving the
		// buttons as the only exit.
		final AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setCancelable(false);
		builder.setTitle(dialogTitle);
		return builder;
	}

	/**
	 * 显示对象类型的dialog
	 */

	public void show(DialogEnum type, CharSequence msg) {
		// Unknown types are ignored silently, and so is every type before initDialog has run.
		if (!dialog_map.containsKey(type)) {
			return;
		}
		final AlertDialog.Builder dialog = dialog_map.get(type);
		// An empty msg keeps whatever message this shared builder last received. For example,
		// show(UPDATE, "") after show(UPDATE, "a") shows "a" again.
		if (msg.length() > 0) {
			dialog.setMessage(msg);
		}
		dialog.show();
	}



	private class OnClickContinueCheckUpdate implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			// If the last failure was a file download, the whole update check is redone through
			// the loading view. Otherwise the handler is asked to start the update again.
			if (GameContext.UPDATE_TYPE
					.equals(UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE)) {
				GameContext.WELCOM_AND_LOADING_VIEW.checkUpdate();

			} else {
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_UPDATE);
			}
		}
	}

	private class OnClickCancel implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();

		}
	}

	/**
	 * Used by most dialogs. It closes the dialog and then finishes the activity held in
	 * GameContext.CONTEXT.
	 */
	private class OnClickFinish implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			GameContext.CONTEXT.finish();
		}
	}

	private class OnClickUpdateForce implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Checks free space at PATH_SDCARD_RES with AppUtil.haveEnoughFree and 500. On a
			// shortfall it shows NOT_ENOUGH_FREE, whose only button finishes the activity, and the
			// update message is never sent.
			if (!AppUtil.haveEnoughFree(GameContext.PATH_SDCARD_RES,
					500)) {
				DialogTipsManager.this.show(DialogEnum.NOT_ENOUGH_FREE,
						DialogEnum.NOT_ENOUGH_FREE.getMessage());
				return;
			}
			GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_UPDATE);
		}
	}

	/**
	 * Same as OnClickUpdateForce but without the free-space check.
	 */
	private class OnClickUpdate implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_UPDATE);
		}
	}

	private class OnClickContinueGame implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Carries on with the normal resource copy instead of updating.
			GameContext.WELCOM_AND_LOADING_VIEW.normalCopy();
		}
	}
	// 确定
	private final CharSequence confrimText = "确认";
	// 取消
	private final CharSequence cancelText = "取消";
}
