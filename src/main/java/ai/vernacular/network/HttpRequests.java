/*
 * Performs an HTTP GET and reports to one of two callbacks from the worker thread. A status of 400
 * or more goes to onError as "HTTP " followed by the code, and the body is not read. A lower
 * status has its whole body read and passed to onSuccess as UTF-8 text. An IOException while
 * connecting or reading reaches onError as its toString, for example a refused connection when
 * nothing listens on the port.
 */
package ai.vernacular.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests. Each runs on a thread of its own and answers there, so a caller that
 * touches the UI posts to the main looper itself.
 */
public class HttpRequests {

    public interface ConnectionResponse {
        void onSuccess(String body);

        void onError(String error);
    }

    public static void get(final String url, final ConnectionResponse response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int status = connection.getResponseCode();
                    if (status >= 400) {
                        response.onError("HTTP " + status);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    response.onSuccess(body.toString("UTF-8"));
                } catch (IOException e) {
                    response.onError(e.toString());
                }
            }
        }).start();
    }
}
