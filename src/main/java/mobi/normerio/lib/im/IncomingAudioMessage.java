/*
 * Holds a received voice message's metadata: the sender address, the length and the optional JSON
 * part, all set at construction.
 */
package mobi.normerio.lib.im;

import mobi.normerio.lib.phone.Address;

/**
 * A voice message received from another member. A file message names the stored file's uuid in
 * its JSON part.
 */
public class IncomingAudioMessage {
    /**
     * Must not be null, because isFileAudioMessage reads it without a check.
     */
    public final Metadata metadata;

    public IncomingAudioMessage(Metadata metadata) {
        this.metadata = metadata;
    }

    public boolean isFileAudioMessage() {
        JsonAudioMessage json = metadata.getJsonAudioMessage();
        // False when the JSON part is missing or its uuid is null.
        return json != null && json.uuid != null;
    }

    public static class Metadata {
        private final Address sourceAddress;
        private final int length;
        private final JsonAudioMessage jsonAudioMessage;

        public Metadata(Address sourceAddress, int length, JsonAudioMessage jsonAudioMessage) {
            this.sourceAddress = sourceAddress;
            this.length = length;
            this.jsonAudioMessage = jsonAudioMessage;
        }

        public Address getSourceAddress() {
            return sourceAddress;
        }

        public int getLength() {
            return length;
        }

        public JsonAudioMessage getJsonAudioMessage() {
            return jsonAudioMessage;
        }
    }

    public static class JsonAudioMessage {
        /**
         * Public and mutable, so it can change after the message is built.
         */
        public String uuid;
    }
}
