/*
 * Static entry points that native game code calls into Java. Each one reads or sets shared flags
 * in GameContext and AppUtil, forwards to a helper, or hands the work to GameContext.HANDLER
 * through post, postDelayed or sendMsg. Work on the activity, the SDK, the clipboard and system
 * services goes inside posted Runnables, so the calling thread only queues it. The two downloads
 * run on new threads and report completion through boolean flags that the IsDownLoad... methods
 * return for polling. The URL request stores its URL in a static field, posts one shared runnable,
 * and then sets m_BackResultSuf on the GL thread, which GetBackResultSuf reads.
 */
package shell.jni;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import shell.game3d.lib.Game3dEditBoxDialog;
import shell.game3d.lib.Game3dMusic;
import shell.game3d.lib.Game3dRenderer;
import shell.game3d.lib.Game3dSystemHelp;
import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.gamelib.GameUIHandler;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.thirdpart.LiveShow173;

public class C2Java
{

    /**
     * Starts false and becomes true only after SendUrlRunnable's native request returns. The write
     * happens on the GL thread.
     */
    public static boolean m_BackResultSuf = false;
    /**
     * Holds whatever SetBackResult stored last, and is null until the first call.
     */
    public static String m_BackResult;

    /**
     * Posted by PthreadDownMessage. It runs the native request on whichever thread executes it,
     * which here is the HANDLER's thread, and then queues the success flag.
     */
    public static class SendUrlRunnable implements java.lang.Runnable
    {
        /**
         * The field is static, so every instance shares one URL. PthreadDownMessage writes it just
         * before posting, and run reads it at execution time.
         */
        public static String url = "";

        @Override
        public void run()
        {
            /**
             * 在这里写网络请求,或者调用Native方法执行网络请求.
             */

            // 发送
            System.err.println("---------------------------" + url);
            // The success flag below is queued only after this native call returns.
            Java2C.JCPthreadDownMessage(url);

            // 设置返回成功
            GameManager.getInstance().runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    SetBackResultSuf(true);
                }
            });
        }
    }
    /**
     * Once this is true, PthreadDownMessage ignores further calls. No method in this class sets it
     * back to false.
     */
    public static boolean lockThread = false;
    /**
     * One shared instance. Posting it again runs it with whatever SendUrlRunnable.url holds at
     * that moment.
     */
    public static Runnable sendUrlRunnable = new SendUrlRunnable();

    public static void showMyEditTextDialog()
    {
        Game3dSystemHelp.showMyEditTextDialog();
    }

    /**
     * Returns false when AppUtil.unZipFolder throws. The exception is printed and swallowed, so
     * callers see the same false either way.
     */
    public static boolean unZipFolder(String zipPath, String outFolderPath)
    {
        boolean ret = false;
        try
        {
            ret = AppUtil.unZipFolder(zipPath, outFolderPath);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    public static void setMediaPakMD5(String media1Md5, String media2Md5)
    {
        // Two separate edits, each committed synchronously. If the second commit fails, the first
        // value is already stored.
        GameContext.SHELL_SP.edit().putString(GameContext.KEY_SP_MEDIA1_MD5, media1Md5).commit();
        GameContext.SHELL_SP.edit().putString(GameContext.KEY_SP_MEDIA2_MD5, media2Md5).commit();
    }

    public static void lordLog(String log)
    {
        Log.e("yttl", log);
    }

    public static void closeKeyboard()
    {
        // Closing the keyboard is posted, so it runs on the handler's thread and not on the
        // caller's.
        GameContext.HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                Game3dEditBoxDialog.closeKeyboardClient();
            }
        });
    }

    // 添加手机电量
    public static int getBatteryLevel()
    {
        // Returns the level cached in GameContext rather than asking the system again.
        return GameContext.BATTERY_LEVEL;
    }

    // 震动
    public static void gameVibration()
    {
        GameContext.HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The vibration lasts 500 milliseconds.
                Vibrator vibrator = (Vibrator) GameContext.CONTEXT.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        });
    }

    // 获取时长
    public static float getSoundDuration(String soundPath)
    {
        return Game3dMusic.GetSoundDuration(soundPath);
    }

    // 开始录音
    public static void startRecording()
    {
        GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_RECORD_START);
    }

    // 停止录音
    public static void stopRecording()
    {
        GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_RECORD_STOP);
    }

    // 播放录音
    public static void playRecording(String path)
    {
        // The path travels inside the message under KEY_PARAM_RECORDING_PATH.
        GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_PLAY_RECORD, GameContext.KEY_PARAM_RECORDING_PATH, path);
    }

    // 空实现
    public static void setRecordID(String pRecordID)
    {
    }

    public static void StopSound()
    {
        GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_PLAYRECORD_STOP);
    }

    /*
     * url 要打开的URL hold ： true 保留游戏在后台 false 销毁游戏
     */
    public static void goToUrl(String url, final boolean hold)
    {
        // A null or empty url falls back to a fixed default address.
        final String realUrl = url == null || url.isEmpty() ? "http://game.example/" : url;
        GameContext.HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent oIntent = new Intent();
                oIntent.setAction(Intent.ACTION_VIEW);
                oIntent.setData(Uri.parse(realUrl));
                GameContext.CONTEXT.startActivity(oIntent);
                // With hold true the activity stays alive behind the opened view. With hold false
                // it is finished right after the intent starts.
                if (hold)
                    return;
                GameContext.CONTEXT.finish();
            }
        });
    }

    public static void limitframe(int fps, float bright)
    {
        // Converts fps into a frame interval in nanoseconds, so fps 30 gives one thirtieth of
        // NANOSECONDSPERSECOND. With fps 0, 1.0/0 is Infinity, and the cast turns that into
        // Long.MAX_VALUE.
        Game3dRenderer.sAnimationInterval = (long) ((1.0 / fps) * Game3dRenderer.NANOSECONDSPERSECOND);
        AppUtil.setBrightness(GameContext.CONTEXT, bright);
    }

    public static float Getbright()
    {
        return AppUtil.getBrightness(GameContext.CONTEXT);
    }

    public static int getCPUTickCount()
    {
        // Truncates Game3dRenderer.INTERVAL to int. While GUARD_STATUS_ON_RESUME is set, 1000 is
        // returned instead.
        int ttick = (int) Game3dRenderer.INTERVAL;
        if (GameContext.GUARD_STATUS_ON_RESUME)
        {
            ttick = 1000;
        }
        return ttick;
    }

    /** update java2c */
    public static void getServerXml()
    {
        UpdateJava2C.getServerXml();
    }

    public static int selectServerCompareVersion()
    {
        return UpdateJava2C.selectServerCompareVersion();
    }

    public static void exitGame()
    {
        GameContext.CONTEXT.finish();
    }

    public static int getConnectedState()
    {
        ConnectivityManager mConnectivity = (ConnectivityManager) GameContext.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and the check below handles
        // that case.
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        if (info == null || !info.isConnected())
        {
            return 0; // 未连接
        }

        // Any connected type other than Wi-Fi, such as mobile data, falls through to 2.
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return 1; // wifi在线
        } else
        {
            return 2; // 运营商在线
        }
    }

    /*******************************************************************************/
    /** SDK接口 */
    public static void popupLogin()
    {
        // The checks run in order: a failed init shows a dialog, a pending init shows a toast, and
        // only a successful init posts the SDK login.
        if (GameContext.SDK_INIT_FAIL)
        {
            GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, GameContext.KEY_PARAM_DIALOG_TYPE, DialogTipsManager.DialogEnum.SDK_INIT_FAIL);
        } else if (!GameContext.SDK_INIT_SUCCESS)
        {
            GameContext.HANDLER.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(GameContext.CONTEXT, AppUtil.getTextString("toast_sdkinit_fial"), Toast.LENGTH_SHORT).show();
                }
            });
        } else
        {
            GameContext.HANDLER.post(new Runnable()
            {
                @Override
                public void run()
                {
                    GameContext.SDK.login(GameContext.CONTEXT);
                }
            });
        }
    }

    public static void backToLogin()
    {
        // Logout runs on the handler 100 ms after the call instead of right away.
        GameContext.HANDLER.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                GameContext.SDK.logout(GameContext.CONTEXT);
            }
        }, 100);
    }

    public static boolean IsLoginSuccess()
    {
        // These login flags are plain static fields in GameContext. The setters below only assign
        // them and notify nothing.
        return GameContext.USER_LOGIN;
    }

    public static boolean IsUsePopUpLogin()
    {
        return GameContext.GAME_LOGIN;
    }

    public static void SetLoginSuccess(boolean success)
    {
        GameContext.USER_LOGIN = success;
    }

    public static void SetUsePopUpLogin(boolean use)
    {
        GameContext.GAME_LOGIN = use;
    }

    public static void gamePay(final String produceId, final String produceName, final int money, final String roleId, final int serverId)
    {
        // The final arguments are captured unchanged and passed to SDK.pay on the handler's
        // thread.
        GameContext.HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                GameContext.SDK.pay(GameContext.CONTEXT, produceId, produceName, money, roleId, serverId);
            }
        });
    }

    public static String getAnnouncementContent()
    {
        return UpdateJava2C.getAnnouncementContent();
    }

    /**
     * 发送角色信息到登陆SDK
     * @param roleID
     *            角色ID
     * @param roleName
     *            角色名称
     * @param serverID
     *            服务器ID
     * @param serverName
     *            服务器名称
     * @param roleLevel
     *            角色等级
     * @param vipLevel
     *            VIP等级
     */
    public static void enterGameSucess(final String roleID, final String roleName, final String serverID, final String serverName, final int roleLevel, final int vipLevel)
    {
        GameContext.HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                GameContext.SDK.enterGameSucess(GameContext.CONTEXT, roleID, roleName, serverID, serverName, roleLevel, vipLevel);
            }
        });
    }
    public static boolean getIsSmall()
    {
        // Returns true when GameContext reports that the media is not fully present.
        return !GameContext.isFullyMedia();
    }

    public static void DownLoadHeroInfo()
    {
        // The flag is cleared before the worker thread starts, so a completion check made right
        // after this call sees false until the download ends. If GetRoleMsg throws, the flag stays
        // false.
        AppUtil.heroInfoFinish = false;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // heroInfoFinish turns true only after GetRoleMsg returns on this worker thread.
                Java2C.GetRoleMsg();
                AppUtil.heroInfoFinish = true;
            }
        }).start();
    }

    public static void DownLoadSeverList()
    {
        // The same timing applies as for the hero-info flag: the flag is cleared before the thread
        // starts, and stays false if the native call throws.
        AppUtil.serverListFinish = false;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The argument 2 is passed to UpdateJava2C.GetServerXml unchanged. The flag below
                // is set only after that call returns.
                UpdateJava2C.GetServerXml(2);
                AppUtil.serverListFinish = true;
            }
        }).start();
    }

    public static boolean IsDownLoadHeroInfoComplete()
    {
        return AppUtil.heroInfoFinish;
    }

    public static boolean IsDownLoadSeverListComplete()
    {
        return AppUtil.serverListFinish;
    }

    /**
     * Time of the last accepted PlayMovie call, in milliseconds since the epoch. Because it starts
     * at 0, the first call passes.
     */
    public static long MEDIA_START_TIME = 0;
    public static void PlayMovie(String moviePath)
    {
        long current = System.currentTimeMillis();
        // Calls within 2000 ms of the last accepted one call StopMovie instead of playing. For
        // example, if a call is accepted at 10,000, a call at 11,500 (difference 1,500) stops. A
        // call at 12,000 plays and moves the mark to 12,000. A rejected call does not update the
        // mark.
        if (current - MEDIA_START_TIME >= 2000)
        {
            MEDIA_START_TIME = current;
            GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_PLAYVIDEO, GameContext.KEY_PARAM_VIDEO_PATH, moviePath);
        } else
        {
            Java2C.StopMovie();
        }
    }

    public static boolean GetIsForceUpdate()
    {
        return UpdateJava2C.GetIsForceUpdate();
    }

    public static void copyToPasteBoard(final String content)
    {
        GameContext.HANDLER.post(new Runnable()
        {

            @Override
            public void run()
            {
                ClipboardManager clip = (ClipboardManager) GameContext.CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪切板管理器
                // The clip is stored as plain text under the label "game".
                clip.setPrimaryClip(ClipData.newPlainText("game", content)); // 设置内容到剪切版
            }
        });
    }

    /**
     * 提交角色信息到SDK
     * @param type
     *            提交类型
     * @param roleId
     *            角色ID
     * @param roleName
     *            角色名称
     * @param serverId
     *            服务器ID
     * @param serverName
     *            服务器名称
     * @param roleLevel
     *            角色等级
     * @param vipLevel
     *            VIP等级
     * @param unionName
     *            公会名称
     * @param balance
     *            余额
     */
    public static void submitUserInfo(final int type, final String roleId, final String roleName, final String serverId, final String serverName, final int roleLevel, final int vipLevel, final String unionName, final String balance)
    {
        // Every value is forwarded unchanged to SDK.submitUserInfo on the handler's thread.
        GameContext.HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                GameContext.SDK.submitUserInfo(GameContext.CONTEXT, type, roleId, roleName, serverId, serverName, roleLevel, vipLevel, unionName, balance);
            }
        });
    }

    public static void PthreadDownMessage(String pUrl)
    {
        // Only the first call posts. The url is stored before posting, so the runnable reads the
        // new value.
        if (!lockThread)
        {
            SendUrlRunnable.url = pUrl;
            GameContext.HANDLER.post(sendUrlRunnable);
            lockThread = true;
        }
    }

    public static void SetBackResult(String pBackResult)
    {
        m_BackResult = pBackResult;
    }

    public static String GetBackResult()
    {
        return m_BackResult;
    }

    public static boolean GetBackResultSuf()
    {
        return m_BackResultSuf;
    }

    public static void SetBackResultSuf(boolean pSuf)
    {
        m_BackResultSuf = pSuf;
    }

    /** 美女直播 java2c */
    public static void startBeautifulGirls(String deviceId, String roomType)
    {
        LiveShow173.execute(LiveShow173.Behavior.DO_START, deviceId, roomType);
    }

    public static void stopBeautifulGirls()
    {
        // ON_PLAYING is cleared before the stop behavior is executed.
        LiveShow173.ON_PLAYING = false;
        LiveShow173.execute(LiveShow173.Behavior.DO_STOP);
    }

    public static void sendBeautifulGirlsMsg(String msg)
    {
        LiveShow173.execute(LiveShow173.Behavior.SEND_MSG, msg);
    }

    /** 直播间送礼，参数按顺序传给直播模块 */
    public static void sendBeautifulGirlsGift(String roomName, String extraData, int giftId, String yunWeiPoint, String price, String nickname, String userHeadIconUrl)
    {
        // giftId is turned into its decimal string with string concatenation, so 7 becomes "7".
        // That makes every argument after the behavior a String.
        LiveShow173.execute(LiveShow173.Behavior.SEND_GIFT, roomName, extraData, giftId + "", yunWeiPoint, price, nickname, userHeadIconUrl);
    }

    public static void requestRoomList(String keyIndex, String roomType)
    {
        LiveShow173.execute(LiveShow173.Behavior.DO_REQUEST_ROOM_LIST, keyIndex, roomType);
    }

    public static void startBeautifulGirlsByRoomId(String roomId)
    {
        LiveShow173.execute(LiveShow173.Behavior.DO_START_BY_ROOMID, roomId);
    }

    public static void ShowKF(final int role, final int serverID, final String account)
    {
        // The customer-service view is opened on the handler's thread with the captured arguments.
        GameContext.HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                GameContext.SDK.ShowKF(GameContext.CONTEXT, role, serverID, account);
            }
        });

    }
}
