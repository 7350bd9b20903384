package mobi.normerio.lib.audio;

public final class AudioDevices {
    /** Whether a Bluetooth headset can carry call audio. */
    public static boolean bluetoothAvailable = false;

    private AudioDevices() {
    }
}
