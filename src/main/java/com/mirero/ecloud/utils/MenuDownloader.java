/*
 * Downloads a user's robot menu over HTTP on a new background thread and stores it locally.
 * download builds a signed GET request from the user id and a timestamp in seconds. It reads the
 * whole response body as text, wraps it with the user id in a RobotUser and saves it through
 * RobotDAO. The result goes to the listener as onComplete with the user id, or as onError, and is
 * called on the worker thread, so set a listener before download to receive it.
 */
package com.mirero.ecloud.utils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.store.RobotDAO;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class MenuDownloader {
    /**
     * Optional; when null, downloads still run and save, but nothing is reported.
     */
    private DownloadListener listener;
    private RobotDAO robotDAO;
    private int userid;

    public MenuDownloader() {
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(final int userid) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection http = null;
                try {
                    // Seconds since the epoch; the same value goes into the t parameter and into
                    // the mdkey digest with the user id, so the two must stay in step.
                    String t = String.valueOf(System.currentTimeMillis() / 1000);
                    String menuUrl = "http://robot.example:8090/USCService/robotmenu/?userid=" + userid + "&t=" + t +
                            "&guid=" + System.currentTimeMillis() / 1000 +
                            "&mdkey=" + Const.getWXmd5(userid, t);
                    menuUrl += "&type=1";
                    URL url = new URL(menuUrl);
                    http = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                    http.setConnectTimeout(5000); // 设置连接超时时间
                    http.setRequestMethod("GET");
                    http.setRequestProperty("Accept", "*/*");
                    http.setRequestProperty("Accept-Language", "zh-CN");
                    http.setRequestProperty("Charset", "UTF-8");// 设置编码
                    http.setRequestProperty("Connection", "close");
                    http.connect(); // connect到服务器

                    // Any status other than 200 is reported as onError without reading the body;
                    // the finally block still disconnects.
                    if (http.getResponseCode() != 200) {
                        if (listener != null) {
                            listener.onError();
                        }
                        return;
                    }
                    if (http.getResponseCode() == 200) {
                        InputStream is = http.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader bufferReader = new BufferedReader(isr);
                        String inputLine  = "";
                        String robotMenu = "";
                        // Each line is joined back with a newline, so a two-line body a, b is
                        // stored as "a\nb\n" and an empty body as an empty string; bytes are
                        // decoded with the platform default charset.
                        while((inputLine = bufferReader.readLine()) != null){
                            robotMenu += inputLine + "\n";
                        }
                        RobotUser robotUser = new RobotUser();
                        robotUser.setUserId(userid);
                        robotUser.setMenu(robotMenu);
                        robotDAO = RobotDAO.getInstance();
                        robotDAO.saveMenu(robotUser);
                        is.close();
                        if (listener != null) {
                            listener.onComplete(userid);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (listener != null) {
                        listener.onError();
                    }

                } finally {
                    if (http != null) {
                        http.disconnect();
                    }
                }
            }
        }.start();
    }

    public interface DownloadListener {

        void onTransferred(int progress);

        void onComplete(int userId);

        void onError();
    }
}
