/*
 * Shows a loading dialog while an UploadPhotoThread runs, and receives that thread's outcome
 * through mHandler. On the first message the handler records the message text as the pay result,
 * notifies one thread waiting on UniTrust.sLock and finishes the activity. It then ends and drops
 * the upload thread and dismisses the dialog. Helper methods turn native NV21 frames into rotated,
 * downscaled JPEGs stored back by index, and read a data buffer as Base64 text.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import com.dalvavex.szt.instance.UploadPhotoThread;
import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.CustomProgressDialog;
import com.dalvavex.szt.util.InvokeSoLib;
import com.alderel.um.dao.MResource;
import com.alderel.um.dao.Result;
import com.alderel.um.dao.UniTrust;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressLint("HandlerLeak")
public class ResultActivity extends Activity {
	private Bitmap mBMPTemp = null;
	private YuvImage mYuvImg = null;
	private ByteArrayOutputStream mOutStream;

	private CustomProgressDialog mProgressDialog = null;
	private String strResult = "";
	private UploadPhotoThread mUploadThread = null;

	/**
	 * The handler is created during field setup on the main thread, so results from the upload
	 * thread are handled there. A null msg.obj becomes the text "null".
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showAuthResult(msg.what, String.valueOf(msg.obj));
			ExitThread();
			if (mProgressDialog != null) {
				mProgressDialog.dismissDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "activity_auth_result"));
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The dialog is shown before the thread starts, so a result can never arrive before there
		// is a dialog to dismiss.
		startDialog();
		startThread();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 方法功能：屏蔽物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(App.onKeyDown(this, keyCode, event)) return true;
	 
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 方法功能：屏蔽物理按键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(App.dispatchKeyEvent(this, event)) return true;
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 强制为竖屏
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// 禁止退到后台,锁屏和图案锁
		App.setLockScreenAndPattern(ResultActivity.this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消禁止退到后台,锁屏和图案锁
		App.setLockScreenAndPattern(ResultActivity.this, false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 方法功能：获取脸部图片
	 * 
	 * @return String
	 */
	private String getBestFacePhoto() {
		// First re-encodes each native photo, 0 to count-1, as a JPEG. It then returns the data
		// buffer as Base64 text, or null if there is none.
		int iTotalCount = 0;
		if (InvokeSoLib.getInstance() != null) {
			iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
		}
		// Each pass converts native photo i and stores it back at index i.
		for (int i = 0; i < iTotalCount; i++) {
			NV21PhotoBufParam outImgParam = new NV21PhotoBufParam();
			_getBestPhotoFromBottom(outImgParam, i);
		}
		OFDataParam outParam = new OFDataParam();
		return _getBestPhotoFromBottom(outParam);
	}

	/**
	 * 函数功能：获取底层BestPhoto
	 * 
	 * @param outParam
	 * @return boolean
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam, int iIndex) {
		// Returns true when no NV21 buffer exists for the index, and false if any step throws. For
		// example, a 640x480 frame is over 240 high, so it is scaled by 0.5 and rotated -90
		// degrees, giving a 240x320 bitmap.
		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
			}
			if (outParam.FeatureBuf == null) {
				return true;
			} else {
				mOutStream = new ByteArrayOutputStream();
				mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21,
						outParam.iWidth, outParam.iHeight, null);
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth,
						outParam.iHeight), 100, mOutStream);
				mBMPTemp = BitmapFactory.decodeByteArray(
						mOutStream.toByteArray(), 0, mOutStream.size());
				Matrix matrix = new Matrix();
				matrix.postRotate(-90); /* 旋转-90度 */
				if (mBMPTemp.getHeight() > 240) {
					float scale = 240.0f / mBMPTemp.getHeight();
					matrix.postScale(scale, scale); /* 设置缩放比例 */
				}
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp
						.getWidth(), mBMPTemp.getHeight(), matrix, true);
				byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
				// Stores the converted JPEG back at the same index it was read from.
				InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (mOutStream != null) {
					mOutStream.close();
				}
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 函数功能：获取底层BestPhoto
	 * 
	 * @param outParam
	 * @return String
	 */
	private String _getBestPhotoFromBottom(OFDataParam outParam) {
		// Returns null when the library instance or the data buffer is missing, or when encoding
		// throws.
		String temp = null;
		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getDataBuffer(outParam);
			}
			if (outParam.DataBuf == null) {
				return temp;
			} else {
				temp = Base64ImgUtil.GetImageStr(outParam.DataBuf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 方法功能：结束Activity
	 */
	private void DoResultActivity() {
		// notify needs the lock's monitor, hence the synchronized block. It wakes one thread
		// waiting on UniTrust.sLock so it can read the stored result.
		synchronized (UniTrust.sLock) {
			try {
				UniTrust.sLock.notify();
			} catch (Exception e) {

			}
		}
		finish();
	}

	/**
	 * 方法功能：启动loading对话框<p>
	 */
	private void startDialog() {
		mProgressDialog = new CustomProgressDialog(this, false);
		mProgressDialog.setMessage(MResource.getIdByName(this, "string", "label_loading_txt1"));
		mProgressDialog.showDialog();
	}

	/**
	 * 方法功能：开启上传线程<p>
	 */
	private void startThread() {
		// The null check stops a second upload thread from starting while one is still held.
		if(mUploadThread == null){
			mUploadThread = new UploadPhotoThread(mHandler);
			mUploadThread.ThreadBegin();
		}
	}

	/**
	 * 方法功能：关闭上传线程<p>
	 */
	private void ExitThread() {
		// Clearing the field after ThreadEnd lets startThread create a fresh thread, and makes a
		// second call do nothing.
		if(mUploadThread != null){
			mUploadThread.ThreadEnd();
			mUploadThread = null;
		}
	}
	
	/**
	 * 方法功能：显示脸部识别结果<p>
	 */
	private void showAuthResult(int iReturnCode, String infoMsg) {
		// The result text is stored before DoResultActivity wakes the waiting thread, so that
		// thread can read it.
		Result.setPayResult(infoMsg);
		DoResultActivity();
	}
}
