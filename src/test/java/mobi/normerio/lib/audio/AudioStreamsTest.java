/*
 * Checks the two audio paths against the tone from VoiceTestSupport.speak. One is IlbcAudioStream,
 * which encodes the microphone into 38-byte frames while it decodes incoming frames. The other is
 * StfdCodec, whose frame read and write work inside startStream and stopStream, and whose latency
 * depends on the device model.
 */
package mobi.normerio.lib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zenviro.arcvoice.VoiceTestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AudioStreamsTest {
    @Test
    public void theIlbcChannelEncodesTheMicrophoneWhilePlayingIncomingFrames() {
        VoiceTestSupport.speak();
        IlbcAudioStream stream = new IlbcAudioStream();
        stream.start();
        byte[] incoming = new byte[38];
        // Twenty silent incoming frames are fed in first, so the stream plays audio while the
        // microphone side is being read.
        for (int i = 0; i < 20; i++) {
            stream.decodeIncoming(incoming, 38);
        }
        byte[] frame = new byte[38];
        assertEquals(38, stream.read(frame));
        // The encoded frame is not all zeros, because the tone reached the encoder.
        assertNotEquals(Arrays.toString(new byte[38]), Arrays.toString(frame));
        stream.stop();
    }

    @Test
    public void theStreamEngineCarriesFramesAndKnowsDeviceLatency() {
        VoiceTestSupport.speak();
        // The latency comes from Build.MODEL: this model gives 50 ms, and the model set later
        // gives 230 ms.
        ShadowBuild.setModel("Nexus 5");
        StfdCodec codec = new StfdCodec();
        assertEquals(50, codec.getLatencyMs());
        codec.startStream();
        byte[] frame = new byte[38];
        assertEquals(38, codec.readIlbcFrame(frame));
        codec.writeIlbcFrame(frame, 1);
        codec.stopStream();
        ShadowBuild.setModel("Pixel 8");
        assertEquals(230, codec.getLatencyMs());
    }
}
