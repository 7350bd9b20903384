/*
 * Runs a full-duplex iLBC voice channel in which the recording loop also clocks playback. Each
 * read captures 160 samples, writes one queued incoming frame (or the zero-filled fill frame) to
 * the AudioTrack, echo-cancels the microphone frame against delayed references to what was played,
 * and encodes the result into 38 bytes. decodeIncoming decodes network frames into a 1000-slot
 * ring that readFrame drains, and primed holds playback back until more than 15 frames are queued.
 * A 500-slot ring of played-frame references, read five slots behind where it is written, feeds
 * the echo canceller. start must run before read and decodeIncoming.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import mobi.normerio.lib.phone.PhoneProfile;

/**
 * iLBC audio channel.
 * 1. Records and echo-cancels outgoing audio and encodes it into iLBC frames.
 * 2. Decodes incoming iLBC frames and plays them through an AudioTrack.
 */
public final class IlbcAudioStream extends AudioChannel {
	/**
	 * Holds a reference to one played frame's samples, not a copy, as an entry of the
	 * echo-reference ring.
	 */
	final class EchoReference {
		short[] samples;

		private EchoReference() {
		}
	}

	/* Encoding Specifications */
	private int frequency = 8000;

	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static final String TAG = "STFDCodec";

	/* Codec Specifics */
	private EchoCancel echoCanceller;

	/* Recording Variables */
	private AudioRecord recorder;
	private int frameCount;
	private int recordBufferSize;
	private int minRecordBuffer;
	private short[] recordedPcm;

	/* Encoded Frame (Tx) */
	private byte[] encodedFrame;
	/* Echo-cancelled outgoing samples */
	private short[] echoCancelledPcm;
	/* Player Variables */
	private AudioTrack player;
	private int playerBufferSize;
	private int writeCount;
	/* General Utility Members */
	private volatile boolean playing;
	/**
	 * Number of decoded frames waiting in incomingFrames; decodeIncoming and readFrame both change
	 * it, under the incomingFrames lock.
	 */
	private volatile int pendingFrames;
	/**
	 * Milliseconds from startRecording to the first completed read, measured once per recorder.
	 */
	private long latency;
	// Received, Decoded but unplayed frames pending playback. Kept in the buffer.
	/* Circular Queues/Indices/Pointers for Buffers */
	private FrameSlot incomingFrames[];
	/**
	 * Consumer index into incomingFrames, advanced by readFrame; decodeIndex is the producer
	 * index, advanced by decodeIncoming.
	 */
	private int readIndex;
	private int decodeIndex;
	private short playbackBuffer[];
	private short silenceBuffer[];

	/**
	 * 500 slots (200*5/2); after startPlayback, writeIndex runs five slots ahead of playIndex.
	 */
	private EchoReference echoReferences[];
	private int writeIndex = 0;
	private int playIndex = 0;
	/**
	 * Becomes true once more than 15 frames are queued and is cleared when the queue empties, so
	 * playback waits for that cushion to rebuild.
	 */
	private volatile boolean primed = false;

	/**
	 * Delay value passed to the canceller on every frame, set in startPlayback.
	 */
	private short echoDelay = 0;

	public IlbcAudioStream() {
		incomingFrames = new FrameSlot[1000];
		echoReferences = new EchoReference[200 * 5 / 2];
		recordedPcm = new short[160];
		encodedFrame = new byte[38];

		echoCancelledPcm = new short[160];
		playing = false;
		pendingFrames = 0;
		playIndex = 0;
		writeIndex = 0;
		primed = false;
		latency = 0;

		echoDelay = 0;

		recorder = null;
		ilbcCodec = new IlbcCodec();
		echoCanceller = new EchoCancel();
		playbackBuffer = new short[160];
		silenceBuffer = new short[160];
	}

	/**
	 * Slots are allocated only once and afterwards just marked stale, so their sample arrays are
	 * reused across restarts. Newly created echo references point at the zero-filled
	 * playbackBuffer.
	 */
	void resetBuffers() {
		for (int i = 0; i < 1000; i++) {
			if (incomingFrames[i] == null) {
				incomingFrames[i] = new FrameSlot();
			} else {
				incomingFrames[i].isNew = false;
			}
		}
		for (int i = 0; i < 200 * 5 / 2; i++) {
			if (echoReferences[i] == null) {
				echoReferences[i] = new EchoReference();
				echoReferences[i].samples = playbackBuffer;
			}

		}
		for (int i = 0; i < silenceBuffer.length; i++) {
			silenceBuffer[i] = Short.MAX_VALUE;// 0x7FFF;
		}

	}

	@Override
	public synchronized void setSpeakerMode(boolean enabled) {
		echoCanceller.setSpeakerMode(enabled);
		// Switching mode while playing restarts playback, which sleeps 750 ms and discards any
		// queued incoming frames.
		if (playing) {
			startPlayback();
		}

	}

	private void openEchoCanceller() {
		String architecture = System.getProperty("os.arch");

		// Picks one of three argument sets for the canceller, first from the phone profile and
		// then from the CPU architecture. armv5 and armv6 get a third argument of 0; every other
		// architecture, including an unknown one, gets 1.
		if (PhoneProfile.needsLongEchoDelay()) {

			echoCanceller.open(0, 0, 1);
		}
		else if(PhoneProfile.usesAlternateEchoCanceller())
		{
			echoCanceller.open(1, 0, 1);
		}
		else {
			if (architecture != null) {
				architecture = architecture.toLowerCase();
				if (architecture.contains("armv6")
						|| architecture.contains("armv5")) {
					echoCanceller.open(0, 0, 0);
				} else {
					echoCanceller.open(0, 0, 1);
				}

			} else {
				echoCanceller.open(0, 0, 1);
			}
		}

	}

	@Override
	public synchronized void start() {
		// The buffers must exist before the player starts, because startPlayback works through
		// both rings; recording itself only starts on the first read.
		resetBuffers();
		openEchoCanceller();
		echoCanceller.setSpeakerMode(false);
		initRecorder();
		startPlayer();
	}

	@Override
	public synchronized void stop() {
		stopRecorder();
		stopPlayer();
		echoCanceller.close();
	}

	private void initRecorder() {

		int minBufferSize = AudioRecord.getMinBufferSize(frequency,
				channelConfig, audioFormat);

		// The platform minimum plus 1600 bytes, which is 800 samples or 100 ms at 8000 Hz. The
		// minimum is kept for startPlayback.
		recordBufferSize = minBufferSize + 160
				* 10;

		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfig, audioFormat, recordBufferSize);
		minRecordBuffer = minBufferSize;
		frameCount = 0;
		new StringBuilder("Voxa Recording Min Buffer in Bytes:=")
				.append(minBufferSize).append(" Our Buffer:")
				.append(recordBufferSize);
	}

	@Override
	public int read(byte frame[]) {
		// A null frame, meaning playback has not started or the canceller did not accept the
		// frame, is reported as 0 bytes. frame must hold at least 38 bytes.
		byte[] encoded = readFrame();
		if (encoded == null) {
			return 0;
		}
		System.arraycopy(encoded, 0, frame, 0,
				38);
		return 38;
	}

	@Override
	public int readEmpty(byte[] frame) {
		// NOT required for iLBC
		return 0;
	}

	private byte[] readFrame() {
		int read = 0;
		// The first call starts the recorder and times how long the first full frame takes to
		// arrive.
		if (frameCount == 0) {
			latency = System.currentTimeMillis();
			recorder.startRecording();
			read = recorder.read(recordedPcm, 0,
					160);
			latency = System.currentTimeMillis() - latency;
			new StringBuilder("Record Startup Latency = ").append(latency);
		} else {
			read = recorder.read(recordedPcm, 0,
					160);
		}

		frameCount++;
		// On a short read the previous encoded bytes are returned again.
		if (read < 160) {
			return encodedFrame;
		}

		if (pendingFrames == 0) {
			// Nothing buffered any more: wait for the buffer to fill again before playing incoming frames
			primed = false;
		}
		if (playing) {
			short[] playback = null;
			// Right after a (re)start, ten fill frames (200 ms) go to the track first; each one
			// also advances the echo-reference ring.
			if (writeCount == 0) {
				for (int i = 0; i < 10; i++) {
					writeToPlayer(playbackBuffer);
				}
			}
			if (primed) {
				// The index wraps before use, matching how decodeIncoming wraps its own index at
				// 1000.
				if (readIndex >= 1000) {
					readIndex = 0;
				}
				FrameSlot slot = incomingFrames[readIndex];
				// An unread slot is played and marked stale. An empty slot means an underrun: the
				// fill frame plays instead and readIndex stays in place.
				if (slot.isNew) {
					playback = slot.samples;
					readIndex++;
					slot.isNew = false;
					synchronized (incomingFrames) {
						pendingFrames--;
					}
				} else {
					playback = playbackBuffer;
				}
			} else {
				playback = playbackBuffer;
			}
			writeToPlayer(playback);
			// Only frames the canceller accepts (return value 1) are encoded; otherwise the null
			// return makes read report 0 bytes.
			if (echoCancelFrame()) {
				IlbcCodec.encode(echoCancelledPcm, 0, encodedFrame, 160);
				return encodedFrame;
			}

		}
		return null;
	}

	@Override
	public void discardFrame(byte[] frame, int offset, int length) {
	}

	private void stopRecorder() {
		new StringBuilder("Ilbc Audio recorder Stopped Frames Recorded = ")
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

	private void stopPlayer() {

		playing = false;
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

	private void startPlayer() {
		writeCount = 0;
		playing = false;
		int minBufferSize = AudioTrack.getMinBufferSize(
				frequency, channelConfig, audioFormat);
		// At least 3200 bytes, which is 1600 samples or 200 ms of audio.
		playerBufferSize = Math.max(8 * 400, minBufferSize);
		player = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
				channelConfig, audioFormat, playerBufferSize,
				AudioTrack.MODE_STREAM);
		startPlayback();
		new StringBuilder("iLBC Player Started MinBuf in Bytes = ")
				.append(minBufferSize).append(" Ours:")
				.append(playerBufferSize);
	}

	private synchronized void startPlayback() {
		if (player == null) {
			return;
		}
		// A running track is paused, flushed and stopped before the reset, so no old audio stays
		// queued.
		if (playing) {
			playing = false;
			try {
				player.pause();
				player.flush();
				player.stop();
			} catch (Exception e) {
				new StringBuilder(
						"Exception while stopping ")
						.append(e.getMessage());
			}
		}
		// Setup Playback Delays based on device being used...
		try {
			Thread.sleep(750);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		playIndex = 0;
		// The record minimum counted in 320-byte frames; for example, 1024 / 320 = 3.
		int beforeBuffers = (minRecordBuffer / (160 * 2));

		// Starting the writer five slots ahead of the reader means the canceller sees each played
		// frame five frames, or 100 ms, after it was written.
		writeIndex = 5;

		int longDelayCorrection = (PhoneProfile.needsLongEchoDelay()) ? 180 : 0;
		int baseDelay = longDelayCorrection + 130;

		// Example: a normal profile gives 130 + 5*20 = 230, and a long-delay profile adds 180 for
		// a total of 410.
		this.echoDelay = (short) (baseDelay + writeIndex * 20);
				new StringBuilder("Expected buffers/delay Play:10 Rec:")
				.append(beforeBuffers)
				.append(" WriteIndx:").append(writeIndex).append(" rDelay:")
				.append(this.echoDelay);

		// The indices and pendingFrames are reset together with the rings, so no stale slot is
		// read as new.
		resetBuffers();
		readIndex = 0;
		decodeIndex = 0;
		pendingFrames = 0;
		writeCount = 0;
		player.play();
		playing = true;
	}

	@Override
	public void decodeIncoming(byte[] encoded, int length) {
		if (!playing) {

			return;
		}
		// At 75 queued frames (1.5 s) new frames are dropped, so with 1000 slots the producer
		// cannot overwrite unread frames.
		if (pendingFrames >= 75) {

			return;
		}
		if (decodeIndex >= 1000) {
			decodeIndex = 0;
		}
		try {
			FrameSlot decodeSlot = incomingFrames[decodeIndex];
			IlbcCodec.decode(encoded,
					decodeSlot.samples, 38);
			decodeSlot.isNew = true;
			decodeIndex++;
			synchronized (incomingFrames) {
				pendingFrames++;
			}
			// Requires more than 15 queued frames, that is 16 frames or 320 ms, before readFrame
			// starts taking from the queue.
			if (pendingFrames > 3  + 12) {
				primed = true;
			}

		} catch (Exception e) {
			new StringBuilder("Exception while decoding:  ")
					.append(e.getMessage());
		}
	}

	@Override
	public boolean supportsLoopback() {
		return false;
	}

	/**
	 * Cleans recordedPcm into echoCancelledPcm, using the references fed in through
	 * setIncomingAudio together with echoDelay.
	 */
	private boolean echoCancelFrame() {
		int ecReturn = echoCanceller.echoCancelOutgoingAudio(recordedPcm,
				echoCancelledPcm, echoDelay, 0);
		return ecReturn == 1;

	}

	/**
	 * Ring entry for one decoded frame: decodeIncoming sets isNew, and readFrame clears it once
	 * the frame is played.
	 */
	final class FrameSlot {
		short[] samples;
		boolean isNew;

		private FrameSlot() {
			samples = new short[160];
			isNew = false;
		}
	}

	// Stores the frame just written to the player and feeds a delayed one to the echo canceller
	private void queueEchoReference(short[] outgoing) {
		// Stores a reference to the array, not a copy. The canceller receives the entry five slots
		// back; for example, writing slot 5 hands it slot 0.
		if (writeIndex >= 200 * 5 / 2) {
			writeIndex = 0;
		}
		echoReferences[writeIndex].samples = outgoing;
		writeIndex++;
		if (playIndex >= 200 * 5 / 2) {
			playIndex = 0;
		}
		short[] incoming = echoReferences[playIndex].samples;
		playIndex++;
		echoCanceller.setIncomingAudio(incoming);
	}

	private void writeToPlayer(short[] audio) {
		writeCount++;
		int written = player.write(audio, 0,
				audio.length);
		// Only audio the track accepted enters the echo ring, which keeps the references in step
		// with what is actually played.
		if (written <= 0) {
			return;
		} else {
			queueEchoReference(audio);
		}
	}

	private IlbcCodec ilbcCodec;
}
