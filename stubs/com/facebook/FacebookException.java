/* Stand-in of the Facebook SDK's FacebookException (not the real SDK). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
