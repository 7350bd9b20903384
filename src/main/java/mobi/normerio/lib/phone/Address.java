package mobi.normerio.lib.phone;

/**
 * A voice-service address; fullName has the form "<domain>/<user>".
 */
public final class Address {
    public final String type;
    public String fullName;

    public Address(String type, String fullName) {
        this.type = type;
        this.fullName = fullName;
    }
}
