/*
 * Sends form posts over HttpURLConnection off the calling thread and reports the reply text
 * through a WebRequest callback. DoPost builds the url-encoded body, opens the connection, writes
 * the body, reads either the normal stream or the error stream, and always ends by calling the
 * callback. No state is kept between calls.
 */
package au.com.miritra.biopad.bp800.Util;

import au.com.miritra.biopad.bp800.Interfaces.WebRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Network {

    /**
     * Posts the fields url-encoded to the absolute url on a new thread, and hands the reply body
     * to the callback on that thread. The body of an error reply is passed the same way; when no
     * reply arrives at all the callback gets "".
     */
    public static void DoPost(final String url, final Map<String, String> formFields, final WebRequest callback) {
        // Each call starts its own thread, so the network work stays off the main thread; the
        // callback also runs on this worker thread, so UI work there must be posted to the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays "" when anything fails before the body is read, which is how callers see
                // that no reply arrived.
                String result = "";
                try {
                    StringBuilder form = new StringBuilder();
                    // Joins the fields as key=value pairs separated by '&' in the map's iteration
                    // order, so {"name":"a b"} gives "name=a+b".
                    for (Map.Entry<String, String> field : formFields.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(field.getKey(), "UTF-8"))
                                .append('=')
                                .append(URLEncoder.encode(field.getValue(), "UTF-8"));
                    }

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Connecting and each read may take up to 30 seconds before an exception ends
                    // the attempt.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();

                    // For status 400 and above the body comes from the error stream, which can be
                    // null, and then result stays "".
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            body.write(buffer, 0, read);
                        }
                        in.close();
                        // Decodes as UTF-8 whatever charset the reply declares.
                        result = body.toString("UTF-8");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    MyLog.Error("DoPost " + url + ": " + e);
                }
                // Reached once per call, after success or a logged failure alike.
                callback.Response(result);
            }
        }).start();
    }
}
