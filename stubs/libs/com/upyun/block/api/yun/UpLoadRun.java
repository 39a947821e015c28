// Stand-in for the UpYun block-upload helper (com.upyun.block.api.yun): only the members this app calls. Instead of UpYun storage
// it uploads to the app's server (system property yishequ.server): the constructor starts a background thread that sends each
// local file as POST <server>/upload/<dir>?name=<file name> with the raw bytes as body and reads {"url": "..."} from the answer.
// On the main thread it then reports onLoading after each file, and onSuccess with "pathAll" (the URLs joined with "|", "" for
// no files), or onFailure with "message" at the first failure.
package com.upyun.block.api.yun;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpLoadRun {
	private final List<String> localPaths;
	private final UploadCallBack callBack;
	private final String dir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpLoadRun(ArrayList<String> localPaths, UploadCallBack callBack, String dir) {
		this.localPaths = new ArrayList<String>(localPaths);
		this.callBack = callBack;
		this.dir = dir;
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadAll();
			}
		}, "UpLoadRun").start();
	}

	public UpLoadRun(String localPath, UploadCallBack callBack, String dir) {
		this(new ArrayList<String>(Collections.singletonList(localPath)), callBack, dir);
	}

	private void uploadAll() {
		final Map<String, Object> result = new HashMap<String, Object>();
		try {
			List<String> urls = new ArrayList<String>();
			for (String path : localPaths) {
				urls.add(upload(new File(path)));
				final long current = urls.size();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(localPaths.size(), current);
					}
				});
			}
			result.put("pathAll", TextUtils.join("|", urls));
		} catch (Exception e) {
			result.put("message", "" + e.getMessage());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (result.containsKey("pathAll")) {
					callBack.onSuccess(result);
				} else {
					callBack.onFailure(result);
				}
			}
		});
	}

	private String upload(File file) throws Exception {
		String server = System.getProperty("yishequ.server", "http://api.community-app.example:8080");
		URL url = new URL(server + "/upload/" + dir + "?name=" + URLEncoder.encode(file.getName(), "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setFixedLengthStreamingMode((int) file.length());
		try {
			OutputStream out = conn.getOutputStream();
			copy(new FileInputStream(file), out);
			out.close();
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return new JSONObject(body.toString("UTF-8")).getString("url");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
