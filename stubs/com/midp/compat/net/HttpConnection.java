package com.midp.compat.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Stand-in for the device's MIDP HTTP connection, over java.net.HttpURLConnection.
 */
public class HttpConnection {

    private final HttpURLConnection connection;

    HttpConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        connection.setDoOutput(true);
        return new DataOutputStream(connection.getOutputStream());
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(connection.getInputStream());
    }

    public void close() throws IOException {
        connection.disconnect();
    }
}
