package mobi.normerio.lib.phone;

/**
 * The address this client registers under.
 */
public final class PhoneInfo {
    public final Address address;

    public PhoneInfo(Address address) {
        this.address = address;
    }
}
