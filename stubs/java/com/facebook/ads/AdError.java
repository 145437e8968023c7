// Stand-in for Facebook Audience Network's AdError: only the "no fill" error the stand-in reports.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No Fill");

    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
