// Stand-in for Facebook's FacebookException (Facebook is not served here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
