package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.widget.ProgressBar;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包：execute(地址, 文件名, 文件大小) 把文件存到 SD 卡的 download 目录，进度显示在进度条上。
 * 失败发 22；完成发 24，obj 为 {which, 文件名}。
 */
public class DownLoadApkUtil extends CommonAsyncTask<String, Integer, Boolean> {
	public static final int DOWNLOAD_FAILED = 22;
	public static final int DOWNLOAD_FINISHED = 24;

	private Handler handler;
	private int which;
	private ProgressBar progressBar;
	private String fileName;

	public DownLoadApkUtil(Handler handler, int which, ProgressBar progressBar) {
		this.handler = handler;
		this.which = which;
		this.progressBar = progressBar;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		fileName = params[1];
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// 服务器给出的长度优先，没有时用列表里的大小
			long total = conn.getContentLength();
			if (total <= 0 && params[2] != null && params[2].matches("\\d+")) {
				total = Long.parseLong(params[2]);
			}
			File dir = new File(AppConfig.SDPATH + AppContext.DOWNLOAD_PATH);
			dir.mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						publishProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (progressBar != null) {
			progressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		super.onPostExecute(ok);
		if (ok) {
			handler.obtainMessage(DOWNLOAD_FINISHED, new Object[] { which, fileName }).sendToTarget();
		} else {
			handler.sendEmptyMessage(DOWNLOAD_FAILED);
		}
	}
}
