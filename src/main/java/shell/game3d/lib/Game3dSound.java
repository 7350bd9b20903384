/*
 * Plays sound effects through a single static SoundPool keyed by file path. preloadEffect caches
 * the path-to-sound-id mapping, and doPlayEffect plays a sound and records each stream id under
 * its path; the stop, pause, resume and volume methods act on those recorded ids. When playEffect
 * meets a path that is not loaded, it queues a request object and waits on it. The load-complete
 * listener plays the matching request, stores its stream id and notifies the waiter. initData must
 * run before the load, play and stop methods, which dereference mSoundPool, and end releases the
 * pool and rebuilds it through initData.
 */
package shell.game3d.lib;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Game3dSound
{
    // ===========================================================
    // Constants
    // ===========================================================

    public static final int INVALID_SOUND_ID = -1;

    public static final int INVALID_STREAM_ID = -1;

    /** The max simultaneous streams. */
    public static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 10;

    /** The priority. */
    public static final int SOUND_PRIORITY = 1;

    /** The quality. */
    public static final int SOUND_QUALITY = 5;

    /** The playback rate. */
    public static final float SOUND_RATE = 1.0f;

    // ===========================================================
    // Fields
    // ===========================================================

    public static SoundPool mSoundPool;

    /**
     * Left and right volumes used by every new play; initData and end reset both to 0.5.
     */
    public static float mLeftVolume;

    public static float mRightVolume;

    /**
     * Stream id of the last play started by the load listener, or -1 after a failed load.
     */
    public static int mStreamIdSyn;

    /**
     * Path to every stream id played for it; the lists grow with each play until playEffect clears
     * the whole map.
     */
    public static final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();

    /**
     * Holds only sound ids that loaded or started loading successfully; failed ids are never
     * stored here.
     */
    public static final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();

    /**
     * Plays waiting for their load to finish; every access synchronises on the list itself.
     */
    public static final ArrayList<SoundInfoForLoadedCompleted> mEffecToPlayWhenLoadedArray = new ArrayList<SoundInfoForLoadedCompleted>();

    public static long lastPauseTime;

    public static void initData()
    {

        // Creates a pool of up to 10 simultaneous streams on the music audio stream.
        mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        mSoundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public static int preloadEffect(final String pPath)
    {
        // check if sound is already preloaded
        Integer soundID = mPathSoundIDMap.get(pPath);

        // A path is loaded only once; later calls return the cached id, even while that load is
        // still in progress.
        if (soundID == null)
        {
            // if not preloaded yet, load it
            soundID = Game3dSound.createSoundIDFromAsset(pPath);

            // only store a valid soundPoolId
            if (soundID != INVALID_SOUND_ID)
                mPathSoundIDMap.put(pPath, soundID);
        }
        // Returns -1 when the load failed; that result is not cached, so the next call tries
        // again.
        return soundID;
    }

    public static void unloadEffect(final String pPath)
    {
        // stop all streams of that sound
        final ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
        // Stops every recorded stream of the path before its sound is unloaded.
        if (streamIDs != null)
        {
            for (final Integer streamID : streamIDs)
                mSoundPool.stop(streamID);
        }
        // remove all streamIDs for that sound path
        mPathStreamIDsMap.remove(pPath);

        // unload sound and remove it from preload
        final Integer soundID = mPathSoundIDMap.get(pPath);
        if (soundID != null)
            mSoundPool.unload(soundID);
        mPathSoundIDMap.remove(pPath);
    }

    /**
     * Plays a path and loads it on first use. For a path not yet loaded, the calling thread blocks
     * for up to LOAD_TIME_OUT ms (500) until onLoadComplete plays the sound and notifies. The
     * stream id then comes from this request's entry, and stays -1 when the load outlasts the
     * wait. Returns -1 when loading cannot start.
     */
    public static int playEffect(final String pPath, final boolean pLoop)
    {
        int streamID = INVALID_STREAM_ID;
        Integer soundID = mPathSoundIDMap.get(pPath);
        // The id is cached as soon as loading starts, so a second call that arrives during the
        // load plays right away without waiting.
        if (soundID != null)
        {
            streamID = Game3dSound.doPlayEffect(pPath, soundID, pLoop);
        }
        else
        {
            soundID = preloadEffect(pPath);
            if (soundID != INVALID_SOUND_ID)
            {
                // Queued before waiting, so the listener can match the finished load by sound id.
                final SoundInfoForLoadedCompleted info = new SoundInfoForLoadedCompleted(pPath, soundID, pLoop);
                synchronized (mEffecToPlayWhenLoadedArray)
                {
                    mEffecToPlayWhenLoadedArray.add(info);
                }
                // The listener sets streamID and notifies while holding this same lock, so the
                // notify cannot be lost between the check and the wait.
                synchronized (info)
                {
                    try
                    {
                        // A load completed before this point has set the stream id already.
                        if (info.streamID == INVALID_STREAM_ID)
                            info.wait(LOAD_TIME_OUT);
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Still -1 if the wait timed out or the load failed.
                    streamID = info.streamID;
                }
            }
            else
            {
                return INVALID_STREAM_ID;
            }
        }

        // 如果播放次数太多,清空信息,防止内存溢出.
        ArrayList<Integer> list = mPathStreamIDsMap.get(pPath);
        if (list != null)
        {
            // Once one path has more than 1000 recorded streams, every path's list is dropped, for
            // example at the 1001st play; streams dropped this way can no longer be reached by the
            // stop, resume or volume methods.
            if (list.size() > 1000)
            {
                mPathStreamIDsMap.clear();
            }
        }
        return streamID;
    }

    /**
     * Stops the stream, then removes its first recorded occurrence from the first path list that
     * contains it.
     */
    public static void stopEffect(final int pStreamID)
    {
        mSoundPool.stop(pStreamID);
        for (String key : mPathStreamIDsMap.keySet())
        {
            if (mPathStreamIDsMap.get(key).contains(pStreamID))
            {
                // The position is looked up first so that remove(int) deletes by index, not by
                // value.
                int index = mPathStreamIDsMap.get(key).indexOf(pStreamID);
                mPathStreamIDsMap.get(key).remove(index);
                break;
            }
        }
    }

    public static void pauseEffect(final int pStreamID)
    {
        mSoundPool.pause(pStreamID);
    }

    public static void resumeEffect(final int pStreamID)
    {
        mSoundPool.resume(pStreamID);
    }

    public static void pauseAllEffects()
    {
        // autoPause pauses every active stream in the pool, including ones not in the map.
        mSoundPool.autoPause();
    }

    public static void resumeAllEffects()
    {
        // Resumes only the recorded streams, one id at a time.
        if (!mPathStreamIDsMap.isEmpty())
        {
            for (Map.Entry<String, ArrayList<Integer>> entry : mPathStreamIDsMap.entrySet())
            {
                for (int streamId : entry.getValue())
                {
                    mSoundPool.resume(streamId);
                }
            }
        }
    }

    public static void stopAllEffects()
    {
        if (!mPathStreamIDsMap.isEmpty())
        {
            for (Map.Entry<String, ArrayList<Integer>> entry : mPathStreamIDsMap.entrySet())
            {
                for (int streamId : entry.getValue())
                {
                    mSoundPool.stop(streamId);
                }
            }
        }
        // Recorded ids are dropped after stopping, so later stops and resumes skip them.
        mPathStreamIDsMap.clear();
    }

    public static float getEffectsVolume()
    {
        // Averages the two channels; with both at 0.5 the result is 0.5.
        return (mLeftVolume + mRightVolume) / 2;
    }

    public static void setEffectsVolume(float pVolume)
    {
        // Clamps into 0 to 1; for example -0.2 becomes 0 and 1.4 becomes 1.
        if (pVolume < 0)
        {
            pVolume = 0.0f;
        }
        if (pVolume > 1.0f)
        {
            pVolume = 1.0f;
        }
        mLeftVolume = mRightVolume = pVolume;
        if (!mPathStreamIDsMap.isEmpty())
        {
            for (Map.Entry<String, ArrayList<Integer>> entry : mPathStreamIDsMap.entrySet())
            {
                for (int streamId : entry.getValue())
                {
                    // Updates streams that are already playing; new plays pick up the fields
                    // directly.
                    mSoundPool.setVolume(streamId, mLeftVolume, mRightVolume);
                }
            }
        }
    }

    public static void end()
    {
        // Releases the old pool and then clears every map, so no stale sound or stream id survives
        // into the pool that initData creates.
        mSoundPool.release();
        mPathStreamIDsMap.clear();
        mPathSoundIDMap.clear();
        // Pending requests are dropped without notification, so any caller waiting in playEffect
        // returns -1 after LOAD_TIME_OUT.
        mEffecToPlayWhenLoadedArray.clear();
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
        MAX = 0;
        initData();
    }

    public static int createSoundIDFromAsset(final String pPath)
    {
        int soundID = INVALID_SOUND_ID;

        try
        {
            // Loads from a file-system path at priority 0; an exception leaves the id at -1.
            soundID = mSoundPool.load(pPath, 0);
        }
        catch (final Exception e)
        {
        }
        // A zero id from load is treated as failure and reported as -1.
        if (soundID == 0)
            return INVALID_SOUND_ID;
        return soundID;
    }

    public static int doPlayEffect(final String pPath, final int pSoundID, final boolean pLoop)
    {

        // A loop value of -1 repeats the sound until stopped, and 0 plays it once; whatever id
        // play returns is recorded below.
        final int streamID = mSoundPool.play(pSoundID, mLeftVolume, mRightVolume, SOUND_PRIORITY, pLoop ? -1
                : 0, SOUND_RATE);

        // cache all streamIds used for one path
        ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
        if (streamIDs == null)
        {
            streamIDs = new ArrayList<Integer>();
            mPathStreamIDsMap.put(pPath, streamIDs);
        }

        streamIDs.add(streamID);
        return streamID;
    }

    /**
     * Carries one pending play from playEffect to the load listener and also serves as the monitor
     * they wait and notify on.
     */
    public static class SoundInfoForLoadedCompleted
    {
        public String path;

        public int soundID;

        public boolean isLoop;

        /**
         * Stays -1 until the listener plays the sound for this request.
         */
        public int streamID = INVALID_STREAM_ID;

        public SoundInfoForLoadedCompleted(final String path, final int soundAssetFileSystemCookieId,
                final boolean isLoop)
        {
            this.path = path;
            this.soundID = soundAssetFileSystemCookieId;
            this.isLoop = isLoop;
        }
    }

    public static class OnLoadCompletedListener
            implements SoundPool.OnLoadCompleteListener
    {

        public OnLoadCompletedListener()
        {
        }

        @Override
        public void onLoadComplete(final SoundPool soundPool, final int sampleID, final int status)
        {
            // Status 0 means the sample loaded.
            if (status == 0)
            {
                synchronized (mEffecToPlayWhenLoadedArray)
                {
                for (final SoundInfoForLoadedCompleted info : mEffecToPlayWhenLoadedArray)
                {
                    if (sampleID == info.soundID)
                    {
                        // Plays and records the stream under the request's path, as playEffect
                        // would have done.
                        mStreamIdSyn = Game3dSound.doPlayEffect(info.path, sampleID, info.isLoop);
                        // Removing while iterating is followed directly by break, so the iterator
                        // is never advanced after the change.
                        mEffecToPlayWhenLoadedArray.remove(info);
                        synchronized (info)
                        {
                            info.streamID = mStreamIdSyn;
                            info.notifyAll();
                        }
                        break;
                    }
                }
                }
            }
            else
            {
                // A failed load wakes nobody, so a waiting playEffect returns only after its
                // timeout. Its entry and cached sound id are dropped, so a later play loads again.
                mStreamIdSyn = INVALID_STREAM_ID;
                // Removes the first path whose cached value equals this sample id.
                mPathSoundIDMap.values().remove(sampleID);
                synchronized (mEffecToPlayWhenLoadedArray)
                {
                    for (final SoundInfoForLoadedCompleted info : mEffecToPlayWhenLoadedArray)
                    {
                        if (sampleID == info.soundID)
                        {
                            mEffecToPlayWhenLoadedArray.remove(info);
                            break;
                        }
                    }
                }
            }
        }
    }

    public static long UPTime;

    public static int MAX = 0;

    public static String temp = "mySound";

    public static boolean IS_Init = false;

    /**
     * Longest wait in milliseconds that playEffect spends on a loading sound.
     */
    public static int LOAD_TIME_OUT = 500;

    public static final ArrayList<String> TempName = new ArrayList<String>();

    public static final ArrayList<Long> TempTime = new ArrayList<Long>();

    public static final ArrayList<Long> deleteTime = new ArrayList<Long>();

    public static final ArrayList<String> deleteName = new ArrayList<String>();

    public static boolean isDelete = false;

}
