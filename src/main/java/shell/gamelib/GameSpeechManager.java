/*
 * A singleton that records, uploads, downloads and plays voice messages through the voice SDK,
 * reporting each outcome to native code through Java2C on the GL thread. register must run first,
 * since it supplies the activity and the recorder that every other call uses. Recording runs
 * through startRecording, then stopRecording, then the upload callback, which hands the URL,
 * duration and caption to native code. Playback runs through playRecording, then the download
 * callback, then the playback-finished callback. Pending playbacks are counted in queue so that
 * background music resumes only when none are left.
 */
package shell.gamelib;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcMessagingEventHandler;
import com.zenviro.arcvoice.ArcRegion;
import com.zenviro.arcvoice.ArcVoice;
import com.zenviro.arcvoice.ArcVoiceEventHandler;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import shell.jni.Java2C;
import shell.support.AppUtil;

public class GameSpeechManager {

	/**
	 * 待播放录音队列
	 */
	public Queue<Integer> queue = new LinkedList<Integer>();

	protected static final String Tag = GameSpeechManager.class.getSimpleName();
	private static GameSpeechManager INSTANCE;

	private final String arc_app_id = "YOUR_ARC_APP_ID";
	private final String arc_app_credentials = "YOUR_ARC_APP_CREDENTIALS";
	private Activity context;
	private String audioUploadUrl;

	private ArcVoice.AudioRecorder audioRecord;

	/**
	 * Built once from PATH_SDCARD_RES when the instance is made. With /sdcard/pkg/ this is
	 * /sdcard/pkg/olo, the recording is /sdcard/pkg/recording.tmf and the PCM path is
	 * /sdcard/pkg/recording.pcm.
	 */
	private String audiolocalpath = String.format("%s%s", GameContext.PATH_SDCARD_RES, "olo");

	private String arc_audio_path = GameContext.PATH_SDCARD_RES + "recording" + ".tmf";

	private String pcmAudioFilePath = arc_audio_path.replace(".tmf",
			".pcm");

	private String audioText = "";
	/**
	 * Milliseconds between startRecording and stopRecording, sent to native code with the upload
	 * result.
	 */
	private int audioLength;
	private long record_time_start;

	private final int errorCode1 = 1;
	private final int errorCode2 = 2;
	private final int errorCode3 = 3;
	private final int errorCode4 = 4;
	private final int errorCode5 = 5;

	public static GameSpeechManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GameSpeechManager();
		}
		return INSTANCE;
	}

	public void register(Activity activity) {
		context = activity;
		// The clock modulo 100000 gives an id from 0 to 99999; a clock ending in 12345 gives
		// "12345", so ids can repeat across sessions.
		String userId = Long.toString(System.currentTimeMillis() % 100000);
		ArcVoice.getInstance().register(activity, arc_app_id, arc_app_credentials, ArcRegion.BEIJING,
				userId, eventHandler, audiolocalpath, arcMessagingEventHandler);

		// audioRecord stays null until this runs, so recording and playback calls need register
		// first.
		audioRecord = ArcVoice.getInstance().getAudioRecorder(audioRecorderHandler);
	}

	// --------------------------------录音错误处理-------------------------------------------------------------
	private void recordingError(final int errorCode, String message) {
		Log.e(Tag, message);
		// The message is logged on the calling thread, while the code reaches native code later on
		// the GL thread; callers pass 1 for recording or upload failures and 2 for playback or
		// download failures.
		GameManager.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Java2C.setRecordErrorCode(errorCode);
			}
		});
	}

	// ---------------------------开始录音-----------------------------
	public void startRecording() {
		record_time_start = System.currentTimeMillis();
		GameManager.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Java2C.pauseBackGroundMusic();
			}
		});

		// Both the .tmf path and the PCM path go to the recorder, but only the .tmf path is
		// uploaded in stopRecording.
		audioRecord.startRecordingAudio(arc_audio_path, pcmAudioFilePath);
	}

	// ----------------------------停止录音----------------------------------

	public void stopRecording() {
		GameManager.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Java2C.resumeBackGroundMusic();
			}
		});
		audioText = "";
		// Any playback is stopped before recording stops. The upload is asynchronous and its
		// result arrives in arcMessagingEventHandler.
		audioRecord.stopPlayingAudioRecording();
		audioRecord.stopRecordingAudio();
		ArcVoice.getInstance().uploadArcAudioFile(arc_audio_path);
		long record_time_end = System.currentTimeMillis();
		// A recording started at 1000 ms and stopped at 4500 ms gives 3500.
		audioLength = (int) (record_time_end - record_time_start);
	}

	// --------------------------------------播放录音--------------------------------------------------
	public void playRecording(String fileUrl) {
		GameManager.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Java2C.pauseBackGroundMusic();
				// One entry per playback request, added on the GL thread like the removals; entries
				// are removed on playback finish or download failure, and music resumes only once
				// the queue is empty.
				queue.add(1);
			}
		});
		// Every download goes to the same audiolocalpath, so a newer download replaces the file of
		// an earlier one.
		ArcVoice.getInstance().downloadArcAudioFile(fileUrl, audiolocalpath);
	}

	public void StopPlayRecordSound() {

		audioRecord.stopPlayingAudioRecording();
	}

	private ArcVoice.AudioRecorderHandler audioRecorderHandler = new ArcVoice.AudioRecorderHandler() {

		public void onAudioRecordingStartSuccess(String argAudioFilePath) {

		}

		public void onAudioRecordingFailed(String argAudioFilePath, ArcError argError) {
			String message = String.format("filePath:%s; argError:%s", argAudioFilePath,
					argError.name());

			recordingError(1, message);
		}

		public void onAudioPlaybackFinished(String argAudioFilePath, boolean argCompleted) {
			// Removes one pending entry and resumes music once none remain. With two entries
			// queued, the first finish leaves one and music stays paused; the second empties the
			// queue and music resumes. The native stop notice is sent either way.
			GameManager.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (!queue.isEmpty()) {
						queue.remove();
					}
					if (queue.isEmpty()) {
						Java2C.resumeBackGroundMusic();
					}
					Java2C.soundRecordingStop();
				}
			});

		}

		public void onAudioPlaybackFailed(String argAudioFilePath, ArcError argError) {
			String message = String.format("filePath:%s; argError:%s", argAudioFilePath,
					argError.name());
			recordingError(2, message);
		}
	};

	ArcMessagingEventHandler arcMessagingEventHandler = new ArcMessagingEventHandler() {
		@Override
		public void onAudioFileUploadSuccess(String argAudioFilePath, String argUrl) {
			pcmAudioFilePath = arc_audio_path.replace(".tmf", ".pcm");
			audioUploadUrl = argAudioFilePath;
			audioText = "點擊播放語音";
			GameManager.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// The fields are read when this runs on the GL thread, not when it is queued.
					Java2C.setRecordParam(audioUploadUrl, audioLength, audioText);
				}
			});
		}

		@Override
		public void onAudioFileUploadFailure(String argAudioFilePath, ArcError argError) {
			String message = String.format("filePath:%s; argError:%s", argAudioFilePath,
					argError.name());
			recordingError(1, message);

			Toast.makeText(context, AppUtil.getTextString("toast_record_upload_fial"), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAudioFileDownloadSuccess(String argAudioFilePath, String argUrl) {
			GameManager.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// Native code hears that the download is done and playback has started before
					// the SDK starts playing the downloaded file.
					Java2C.setRecordDownLoadState();
					Java2C.soundRecordingPlayStart();
				}
			});

			audioRecord.startPlayingAudioRecording(audiolocalpath);
		}

		@Override
		public void onAudioFileDownloadFailure(String argAudioFilePath, String argUrl,
				ArcError argError, Exception argException) {
			String message = argException.getMessage();
			recordingError(2, message);
			GameManager.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// Mirrors the playback-finished path: one entry is dropped, the download state
					// is reset, and music resumes only if the queue is then empty.
					if (!queue.isEmpty()) {
						queue.remove();
					}
					Java2C.setRecordDownLoadState();
					if (queue.isEmpty()) {
						Java2C.resumeBackGroundMusic();
					}
				}
			});
		}
	};
	/**
	 * Registration and call events are only logged.
	 */
	ArcVoiceEventHandler eventHandler = new ArcVoiceEventHandler() {
		@Override
		public void onRegister() {
			Log.i(Tag, "----------------- onRegister");
		}

		@Override
		public void onError(ArcError argError) {
			Log.i(Tag, "----------------- onError");
		}

		@Override
		public void onCallStatusUpdate(Map argCallParameters) {
			Log.i(Tag, "----------------- onCallStatusUpdate");
		}

		@Override
		public void onCallDisconnected() {
			Log.i(Tag, "----------------- onCallDisconnected");
		}

		@Override
		public void onCallConnected() {
			Log.i(Tag, "----------------- onCallConnected");
		}
	};
}
