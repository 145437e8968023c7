// Stand-in for an encrypted-image decoder (vendor unknown, obfuscated names kept as the callers use them):
// the app id and key are placeholders, so only plain (unencrypted) images decode.
package com.github.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class a {
    private static a instance;

    public static a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    // Sets the app id and secret key (ignored).
    public a a(String id, String key) {
        return this;
    }

    // Decodes the stream and closes it; null when it is not a plain image.
    public Bitmap b(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return BitmapFactory.decodeStream(stream);
        }
    }
}
