package com.midp.compat.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the device's MIDP connector: opens an HTTP connection through java.net (and so through the JVM's
 * proxy settings).
 */
public class Connector {

    public static HttpConnection open(String url, int mode, boolean timeouts) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (timeouts) {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
        }
        return new HttpConnection(connection);
    }
}
