/*
 * Captures 160-sample, 16-bit mono PCM frames from the microphone at 8000 Hz, scores each frame's
 * loudness as a 0 to 1 level and encodes it with IlbcCodec into a 38-byte buffer. In the other
 * direction it decodes 38-byte frames, scales them by a volume and writes them to an AudioTrack.
 * initRecorder must run before readFrame, and startPlayer before playFrame. The stop methods
 * release the Android objects and null them, so a repeated stop returns early. The level, volume,
 * dB window and level history are static, so every instance shares them.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public final class GsmAudioStream {

	/**
	 * Sample rate in Hz; at 8000 Hz a 160-sample frame spans 20 ms.
	 */
	private int frequency = 8000;

	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static final String TAG = "VoxaCodec";

	/* Recording Variables */
	private AudioRecord recorder;
	private int frameCount;
	private int recordBufferSize;

	/* Encoded Frame (Tx) */
	private byte[] encodedFrame;
	private short[] recordedPcm;
	private AudioFrame frame;

	/* Decoder Variables */
	private short[] decodedPcm;
	/* Player Variables */
	private AudioTrack player;
	private int playerBufferSize;
	private int writeCount;

	/**
	 * Shared by all instances: lastLevel holds the newest computeLevel result and volume the
	 * playback gain used in playFrame.
	 */
	private static double lastLevel = 0.0;
	private static double volume = 1.0;
	/**
	 * Adaptive dB window for level scaling: minDb drifts within 20 to 50, and maxDb only ever
	 * rises.
	 */
	private static double minDb = 50.0;
	private static double maxDb = 70.0;

	/**
	 * Ring of the last five frame levels in dB; slots not yet written stay 0 and pull the average
	 * down during the first frames.
	 */
	private static double[] levelHistory = new double[5];
	private static int historyIndex = 0;

	/**
	 * Maps a frame's loudness to 0 to 1: it takes the RMS, converts it to dB as 20*log10, averages
	 * the last five frames and places that average within the adaptive minDb to maxDb window.
	 */
	private double computeLevel(short[] buffer) {

		// Audio Signal Level.
		double sum = 0;
		for (int i = 0; i < buffer.length; i++) {
			sum += buffer[i] * buffer[i];
		}
		double rms = Math.sqrt(sum / buffer.length);

		// An empty buffer gives 0/0 = NaN, so the level falls back to 0.
		if (Double.isNaN(rms) || Double.isInfinite(rms)) {
			new StringBuilder("Signal rms:").append(rms).append(" sqr:")
					.append(sum).append(" len:").append(buffer.length);
			return 0;
		}
		double rmsdB = 20.0 * Math.log10(rms);
		// All-zero samples give an rms of 0, and log10(0) is -Infinity, which is also reported as
		// level 0.
		if (Double.isNaN(rmsdB) || Double.isInfinite(rmsdB)) {
			new StringBuilder("Signal rmdB:").append(rmsdB).append(" sqr:")
					.append(sum).append(" len:").append(buffer.length);
			return 0;
		}
		// The index is incremented before the modulo, so the first frame lands in slot 1, not slot
		// 0.
		int index = ++(historyIndex);
		index = index % 5;
		levelHistory[index] = rmsdB;
		double rmsdbAvg = 0;
		for (int i = 0; i < 5; i++) {
			rmsdbAvg += levelHistory[i];
		}
		rmsdbAvg = rmsdbAvg / 5.0;
		// After ten frames the window adapts: a quieter average lowers minDb and a louder one
		// raises maxDb. minDb then creeps up 0.15 dB per frame, clamped to 20 to 50, so the floor
		// recovers after quiet passages.
		if (frameCount > 10) {
			if (rmsdbAvg < minDb) {
				minDb = rmsdbAvg;
			}
			if (rmsdbAvg > maxDb) {
				maxDb = rmsdbAvg;
			}
			minDb += 0.15;
			minDb = Math.max(20.0, Math.min(50.0, minDb));
		}
		
		// Example: an average of 60 dB in a 50 to 70 window gives (60-50)/(70-50) = 0.5. Results
		// outside 0 to 1 are clamped below.
		double scaled = normalize(rmsdbAvg, minDb, maxDb, 0.0, 1.0);
		if (scaled > 1.0) {
			scaled = 1.0;
		}
		if (scaled < 0) {
			scaled = 0;
		}
		if (frameCount % 10 == 0) {
			new StringBuilder("\tRMS:").append(rmsdB).append("\trmsAvg: ")
					.append(rmsdbAvg).append("\tMin:").append(minDb)
					.append("\tMax:").append(maxDb).append("\tScaled:")
					.append(scaled);
		}
		return scaled;

	}

	/**
	 * Always touches exactly the first 160 samples, so the buffer must hold at least 160. Example:
	 * 20000 at volume 2.0 gives 40000, which is clipped to 32767.
	 */
	void scaleSamples(short[] buffer, float volume) {
		for (int i = 0; i < 160; i++) {
			// Products beyond the short range are clipped to it.
			buffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffer[i] * volume));
		}
	}

	public void initRecorder() {

		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		int minBufferSize = AudioRecord.getMinBufferSize(frequency,
				AudioFormat.CHANNEL_IN_MONO, audioFormat);

		// The record buffer is twenty times the platform minimum, in bytes.
		recordBufferSize = minBufferSize * 20;

		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				AudioFormat.CHANNEL_IN_MONO, audioFormat,
				recordBufferSize);
		recorder.startRecording();
		frameCount = 0;
		new StringBuilder("Voxa Recording Min Buffer in Bytes:=")
				.append(minBufferSize).append(" Our Buffer:")
				.append(recordBufferSize);
	}

	public synchronized AudioFrame readFrame() {

		// Blocks until up to 160 samples arrive; frameCount counts every attempt, including short
		// reads.
		int read = recorder.read(recordedPcm, 0, recordedPcm.length);
		frameCount++;

		// On a short read the frame is returned unchanged, still holding the previous frame's pcm
		// and encoded data.
		if (read < 160) {
			return frame;
		}
		// frame.pcm and frame.encoded point at the reused member arrays, so the next readFrame
		// overwrites what a caller may still hold.
		frame.pcm = recordedPcm;
		lastLevel = computeLevel(recordedPcm);

		IlbcCodec.encode(recordedPcm, 0, encodedFrame, 160);
		frame.encoded = encodedFrame;
		return frame;
	}

	public static double getLastLevel() {
		return lastLevel;
	}

	public static void setVolume(double value) {
		volume = value;
	}

	public void stopRecorder() {
		new StringBuilder("GSM Audio recorder Stopped Frames Recorded = ")
				.append(frameCount);
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (Exception e) {
			new StringBuilder(
					"Exception while closing stoping recorder ")
					.append(e.getMessage());
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	public void stopPlayer() {

		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (Exception e) {
			new StringBuilder("Exception while stopping player...")
					.append(e.getMessage());
		} finally {
			player.release();
			player = null;
		}
	}

	public void startPlayer() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		int minBufferSize = AudioTrack.getMinBufferSize(frequency,
				AudioFormat.CHANNEL_OUT_MONO, audioFormat);

		// Fixed 8000-byte track buffer (4000 samples, or 0.5 s), whatever minimum the platform
		// reports.
		playerBufferSize = 8000;

		player = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
				AudioFormat.CHANNEL_OUT_MONO, audioFormat,
				playerBufferSize, AudioTrack.MODE_STREAM);
		player.play();

		new StringBuilder("Speex Player Started MinBuf in Bytes = ")
				.append(minBufferSize).append(" Ours:")
				.append(playerBufferSize);
	}

	public GsmAudioStream() {
		recorder = null;

		recordedPcm = new short[160];
		decodedPcm = new short[160];

		encodedFrame = new byte[38];
		frame = new AudioFrame();
	}

	public synchronized void playFrame(byte[] encodedFrame) {
		// Only 38-byte frames are decoded; any other length is dropped without playing anything.
		if (encodedFrame.length != 38) {
			new StringBuilder("Input Speex Frame Incorrect Len:")
					.append(encodedFrame.length);
			return;
		}
		try {
			IlbcCodec.decode(encodedFrame,
					decodedPcm, 38);
			// The gain comes from the static volume, so setVolume affects playback in every
			// instance.
			scaleSamples(decodedPcm, (float) volume);

			writeCount++;
			player.write(decodedPcm, 0, decodedPcm.length);

		} catch (Exception e) {
			new StringBuilder("Exception while decoding:  ")
					.append(e.getMessage());
		}
	}

	private double normalize(double value, double valueMin, double valueMax,
			double rangeMin, double rangeMax) {
		double normalized = (((value - valueMin) / (valueMax - valueMin)) * (rangeMax - rangeMin));
		normalized += rangeMin;
		return normalized;
	}
}
