/* Stand-in of Play services' GoogleSignInAccount (not the real library): the signed-in account. */
package com.google.android.gms.auth.api.signin;

/**
 * Holds only id, display name, email and ID token; the Play services account also carries other
 * data, such as a photo URL and granted scopes.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String id, String displayName, String email, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
