package mobi.normerio.lib.phone;

/**
 * Device quirks of the echo canceller. No device is known to need either, so both answer false.
 */
public final class PhoneProfile {
    private PhoneProfile() {
    }

    public static boolean needsLongEchoDelay() {
        return false;
    }

    public static boolean usesAlternateEchoCanceller() {
        return false;
    }
}
