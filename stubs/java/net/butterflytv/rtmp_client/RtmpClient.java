/*
 * Stand-in for the RTMP client library (native librtmp), which is not served anywhere reachable.
 * It opens a real TCP connection to the rtmp:// URL's host and port and moves the stream's bytes
 * over it; the RTMP handshake and chunking are not rebuilt. Codes are the library's: -2 for a bad
 * URL, -3 when the server can't be reached.
 */
package net.butterflytv.rtmp_client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class RtmpClient {

    private static final int DEFAULT_PORT = 1935;

    private Socket socket;

    public static class RtmpIOException extends IOException {

        public final int errorCode;

        public RtmpIOException(int errorCode) {
            super("RTMP error " + errorCode);
            this.errorCode = errorCode;
        }
    }

    /**
     * isPublishMode is ignored, so publishing and playing open the same plain connection, while
     * the library uses it to choose between the two.
     */
    public int open(String url, boolean isPublishMode) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            return -2;
        }
        if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
            return -2;
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT), 3000);
            // Instead of RTMP connect and publish commands, only the URL's path and a newline go
            // out, and Backend's reader reads and drops them.
            socket.getOutputStream().write((uri.getPath() + "\n").getBytes("UTF-8"));
            return 0;
        } catch (IOException e) {
            socket = null;
            return -3;
        }
    }

    public int read(byte[] data, int offset, int size) {
        try {
            return socket.getInputStream().read(data, offset, size);
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    public int write(byte[] data) {
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            return data.length;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
