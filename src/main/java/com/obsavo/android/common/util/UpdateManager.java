package com.obsavo.android.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用更新：提示框（更新、取消；强制更新时不能取消），下载安装包后交给系统安装
 */
public class UpdateManager {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void showUpdateInfo(Context context, final UpdateInfo info) {
		// Without a download URL no dialog is shown.
		if (info == null || info.android_apk_url == null || info.android_apk_url.length() == 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.update_dialog_title)
				.setMessage(info.android_version + "\n" + info.android_change_log)
				.setPositiveButton(R.string.update_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(info.android_apk_url);
					}
				});
		// Only android_force == 1 removes Cancel and blocks back or outside dismissal.
		if (info.android_force != 1) {
			builder.setNegativeButton(R.string.update_cancel, null);
		} else {
			builder.setCancelable(false);
		}
		builder.show();
	}

	private void download(final String apkUrl) {
		// The network and file work runs off the main thread. The install intent and the toast are
		// posted back to the main looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File apk = fetch(apkUrl);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// Needed when mContext is not an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
				} catch (IOException e) {
					MyLog.e(UpdateManager.class, "download " + apkUrl + " " + e);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.update_exception, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	private static File fetch(String apkUrl) throws IOException {
		File dir = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
		// The mkdirs result is ignored. A failure surfaces as an IOException from
		// FileOutputStream.
		dir.mkdirs();
		// Fixed name, so each download overwrites the previous one.
		File apk = new File(dir, "update.apk");
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
		try {
			// A non-200 response becomes an IOException, so the caller shows the failure toast.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("response code " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return apk;
	}
}
