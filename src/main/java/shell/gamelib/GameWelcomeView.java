/*
 * Drives the startup screen. It shows a logo, checks the Android version and, after a delay,
 * decides whether bundled assets must be copied to the SD resource path. It then alternates two
 * loading images and runs the media and update checks, which either start the game, open a dialog
 * or start a download. setProgressShow picks one of five polling Runnables. Each one reads shared
 * state (GameContext.I_PROGRESS_VALUE, native download sizes, GameContext.GAME_STATUS) and
 * re-posts itself on GameContext.HANDLER while its phase is still ongoing. The static flags are
 * shared with code outside this class.
 */
package shell.gamelib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import shell.jni.UpdateJava2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.support.Param;
import shell.support.ResourceUtil;
import shell.support.UpdateRelatedEnum;

public class GameWelcomeView extends ImageView {

    /**
     * Set by checkCopyRes and read by normalCopy and logoInTask; while true, logoInTask skips the
     * media and update checks, which then run only once the copy has finished.
     */
    public static boolean NEED_COPY_RES = false;
    /**
     * Read here only by DrawUpdateProgress: when true, the validation branch is skipped, so
     * polling continues for as long as the UPDATE status lasts.
     */
    public static boolean UPDATE_CODE = false;

    /**
     * Type codes for setProgressShow; a value outside these matches no case and only makes the bar
     * visible and sets its tip text.
     */
    public static final int PROGRESS_COPY = 1;//copy
    public static final int PROGRESS_UPDATE = 2;// download update
    public static final int PROGRESS_INITGAME = 3;//init
    public static final int PROGRESS_CLEAN = 4;// clean
    public static final int PROGRESS_CHECK_UPDATE = 5;

    public static final int PROGRESS_DOWNLOAD_MEDIA = 6; // download media

    private DrawUpdateProgress drawUpdateProgress;
    private DrawCopyProgress drawCopyProgress;
    private DrawInitProgress drawInitProgress;
    private DrawCleanProgress drawCleanProgress;
    private DrawDownloadMediaProgress drawDownloadMediaProgress;

    private GameProgressBar gameProgressBar;
    /**
     * Asset byte total from needCopyMaxSize, used as the denominator of the copy and clean
     * percentages; set in normalCopy and again for PROGRESS_CLEAN.
     */
    private long TOTAL_SIZE;
    /**
     * Makes sure the logo bitmap is decoded and set only on the first focus gain, not on every
     * return to the window.
     */
    private boolean logoShown;


    public GameWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Publishes this view through a static so other code can reach it; DrawInitProgress clears
        // it once loading reaches 100%.
        GameContext.WELCOM_AND_LOADING_VIEW = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus
                && !logoShown) {
            setImageBitmap(ResourceUtil.readBitMap(getContext(), getResources(), ResourceUtil.getDrawableId(getContext(), "logo"), GameContext.WIDTH, GameContext.HEIGHT));
            logoShown = true;
        }
    }

    /**
     * Must run after the layout holding "progressBar" is set on GameContext.CONTEXT, because every
     * progress Runnable dereferences gameProgressBar.
     */
    public void normalprocess(){

        gameProgressBar = (GameProgressBar) GameContext.CONTEXT.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "progressBar"));
        gameProgressBar.initText();
        // The "minSdkVersion" text is parsed as an int; on a lower SDK, a dialog is shown and
        // startup stops here, so no copy or update check ever runs.
        if (Build.VERSION.SDK_INT < Integer.parseInt(AppUtil.getTextString("minSdkVersion"))) {
            DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.ANDROID_SDK_LOW,
                    DialogTipsManager.DialogEnum.ANDROID_SDK_LOW.getMessage());
            return;
        }
        // normalCopy runs 2000 ms later, on GameContext.HANDLER.
        GameContext.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
              normalCopy();
            }
        }, 2000);
    }

    /**
     * Either starts the asset copy (after a free-space check) or leaves NEED_COPY_RES false; in
     * both cases it then starts the image slideshow and logoInTask.
     */
    public void normalCopy() {
        checkCopyRes();
        if (NEED_COPY_RES) {
            // The threshold is in whatever unit AppUtil.haveEnoughFree uses: 500 for a fully-media
            // build, 1000 otherwise; when space is short, only the dialog is sent and nothing else
            // is scheduled.
            int freeNeeded = GameContext.isFullyMedia() ? 500 : 1000;
            if (!AppUtil.haveEnoughFree(AppUtil.getSDCardPath(getContext()), freeNeeded)) {
                GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG,
                        GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.NOT_ENOUGH_FREE);
                return;
            }
            // Computed before the copy message is sent, so DrawCopyProgress has its denominator
            // from the first tick.
            TOTAL_SIZE = needCopyMaxSize();
            GameContext.GAME_STATUS = GameManager.GameStatus.COPY;
            // Old resources are cleared and the stored forced-APK MD5 is emptied; with an empty
            // MD5, checkUpdate cannot take its direct-install branch until a new value is stored.
            AppUtil.clearResFile(GameContext.CONTEXT, GameContext.PATH_SDCARD_RES);
            GameContext.SHELL_SP.edit().putString(GameContext.KEY_SP_FORCE_MD5, "").commit();
            GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_COPY);
        }
        // Posted whether or not a copy started; logoInTask itself returns at once while
        // NEED_COPY_RES is true.
        GameContext.HANDLER.post(fadeInTask);
        GameContext.HANDLER.postDelayed(logoInTask,100);
    }

    /**
     * Returns true only when a media download was started. It returns false when the native check
     * accepts the installed packs against the two stored MD5s, or when the temp download validates
     * and copyMediaPak returns 0. A failed validation or a non-zero copy result falls through to
     * the download.
     */
    public boolean checkDownloadMedia() {
        String media1Md5 = GameContext.SHELL_SP.getString(GameContext.KEY_SP_MEDIA1_MD5, "");
        String media2Md5 = GameContext.SHELL_SP.getString(GameContext.KEY_SP_MEDIA2_MD5, "");
        if (UpdateJava2C.checkPakBag(GameContext.PATH_SDCARD_RES, media1Md5, media2Md5)) {
            return false;
        }
        String oldPath = GameContext.PATH_SDCARD_RES;
        String newPath = GameContext.PATH_SDCARD_RES_TEMP;
        if (UpdateJava2C.validationMedia(2, newPath, oldPath)) {
            int result = UpdateJava2C.copyMediaPak(newPath, oldPath);
            if (result == 0) {
                return false;
            }
        }
        // The status is set before the message so DrawDownloadMediaProgress keeps polling while
        // DOWNLOAD_MEDIA is ongoing.
        GameContext.GAME_STATUS = GameManager.GameStatus.DOWNLOAD_MEDIA;
        GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DOWNLOAD_MEDIA);
        return true;
    }

    /**
     * Each failing check ends in a dialog message and returns. If neither the resource version nor
     * the code version needs an update, goGameTask is posted; otherwise the status becomes UPDATE
     * and an update dialog carrying the download size is sent.
     */
    public void checkUpdate() {
        if (!AppUtil.networkConnected(getContext())) {
            GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
            return;
        }
        UpdateJava2C.setPlatForm(GameContext.CHANNEL_BI_KEY);
        GameContext.UPDATE_TYPE = UpdateRelatedEnum.getType(UpdateJava2C.checkVersion(GameContext.PATH_SDCARD_RES, AppUtil.getPackageName(getContext())));
        if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.RESULT_FAILURE)) {
            GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.UPDATE_FAILD);
            return;
        }

        if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE)) {
            GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.UPDATE_CONTINUE_CHECK);
            return;
        }

        // The code version is checked only when there is no resource update; a resource update
        // takes precedence.
        if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_NONE)) {
            GameContext.UPDATE_TYPE = UpdateRelatedEnum.getType(UpdateJava2C.checkCodeVersion());
            if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_NONE)) {
                GameContext.HANDLER.post(GameManager.getInstance().goGameTask);
                return;
            }
        }

        // Set before any dialog, so progress Runnables that test onGoing(UPDATE) keep running once
        // the download starts.
        GameContext.GAME_STATUS = GameManager.GameStatus.UPDATE;
        String updateFileSize = UpdateJava2C.getUpdateFileSize(GameContext.UPDATE_TYPE.typeCode);
        // A forced package update has four cases. A non-empty stored MD5 that matches the existing
        // APK installs it directly. An existing APK without a match gives the APK-exists dialog.
        // No APK and less than 400 free gives the low-space dialog. Otherwise the forced update
        // dialog is shown.
        if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_PACKAGE)) {
            File file = new File(GameContext.PATH_SDCARD_RES + GameContext.S_FORCEAPK_NAME);
            String forceMd5 = GameContext.SHELL_SP.getString(GameContext.KEY_SP_FORCE_MD5, "");
            if (!forceMd5.isEmpty()
                    && file.exists()
                    && forceMd5.equalsIgnoreCase(fileMd5(file))) {
                String forceApkPath = GameContext.PATH_SDCARD_RES + GameContext.S_FORCEAPK_NAME;
                AppUtil.installApk(GameContext.CONTEXT, forceApkPath);
                return;
            } else if (file.exists()) {
                GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG,
                        GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.UPDATE_FORCE_APK_EXIST);
                return;

            } else if (!AppUtil.haveEnoughFree(GameContext.PATH_SDCARD_RES, 400)) {
                GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG,
                        GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.NOT_ENOUGH_FREE);
                return;
            }
            GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG,
                    GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.UPDATE_FORCE,
                    GameContext.KEY_PARAM_DIALOG_UPDATE_SIZE, updateFileSize);
        } else {
            GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG,
                    GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.UPDATE,
                    GameContext.KEY_PARAM_DIALOG_UPDATE_SIZE, updateFileSize);
        }
    }

    /**
     * A copy is needed when the stored version code differs from the APK's (the default 0 on a
     * first run differs from any non-zero code) or when version.xml is missing on the SD path.
     */
    public void checkCopyRes() {
        int versionCode = GameContext.SHELL_SP.getInt(GameContext.KEY_SP_VERSION_NUM, 0);
        String versionPath = GameContext.PATH_SDCARD_RES + "version.xml";
        File file = new File(versionPath);
        NEED_COPY_RES = versionCode != AppUtil.getVersionCode(getContext()) || !file.exists();

        if (GameContext.isCdnMedia()) {
            String sdBaseVersion = UpdateJava2C.getBaseVersion(GameContext.PATH_SDCARD_RES);
            if (sdBaseVersion.length() > 3) {
                sdBaseVersion = sdBaseVersion.substring(0, sdBaseVersion.length() - 2);
            }
            String apkBaseVersion = AppUtil.getVersionName(getContext());
            // On a base-version mismatch, the temp download directory is deleted and a media-scan
            // broadcast is sent for its path.
            if (!sdBaseVersion.equals(apkBaseVersion)) {
                File downloadFile = new File(GameContext.PATH_SDCARD_RES_TEMP);
                AppUtil.delete(downloadFile);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(downloadFile));
                getContext().sendBroadcast(intent);
            }

        }
    }
    /**
     * Sums available() of every file in the copy_code asset directory (top level only) and in
     * copy_res. Entries in copy_res containing a dot are read as files; other entries are listed
     * and their direct children are summed, with deeper levels not counted. An IOException stops
     * the walk and returns the partial sum.
     */
    private long needCopyMaxSize() {
        long maxSize = 0;
        try {
            String dir = AppUtil.getTextString("copy_res");
            String realDir = AppUtil.getTextString("copy_code");
            String[] list = getResources().getAssets().list(dir);
            String[] listLoad = getResources().getAssets().list(realDir);
            for (String s : listLoad) {
                InputStream open = getResources().getAssets().open(realDir + "/" + s);
                maxSize += open.available();
                open.close();
            }

            for (String s : list) {
                if (s.contains(".")) {
                    InputStream open = getResources().getAssets().open(dir + "/" + s);
                    maxSize += open.available();
                    open.close();
                } else {
                    String[] children = getResources().getAssets().list(dir + "/" + s);
                    for (String string : children) {
                        InputStream open = getResources().getAssets().open(dir + "/" + s + "/" + string);
                        maxSize += open.available();
                        open.close();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return maxSize;
    }

    /**
     * Returns a 32-character lowercase hex MD5, or "" on any exception. checkUpdate compares the
     * result with equalsIgnoreCase against a stored value it first requires to be non-empty, so ""
     * never matches.
     */
    static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // The & 0xff stops negative bytes from sign-extending, and %02x pads small values,
                // e.g. 0x0a becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    /**
     * The objects are key/value pairs read through Param; the tip text is set for every type. Each
     * Runnable is created on first use and reused after that, so its fields (progress, finish,
     * sizeMax) carry over between calls.
     */
    public void setProgressShow(int type, Object... objects) {
        Param param = new Param(objects);
        gameProgressBar.setAllVisibility(View.VISIBLE);
        gameProgressBar.setTextTip(param.getString(GameContext.KEY_PARAM_PROGRESS_TIP));
        switch (type) {
            // Only the tip stays visible: both the progress text and the bar itself are hidden.
            case PROGRESS_CHECK_UPDATE:
                gameProgressBar.setTextProgressTip("");
                gameProgressBar.getProgressTextView().setVisibility(View.GONE);
                gameProgressBar.setVisibility(View.GONE);
                break;
            case PROGRESS_COPY:
                if (drawCopyProgress == null) {
                    drawCopyProgress = new DrawCopyProgress();
                }
                gameProgressBar.setTextProgressTip("");
                GameContext.HANDLER.post(drawCopyProgress);
                break;
            case PROGRESS_UPDATE:
                if (drawUpdateProgress == null) {
                    drawUpdateProgress = new DrawUpdateProgress();
                }
                if (param.getBoolean(GameContext.KEY_PARAM_SHOW_VERSION)) {
                    String currentVersion = UpdateJava2C.getCurVersion(GameContext.PATH_SDCARD_RES);
                    String toVersion = UpdateJava2C.getUpVersion();
                    // The last two characters of each native version string are dropped before
                    // display, the same trimming checkCopyRes applies.
                    String currentVersionName = AppUtil.getTextString("progress_res_cur_version") + " " + currentVersion.substring(0, currentVersion.length() - 2);
                    String toVersionName = AppUtil.getTextString("progress_res_up_version") + " " + toVersion.substring(0, toVersion.length() - 2);
                    gameProgressBar.setTextResCurVersion(currentVersionName);
                    gameProgressBar.setTextResUpVersion(toVersionName);
                }

                // Resetting to 0 makes the Runnable adopt the new total on its first tick; no KB
                // text appears until the native side reports a non-zero size.
                drawUpdateProgress.sizeMax = 0;
                gameProgressBar.setMax(drawUpdateProgress.sizeMax);
                gameProgressBar.setTextProgressTip("");
                GameContext.HANDLER.post(drawUpdateProgress);
                break;
            case PROGRESS_INITGAME:
                gameProgressBar.setTextResCurVersion("");
                gameProgressBar.setTextResUpVersion("");
                gameProgressBar.setMax(100);
                if (drawInitProgress == null) {
                    drawInitProgress = new DrawInitProgress();
                }
                GameContext.HANDLER.post(drawInitProgress);
                break;
            case PROGRESS_CLEAN:
                // Recomputed because the clean phase uses the same percentage formula against the
                // asset total.
                TOTAL_SIZE = needCopyMaxSize();
                if (drawCleanProgress == null) {
                    drawCleanProgress = new DrawCleanProgress();
                }
                GameContext.HANDLER.post(drawCleanProgress);
                break;
            case PROGRESS_DOWNLOAD_MEDIA:
                if (drawDownloadMediaProgress == null) {
                    drawDownloadMediaProgress = new DrawDownloadMediaProgress();
                }
                GameContext.HANDLER.post(drawDownloadMediaProgress);
                break;
        }
    }


    /**
     * Polls every 25 ms while the UPDATE status lasts. On losing the network, it sends a dialog
     * and stops re-posting.
     */
    private class DrawUpdateProgress implements Runnable {

        public int sizeMax;

        public void run() {
            if (!AppUtil.networkConnected(getContext())) {
                GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
                return;
            }
            String tip = "";
            // Integer division gives whole KB, e.g. 1536000 bytes becomes 1500 KB.
            int cur_download_size = UpdateJava2C.getCurDownLoadSize() / 1024;
            int download_size = UpdateJava2C.getDownLoadSize() / 1024;
            if (sizeMax != download_size && download_size != 0) {
                sizeMax = download_size;
                gameProgressBar.setMax(sizeMax);
            }
            if (sizeMax > 0) {
                tip = cur_download_size + "KB/" + sizeMax + "KB";
                gameProgressBar.setProgress(cur_download_size);
            }
            gameProgressBar.setTextProgressTip(tip);
            // Once native validation is reported (and UPDATE_CODE is false), it shows the
            // validating text, fills the bar and stops re-posting.
            if (UpdateJava2C.getIsValidation() && !UPDATE_CODE) {
                gameProgressBar.setTextTip(AppUtil.getTextString("progress_res_validate"));
                gameProgressBar.setTextProgressTip("");
                gameProgressBar.setProgress(gameProgressBar.getMax());
            } else if (GameManager.onGoing(GameManager.GameStatus.UPDATE)) {
                GameContext.HANDLER.postDelayed(drawUpdateProgress, 25);
            }

        }
    }

    /**
     * Counts 0 to 100 at 50 ms per step, 1000 ms per step from 90 to 99, and 0 ms once PLAYING.
     * The PLAYING test comes after the 90–99 test, so it overrides the slow delay.
     */
    private class DrawInitProgress implements Runnable {
        public int progress = 0;
        public int DELAYED = 50;

        public void run() {
            // Runs on the tick that sees 100, before drawing 100%; progress then becomes 101, so
            // no further post is made.
            if (progress == 100) {
                GameManager.getInstance().removeWelcomLayout();
                GameContext.WELCOM_AND_LOADING_VIEW = null;
            }

            gameProgressBar.setProgress(progress);
            gameProgressBar.setTextProgressTip(progress + "%");
            progress++;

            if (progress >= 90 && progress < 100) {
                DELAYED = 1000;
            }

            if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
                DELAYED = 0;
            }

            if (progress <= 100) {
                GameContext.HANDLER.postDelayed(drawInitProgress, DELAYED);
            }
        }
    }


    /**
     * The percentage is I_PROGRESS_VALUE / TOTAL_SIZE * 100, capped at 100; e.g. 30 MB done of 120
     * MB gives 25. With TOTAL_SIZE 0, the double division gives NaN (cast to 0) or Infinity
     * (capped to 100).
     */
    private class DrawCopyProgress implements Runnable {
        private boolean finish;

        public void run() {
            int percent = (int) Math.min((long) GameContext.I_PROGRESS_VALUE * 1D / TOTAL_SIZE * 100, 100d);
            gameProgressBar.setProgress(percent);
            if (GameManager.onGoing(GameManager.GameStatus.COPY)) {
                if (!finish) {
                    GameContext.HANDLER.postDelayed(drawCopyProgress, 50);
                }
            }
            // finish is updated after the re-post check, so the tick that first reaches 100 still
            // posts once more; the next tick then stops. Polling also stops when the status leaves
            // COPY.
            finish = percent >= 100;
        }
    }

    /**
     * Uses the same formula as the copy Runnable, but also shows the percent text and keeps going
     * only while the status is UPDATE.
     */
    private class DrawCleanProgress implements Runnable {
        private boolean finish;

        public void run() {
            int percent = (int) Math.min((long) GameContext.I_PROGRESS_VALUE * 1D / TOTAL_SIZE * 100, 100d);
            gameProgressBar.setProgress(percent);
            gameProgressBar.setTextProgressTip(percent + "%");
            if (GameManager.onGoing(GameManager.GameStatus.UPDATE)) {
                if (!finish) {
                    GameContext.HANDLER.postDelayed(drawCleanProgress, 50);
                }
            }
            finish = percent >= 100;
        }
    }

    /**
     * Polls every 25 ms while DOWNLOAD_MEDIA lasts, with no finish flag. When the status reports
     * finished, it shows the validating text and a full bar in place of the KB figures.
     */
    private class DrawDownloadMediaProgress implements Runnable {

        public int sizeMax;

        public void run() {
            if (!AppUtil.networkConnected(getContext())) {
                GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
                return;
            }
            String tip = "";
            int cur_download_size = UpdateJava2C.getCurDownLoadSize() / 1024;
            int download_size = UpdateJava2C.getDownLoadSize() / 1024;
            if (sizeMax != download_size && download_size != 0) {
                sizeMax = download_size;
                gameProgressBar.setMax(sizeMax);
            }
            if (sizeMax > 0) {
                if (GameContext.GAME_STATUS.isFinish()) {
                    gameProgressBar.setTextTip(AppUtil.getTextString("progress_res_validate"));
                    gameProgressBar.setProgress(sizeMax);
                } else {
                    gameProgressBar.setProgress(cur_download_size);
                    tip = cur_download_size + "KB/" + sizeMax + "KB";
                }

            }
            gameProgressBar.setTextProgressTip(tip);

            if (GameManager.onGoing(GameManager.GameStatus.DOWNLOAD_MEDIA)) {
                GameContext.HANDLER.postDelayed(drawDownloadMediaProgress, 25);
            }
        }
    }

    /**
     * Both bitmaps are decoded once, while this view's fields are initialized. Images swap every 5
     * s; the swap happens before the PLAYING check, so the last image set stays on screen.
     */
    private Runnable fadeInTask = new Runnable() {
        Bitmap loading1 = ResourceUtil.readBitMap(getContext(), getResources(), ResourceUtil.getDrawableId(getContext(), "loading1"), GameContext.WIDTH, GameContext.HEIGHT);
        Bitmap loading2 = ResourceUtil.readBitMap(getContext(), getResources(), ResourceUtil.getDrawableId(getContext(), "loading2"), GameContext.WIDTH, GameContext.HEIGHT);
        Bitmap loadingNow = loading1;
        public void run() {
            setImageBitmap(loadingNow);
            loadingNow = (loadingNow == loading1) ? loading2 : loading1;
            if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
                return;
            }
            GameContext.HANDLER.postDelayed(fadeInTask, 5000);
        }
    };

    /**
     * Runs 100 ms after normalCopy; when no copy is needed, it drives the media and update checks.
     */
    private Runnable logoInTask = new Runnable() {
        public void run() {
            // A first-run copy goes on to the update check itself, when the copy is done (gameCopy).
            if (NEED_COPY_RES) {
                return;
            }

            // The checks run in a later handler message, after the check-update tip has been
            // applied by setProgressShow.
            GameContext.HANDLER.post(new Runnable() {
                public void run() {
                    GameWelcomeView.this.setProgressShow(PROGRESS_CHECK_UPDATE, GameContext.KEY_PARAM_PROGRESS_TIP, AppUtil.getTextString("progress_check_update"));
                    GameContext.HANDLER.post(new Runnable() {
                      public void run() {
                            // For CDN media, a started media download takes precedence;
                            // checkUpdate runs only when checkDownloadMedia returns false.
                            if (GameContext.isCdnMedia() && checkDownloadMedia()){
                                return;
                            }

                            checkUpdate();

                      }
                });
                }
         });
        }
    };

}
