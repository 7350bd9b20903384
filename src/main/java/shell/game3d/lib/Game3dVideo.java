/*
 * Plays a video file full screen on a SurfaceView. playMedia pauses the background music and
 * attaches GameContext.VIDEO_VIEW above the content, and when the surface is created, playVideo
 * starts MediaPlayer on the file in the Sound folder. Playback ends when the player completes or
 * when the user lifts a finger after a one-second delay. Both paths call removeMedia to release
 * the player and detach the view, then queue Java2C.StopMovie on the GL thread.
 */
package shell.game3d.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.Java2C;

public class Game3dVideo extends SurfaceView implements
        SurfaceHolder.Callback
{

    private SurfaceHolder holder;

    /**
     * Created once in the constructor and released in removeMedia, and never recreated here.
     */
    private MediaPlayer mMediaPlayer;

    private String filename;

    public Game3dVideo(Context context, String video)
    {
        super(context);
        mMediaPlayer = new MediaPlayer();
        this.filename = video;
        holder = this.getHolder();// 取得holder
        holder.addCallback(this); // holder加入回调接口
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

        playVideo(filename);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    /**
     * Set 1000 ms after playback starts, so touches in the first second cannot end the video.
     */
    private boolean CAN_QUIT;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Masking strips the pointer index; only the final finger lifting gives ACTION_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
                // Once removeMedia has nulled VIDEO_VIEW, later taps skip the release and the
                // StopMovie call.
                if (GameContext.VIDEO_VIEW != null && CAN_QUIT)
                {
                    removeMedia();
                    // The native stop call runs on the GL thread, where the renderer makes its
                    // Java2C calls.
                    GameManager.getInstance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Java2C.StopMovie();
                        }
                    });

                }
                break;
        }
        // Consumes every touch, so nothing reaches the views underneath while the video is shown.
        return true;
    }

    private void playVideo(String fileName)
    {
        // The listener is attached before start, so completion is caught however short the file
        // is.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                removeMedia();
                GameManager.getInstance().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Java2C.StopMovie();
                    }
                });

            }
        });
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 播放媒体流类型
        mMediaPlayer.setDisplay(holder);// 设定显示的surface

        // The name is resolved under the Sound folder of PATH_SDCARD_RES.
        File f = new File(GameContext.PATH_SDCARD_RES + "Sound/" + fileName);
        try
        {
            mMediaPlayer.setDataSource(f.getAbsolutePath());
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mMediaPlayer.start();
        // Enables tap-to-quit one second after start, on the main-thread handler.
        GameContext.HANDLER.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                CAN_QUIT = true;
            }
        }, 1000);
    }

    public void playMedia()
    {
        Game3dMusic.pauseBackgroundMusic();

        /**
         * 这句代码表示将视频的显示层放置在原有的显示层之上，也就是俗称的"Z"轴
         */
        GameContext.VIDEO_VIEW.setZOrderOnTop(true);

        // 先删除之前的VideoView以免产生堆叠
        ViewGroup parent = (ViewGroup) GameContext.VIDEO_VIEW.getParent();
        // A view that still has a parent cannot be added again, so it is detached first.
        if (parent != null)
        {
            parent.removeView(GameContext.VIDEO_VIEW);
        }

        // Fills the whole content area; FILL_PARENT has the same value as MATCH_PARENT.
        GameContext.CONTEXT.addContentView(GameContext.VIDEO_VIEW, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    public void removeMedia()
    {
        // With the view already gone, only the player is stopped and released.
        if (GameContext.VIDEO_VIEW == null)
        {
            if (mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
            return;
        }

        mMediaPlayer.stop();
        mMediaPlayer.release();
        ViewGroup parent = (ViewGroup) GameContext.VIDEO_VIEW.getParent();
        parent.removeView(GameContext.VIDEO_VIEW);
        // Clearing the shared reference marks the video as finished for the touch handler and for
        // a later removeMedia call.
        GameContext.VIDEO_VIEW = null;
    }

}
