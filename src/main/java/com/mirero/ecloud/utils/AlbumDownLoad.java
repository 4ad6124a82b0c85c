package com.mirero.ecloud.utils;

import android.content.Context;

import com.mirero.ecloud.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像下载
 * Downloads the portrait of a user from R.string.albumdownload_url
 * (?srcid=asking user&dstid=user&rc=CRC8(srcid dstid)&type=) into ecloud_album: type 1 the small
 * portrait ("small" + user id), type 0 the large one (user id). Blocking; call it off the main
 * thread.
 */
public class AlbumDownLoad {

	private final Context context;

	public AlbumDownLoad(Context context) {
		this.context = context;
	}

	/**
	 * Whether the portrait was downloaded and stored; a failed download keeps the file there was.
	 */
	public boolean download(int selfUserid, int userid, int type) {
		String rc = CRC8.getCrc8("" + selfUserid + userid);
		String name = type == 1 ? "small" + userid : "" + userid;
		File dir = new File(FileHelper.ecloud_album);
		dir.mkdirs();
		File part = new File(dir, name + "_part");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(context.getResources().getString(R.string.albumdownload_url) + "?srcid=" + selfUserid
					+ "&dstid=" + userid + "&rc=" + rc + "&type=" + type);
			conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[4096];
			int len;
			long total = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
			}
			out.close();
			out = null;
			if (total == 0) {
				part.delete();
				return false;
			}
			File target = new File(dir, name);
			target.delete();
			return part.renameTo(target);
		} catch (IOException e) {
			e.printStackTrace();
			part.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
