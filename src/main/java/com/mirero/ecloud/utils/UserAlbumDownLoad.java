/*
 * Downloads a URL on the calling thread, saves the body into a folder under the name from the
 * response's Content-Disposition header, and returns that name, or "" on a non-200 status or any
 * exception. The name is derived by the same rules as TopicDownloader.getFileName. The connection
 * and URL live in fields, so one instance must not run two downloads at the same time.
 */
package com.mirero.ecloud.utils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAlbumDownLoad {
    private HttpURLConnection http;
    private URL url;
    private String  fileName = "";
    /**
     * Blocks until the whole body is written; on Android's main thread the network call throws,
     * and the catch turns that into "".
     */
    public String download(String savePath,String fileurl) {
        try {
            url = new URL(fileurl);
            http = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            http.setConnectTimeout(5000);
            http.setRequestMethod("GET");
            http.setRequestProperty(
                    "Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
            http.setRequestProperty("Accept-Language", "zh-CN");
            http.setRequestProperty("Charset", "UTF-8");
            http.setRequestProperty("Connection", "close");
            http.connect();
            if (http.getResponseCode() == 200) {
                fileName = getFileName(http);
                InputStream inStream = http.getInputStream();
                try {
                    byte[] buffer = new byte[1024];
                    int offset = 0;
                    // savePath is joined to the name with no separator, so it must end with one.
                    FileOutputStream fos = new FileOutputStream(savePath+fileName);
                    try {
                        while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
                            fos.write(buffer, 0, offset);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    inStream.close();
                }
                // Only the bare file name is returned; callers join it to savePath themselves.
                return fileName;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    private String getFileName(HttpURLConnection conn) {
        // Falls back to a random ".tmp" name; the header is lowercased before matching, so a
        // matched name is lowercase.
        String filename = UUID.randomUUID()+".tmp";

        String disposition = conn.getHeaderField("Content-Disposition");
        if (disposition != null) {
            Matcher m = Pattern.compile(".*filename=\"?([^\"]*)").matcher(disposition.toLowerCase());
            if (m.find()) filename = m.group(1);
        }

        // Decoding then cutting at the last '/' or '\' turns "x%2fy.png" into "y.png"; empty, "."
        // or ".." becomes a new random name.
        String name = URLDecoder.decode(filename);
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        name = name.substring(sep + 1);
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            name = UUID.randomUUID() + ".tmp";
        }
        return name;
    }
}
