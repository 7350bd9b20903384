/* Stand-in of the live-show SDK's artist answer (not the real live-streaming SDK). */
package com.tortatix.show.sdk.model;

public class Artist {
    private final ArtistData data;

    public Artist(ArtistData data) {
        this.data = data;
    }

    public ArtistData getData() {
        return data;
    }
}
