/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which cannot be
 * reached here; this is not Google's code. The perf plugin turns url.openStream() into this call;
 * here it only opens the URL, with nothing measured.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
