/*
 * Runs the audio channel's capture and playback through a NativeAudio instance, and passes iLBC
 * and Opus frame reads and writes straight to it. startStream builds that instance and sets its
 * latency offset from the device model and sample rate. It then opens the instance in a mode
 * picked from the CPU architecture, sets a 12000 bit/s Opus rate and sets the speaker mode.
 * nativeAudio stays null until startStream runs, so the speaker, frame and stopStream methods need
 * startStream called first.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

import mobi.normerio.lib.system.VoiceUtils;

public final class StfdCodec extends AudioChannel
{
  private static final String TAG = "STFDCodec";
  private volatile boolean active;
  private int audioFormat;
  private int channelConfig;
  private int frameCount;
  private int frequency;
  private volatile int lastSeq;
  /**
   * Created only in startStream and replaced on each call; stopStream closes whichever instance is
   * current.
   */
  private NativeAudio nativeAudio;
  private volatile boolean paused;

  public StfdCodec()
  {
    new IlbcCodec();
    new EchoCancel();
    // 8000 Hz mono 16-bit PCM. These three values only feed the minimum buffer size queries in
    // startStream.
    this.frequency = 8000;
    this.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    this.active = false;
    this.lastSeq = 0;
    this.paused = false;
  }

  // Older ARM cores get the low-rate mode
  private void configureStream()
  {
	String arch = System.getProperty("os.arch");
	// A null arch takes the device-rate branch. For example, armv7l opens with
	// getDeviceSampleRate(), while armv6l opens at 8000 Hz.
	if (arch == null || !(arch.toLowerCase().contains("armv6") || arch.toLowerCase().contains("armv5")))
	{    
	  int deviceRate = VoiceUtils.getDeviceSampleRate();
	  this.nativeAudio.open(1, 1, 1, deviceRate);
	}
	else
	  this.nativeAudio.open(0, 0, 0, 8000);
  }

  /**
   * Latency offset in ms. Nexus 10 gets 350, Nexus 7 and 5 get 340, and Galaxy Nexus gets 250,
   * each only when getDeviceSampleRate() is neither 44100 nor 48000; otherwise these models get
   * 50. Every other model gets 230, as does any exception.
   */
  public short getLatencyMs(){
    // Upper-casing lets the contains checks match the model name in any letter case.
    String model = Build.MODEL.toUpperCase();
    int latency = 50;
    int sampleRate = VoiceUtils.getDeviceSampleRate();
    try{
    if( model.contains("NEXUS 10")){
      if( sampleRate != 44100 && sampleRate != 48000){
        latency = 350;
      }
    }  else if( model.contains("NEXUS 7") || model.contains("NEXUS 5")){
      if( sampleRate != 44100 && sampleRate != 48000){
        latency = 340;
      }
    }else if( model.contains("GALAXY NEXUS")){
      if( sampleRate != 44100 && sampleRate != 48000){
        latency = 250;
      }
    } else{
      latency = 230;
    }
    }catch(Exception e){
      new StringBuilder("Exception while getting model...").append(e);
      latency = 230;
    }
    new StringBuilder("model: ").append(model).append(":Latency:").append(latency);
    // Every value set above is at most 350, so the short cast keeps it unchanged.
    return (short)latency;
  }
  
  @Override
  public synchronized void setSpeakerMode(boolean enabled)
  {
	  // When forcesLoudspeaker() is true the speaker is forced on, whatever the argument.
	  // startStream applies the same rule.
	  if(VoiceUtils.forcesLoudspeaker()){
		  nativeAudio.setSpeakerMode(true);
		  return;
	  }
      nativeAudio.setSpeakerMode(enabled);
  }

  @Override
  public synchronized void startStream()
  {
    int iMinBufferSize = AudioRecord.getMinBufferSize(this.frequency, this.channelConfig, this.audioFormat);
    int oMinBufferSize = AudioTrack.getMinBufferSize(this.frequency, this.channelConfig, this.audioFormat);
    new StringBuilder("Min Record Buffer: ").append(iMinBufferSize).append(" Min Play Buffer:").append(oMinBufferSize);
    this.nativeAudio = new NativeAudio();
    long before = System.currentTimeMillis();
    short latencyOffset  = getLatencyMs();
    // The offset is set before configureStream opens the native stream, and the Opus bitrate after
    // it.
    this.nativeAudio.setLatencyOffset(latencyOffset);
    configureStream();
    this.nativeAudio.setOpusBitrate(12000);
    long after = System.currentTimeMillis();
    
    if(VoiceUtils.forcesLoudspeaker()){
    	this.nativeAudio.setSpeakerMode(true);
    	return;
    }
    this.nativeAudio.setSpeakerMode(false);
  }

  @Override
  public synchronized void stopStream()
  {
    this.nativeAudio.close(1);
  }

  @Override
  public int readIlbcFrame(byte[] frame)
  {
    int i = this.nativeAudio.readIlbcFrame(frame);
    this.frameCount += 1;
    return i;
  }

  @Override
  public int readOpusFrame(byte[] frame)
  {
    int i = this.nativeAudio.readOpusFrame(frame);
    this.frameCount += 1;
    return i;
  }

  @Override
  public void writeIlbcFrame(byte[] frame, int sequence)
  {
    // The length is always 38, whatever the array size.
    this.nativeAudio.writeIlbcFrameWithSeq(frame, (short)38, sequence);
  }

  @Override
  public void writeOpusFrame(byte[] frame, int length, int sequence)
  {
    // The length is narrowed to short, so values above 32767 would wrap; a -1 result is not passed
    // back to the caller.
    if (this.nativeAudio.writeOpusFrameWithSeq(frame, (short)length, sequence) == -1)
    {
      StringBuilder message = new StringBuilder();
      message.append("Error playing opus frame seq:");
      message.append(sequence);
      message.append(" Len:");
      message.append(length);
    }
  }

  @Override
  public boolean supportsOpus()
  {
    // Always true here, so this channel claims Opus support on any device.
    return true;
  }
}
