/*
 * Shows a camera preview, preferring the front camera, and passes each NV21 preview frame to the
 * liveness check flow singleton while keeping the latest frame. The camera is opened in onResume
 * and released in onPause, and the surface callback attaches it to the SurfaceView.
 * takeRectPicture compresses the latest frame to JPEG, decodes it to a bitmap, crops the centre
 * rectangle scaled from screen size to frame size, stops the preview and calls the after-picture
 * callback. After that, getCurFrame returns the crop and startPreview resumes the preview.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.util.DisplayUtil;
import com.alderel.um.dao.MResource;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 内嵌的相机预览界面：显示前置摄像头的预览，保存最新的预览帧并交给活体检测流程，拍照时截取屏幕中心矩形
 */
@SuppressWarnings("deprecation")
public class CameraViewActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Camera mCamera = null;
	/**
	 * Latest preview buffer and its size, written by onPreviewFrame and read by takeRectPicture.
	 */
	private byte[] mLastFrame = null;
	private int mFrameWidth = 0;
	private int mFrameHeight = 0;
	/**
	 * Cropped picture from the last takeRectPicture, or null if no frame had arrived.
	 */
	private Bitmap mCurFrame = null;
	private AfterPictureInterfaceCallBack mAfterPictureCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "activity_camera_view"));
		SurfaceView surfaceView = (SurfaceView) findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void openCamera() {
		// Prevents a second open when onResume runs again without an onPause in between.
		if (mCamera != null) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The loop stops at the first front-facing camera; if there is none, the default camera is
		// opened below.
		for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mCamera = Camera.open(i);
			}
		}
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		Camera.Parameters params = mCamera.getParameters();
		// The intent extra defaults to true, which picks the largest preview size; false picks the
		// smallest.
		Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes(),
				getIntent().getBooleanExtra("SURFACE_SIZE_RATE_BFULL", true));
		if (size != null) {
			params.setPreviewSize(size.width, size.height);
		}
		// NV21 is the format that onPreviewFrame and takeRectPicture both assume when they read
		// the buffer.
		params.setPreviewFormat(ImageFormat.NV21);
		mCamera.setParameters(params);
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	/* 全屏预览取最大的预览尺寸，否则取最小的 */
	private Camera.Size choosePreviewSize(List<Camera.Size> sizes, boolean bFull) {
		Camera.Size chosen = null;
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				// Sizes are compared by pixel area, and on a tie the earlier size in the list is
				// kept.
				if (chosen == null || (bFull ? s.width * s.height > chosen.width * chosen.height
						: s.width * s.height < chosen.width * chosen.height)) {
					chosen = s;
				}
			}
		}
		return chosen;
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The preview callback is cleared before release so that no frame is delivered for a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read on every frame because the buffer itself carries no dimensions.
		Camera.Size size = camera.getParameters().getPreviewSize();
		mLastFrame = data;
		mFrameWidth = size.width;
		mFrameHeight = size.height;
		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().onPreviewFrame(data, size.width, size.height);
		}
	}

	/* 拍照：当前帧截取屏幕中心矩形后作为当前照片，停止预览并通知回调 */
	public void takeRectPicture() {
		mCurFrame = null;
		if (mLastFrame != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new YuvImage(mLastFrame, ImageFormat.NV21, mFrameWidth, mFrameHeight, null)
					.compressToJpeg(new Rect(0, 0, mFrameWidth, mFrameHeight), 100, out);
			Bitmap frame = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
			Point screen = DisplayUtil.getScreenMetrics(this);
			// Scales the centre rectangle from screen pixels to frame pixels, capped at the frame
			// size. For example, a 300-pixel-wide rectangle on a 1080-pixel screen over a
			// 640-pixel frame gives 300*640/1080 = 177.
			int w = Math.min(frame.getWidth(), PictureActivity.DST_CENTER_RECT_WIDTH * frame.getWidth() / screen.x);
			int h = Math.min(frame.getHeight(), PictureActivity.DST_CENTER_RECT_HEIGHT * frame.getHeight() / screen.y);
			// Centres the crop, and max(…, 1) keeps createBitmap from receiving a zero width or
			// height.
			mCurFrame = Bitmap.createBitmap(frame, (frame.getWidth() - w) / 2, (frame.getHeight() - h) / 2,
					Math.max(w, 1), Math.max(h, 1));
		}
		if (mCamera != null) {
			// Stopping the preview freezes the image on screen; startPreview restarts it.
			mCamera.stopPreview();
		}
		// The callback also runs when no frame existed, in which case getCurFrame returns null.
		if (mAfterPictureCallback != null) {
			mAfterPictureCallback.AfterTakePicture();
		}
	}

	public void startPreview() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	public Bitmap getCurFrame() {
		return mCurFrame;
	}

	public void setmCurFrame(Bitmap curFrame) {
		mCurFrame = curFrame;
	}

	public AfterPictureInterfaceCallBack getAfterPictureCallback() {
		return mAfterPictureCallback;
	}

	public void setAfterPictureCallback(AfterPictureInterfaceCallBack callback) {
		mAfterPictureCallback = callback;
	}
}
