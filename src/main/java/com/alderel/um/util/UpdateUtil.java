/*
 * Downloads the installer package over HTTP into external storage on a worker thread while a
 * spinner dialog shows the percentage, then offers to install it. The worker thread only moves
 * bytes, and every dialog change is posted through a Handler on the main looper. The three endings
 * all notify UniTrust.sLock, waking one thread blocked in faceAuth: a download failure, the cancel
 * button, or the start of the installer. showProgressBar is the entry point, because downAppFile
 * and haveDownLoad depend on the dialog it builds and the handler that downAppFile creates.
 */
package com.alderel.um.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;

import com.alderel.um.dao.UniTrust;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtil {

	private final static String APP_DOWNLOAD_PATH="http://files.example/download/";
	private final static String APP_NAME="UniTrust.apk";
	/**
	 * Each read fills up to 102400 bytes.
	 */
	private final static int BYTE_LENGTH = 1024 * 100;
	private Activity activity = null;
	private ProgressDialog pBar;
	private Handler handler = null;
	
	public UpdateUtil(Activity activity){
		this.activity = activity;
	}
	
	public void showProgressBar(){
		try{
			pBar = new ProgressDialog(activity);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍后...");
			pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pBar.setCancelable(false);
			downAppFile(APP_DOWNLOAD_PATH+APP_NAME);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void downAppFile(final String url) throws Exception {
		pBar.show();
		handler = new Handler(activity.getMainLooper());
		
		// Above Gingerbread, this thread logs disk and network access, and the VM policy ends the
		// process on leaked closeable or SQLite objects.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());  
        }
        new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The library returns a negative length when the server sends none, so the
					// percentage is then meaningless.
					final long length = entity.getContentLength();// 文件长度
					is = entity.getContent();
					if (is == null) {
						throw new RuntimeException("isStream is null");
					}
					
					File file = new File(Environment.getExternalStorageDirectory(), APP_NAME);
					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[BYTE_LENGTH];
					int count = 0;
					int ch = 0;
					while (true) {
						ch = is.read(buf);
						// count is the running byte total and is copied into a final local so each
						// posted Runnable shows that iteration's value, e.g. 102400 of 204800
						// shows 50%.
						count += ch;
						final int progress = count;
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								pBar.setMessage("当前进度 :" + (int) (((float) progress / length) * 100) + "%  ");
							}
						});

						// A read of 0 or -1 ends the loop, after its progress has already been
						// posted.
						if (ch <= 0) {
							break;
						}

						fileOutputStream.write(buf, 0, ch);
					}
					// 最后的下载好
					haveDownLoad();
				} catch (Exception e) {
					// On failure the dialog is cancelled on the main thread and no install prompt
					// appears.
					e.printStackTrace();
					// 下载失败：关闭进度框，唤醒等待的线程
					handler.post(new Runnable() {
						@Override
						public void run() {
							pBar.cancel();
						}
					});
					// notify must be called while holding the monitor, and it wakes at most one
					// waiting thread.
					synchronized (UniTrust.sLock) {
						UniTrust.sLock.notify();
					}
				} finally {
					// Both streams are closed on every path, and an error while closing is only
					// logged.
					try {
						if (is != null) {
							is.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Called from the worker thread, so the dialog is built inside a Runnable on the main looper.
	 */
	protected void haveDownLoad() throws Exception {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				// The 确定 button installs and finishes the activity; the 取消 button only wakes the
				// waiter and dismisses the dialog.
				Dialog dialog = new AlertDialog.Builder(activity).setTitle(
						"下载完成").setMessage("请安装移证通。")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								installNewApk();
								activity.finish();
							}
						})
						.setPositiveButton("取消", new
								DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										synchronized (UniTrust.sLock) {
											try {
												UniTrust.sLock.notify();
											} catch (final Exception e) {
											}
										}
										dialog.dismiss();
									}
								}).create();// 创建
				// 显示对话框
				dialog.show();
			}
		});
	}

	 /**
	  * Opens the saved file with the package-archive MIME type so the system installer handles it;
	  * the path must match the one written in downAppFile.
	  */
	 protected void installNewApk() {
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), APP_NAME)),
				         "application/vnd.android.package-archive");
		 activity.startActivity(intent);
		 // Wakes the waiting thread as soon as the installer is started, without waiting for the
		 // installation to finish.
		 synchronized (UniTrust.sLock) {
		 	try {
				UniTrust.sLock.notify();
			} catch (final Exception e) {
			}
		 }
	 }
}
