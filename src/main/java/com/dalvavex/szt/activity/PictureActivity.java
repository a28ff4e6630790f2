/*
 * Lets the user take a self-photo in an embedded camera view, checks it through the native library
 * and passes the accepted JPEG on before opening AuthActivity. If the launch intent's "isPhoto"
 * extra is not the empty string, the camera is skipped: that text is decoded into the native
 * buffer and the next screen starts at once. Otherwise onResume embeds CameraViewActivity through
 * LocalActivityManager and registers this activity as its after-picture callback. AfterTakePicture
 * then either loops back to preview for a retake or enables next, which immediately calls
 * _OnNextBtnClick. The initPhoto flag switches the camera button between taking a picture and
 * returning to preview.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.DrawImageView;
import com.dalvavex.szt.util.GrayBmpUtil;
import com.dalvavex.szt.util.InvokeSoLib;
import com.alderel.um.dao.MResource;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class PictureActivity extends ActivityGroup implements
		AfterPictureInterfaceCallBack {
	private Button mCameraBtn;
	private Button mNextBtn;
	private CameraViewActivity mCameraView;
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";
	private DrawImageView mGreenSurface;
	public static final String JPEGBUF_KEY = "jpgBuf";
	// True means the camera button takes a picture; false means a photo was accepted and the
	// button returns to preview instead.
	private boolean initPhoto = true;

	// Static, set only in the camera branch of onCreate, and read by _CreateCameraView to size the
	// green guide rectangle.
	public static int DST_CENTER_RECT_WIDTH;
	public static int DST_CENTER_RECT_HEIGHT;
	
	// 建立浮动窗口时用到的参数
	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager = null;
	private ImageView mFloatView = null;
	private int stylePosition = 0;
	private int styleColor = 0;
	private int styleVoice = 1;
	
	// Counts failed checks in a row and is reset to 0 whenever next is enabled. A limit of 20000
	// still fits in a short, whose maximum is 32767.
	private short iCheckPhotoCount = 0;// 拍照次数
	private short iTotalCheckCount = 20000;// 重拍总次数上限

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		stylePosition = intent.getExtras().getInt("stylePosition");
		styleColor = intent.getExtras().getInt("styleColor");
		styleVoice = intent.getExtras().getInt("styleVoice");
		if ("".equals(intent.getExtras().getString("isPhoto"))) {
			setContentView(MResource.getIdByName(this, "layout", "activity_picture"));
			if(showFaceReg()){
				// 创建浮动窗口设置布局参数的对象
				createFloatView();
			}
			// The guide is half the screen height but never below 320dp, and its width is 3/4 of
			// the height. For example, a 1920px-tall screen with dip2px(320) = 960 gives a height
			// of 960 and a width of 720.
			DST_CENTER_RECT_HEIGHT = DisplayUtil.getScreenMetrics(this).y / 2;
			if (DST_CENTER_RECT_HEIGHT < DisplayUtil.dip2px(this, 320)) {
				DST_CENTER_RECT_HEIGHT = DisplayUtil.dip2px(this, 320);
			}
			DST_CENTER_RECT_WIDTH = DST_CENTER_RECT_HEIGHT * 3 / 4;
			// Creates the config singleton with this context only if no instance exists yet, so
			// onResume can call Init on it.
			if (SharedPrefCfgInstance.getInstance() == null) {
				SharedPrefCfgInstance.getInstance(PictureActivity.this);
			}
			mCameraBtn = (Button) findViewById(MResource.getIdByName(this, "id", "camera_btn"));
			mCameraBtn.setBackground(this.getBaseContext().getResources()
					.getDrawable(MResource.getIdByName(this, "drawable", "photonormal")));
			mCameraBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_OnCameraBtnClick();
				}
			});
			mNextBtn = (Button) findViewById(MResource.getIdByName(this, "id", "login_btn_next"));
			mNextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_OnNextBtnClick();
				}
			});
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			// Only this branch runs when a photo is supplied. No layout or buttons are set up, and
			// setSelfPhoto finishes this activity.
			setSelfPhoto(intent.getExtras().getString("isPhoto"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 强制为竖屏
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Each resume of the camera layout starts in take-picture mode, with next dimmed and
		// unclickable until a photo is accepted.
		if (mCameraBtn != null) {
			initPhoto = true;
		}
		if (mNextBtn != null) {
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);
		}
		// If the camera view can't be embedded, the whole app exits rather than showing an empty
		// screen.
		if(!this._CreateCameraView()){
			App.ExitApp();
		}
		if(SharedPrefCfgInstance.getInstance() != null){
			if(!SharedPrefCfgInstance.getInstance().IsInit()){
				SharedPrefCfgInstance.getInstance().Init();
			}
		}
		if(InvokeSoLib.getInstance() != null){
			InvokeSoLib.getInstance().Init();
		}
		// 禁止退到后台,锁屏和图案锁
		App.setLockScreenAndPattern(PictureActivity.this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消禁止退到后台,锁屏和图案锁
		App.setLockScreenAndPattern(PictureActivity.this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 引导画面未关闭时随界面移除
		if (mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
			mWindowManager.removeView(mFloatLayout);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(App.onKeyDown(this, keyCode, event)) return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(App.dispatchKeyEvent(this, event)) return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Assumes onResume has already set mCameraView, and only logs the preview surface's bounds
		// and size.
		SurfaceView mSurfaceView = (SurfaceView) mCameraView
				.findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
		Log.i("CameraPreview", mSurfaceView.getLeft() + " "
				+ mSurfaceView.getTop() + " " + mSurfaceView.getRight() + " "
				+ mSurfaceView.getBottom());
		Log.i("CameraPreview", mSurfaceView.getHeight() + " "
				+ mSurfaceView.getWidth());
	}

	// A failed check shows a toast and returns to preview for an automatic retake. After 20000
	// failures in a row the photo is accepted anyway, and a passing check is accepted at once. The
	// method returns true in every case.
	@Override
	public boolean AfterTakePicture() {
		if (!this._CheckSelfPhoto()) {
			iCheckPhotoCount++;
			if (iCheckPhotoCount >= iTotalCheckCount) {
				Log.i("CameraPreview","自动重拍次数到达上限");
				_IsNextOperationAbled(true);
			} else {
				Log.i("CameraPreview","自动重拍");
				_IsNextOperationAbled(false);
			}
		} else {
			_IsNextOperationAbled(true);
		}
		return true;
	}

	/* 定义本地内嵌CameraView */
	private boolean _CreateCameraView() {
		LocalActivityManager Mgr=getLocalActivityManager();
		if (Mgr == null) {
			return false;
		}
		Intent CameraViewIntent = new Intent(this, CameraViewActivity.class);
		// SINGLE_TOP with REORDER_TO_FRONT lets each onResume reuse the child activity already
		// registered under CAMERAACTIVITYNAME instead of stacking new ones.
		CameraViewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Mgr.startActivity(CAMERAACTIVITYNAME, CameraViewIntent);
		FrameLayout fLayout=(FrameLayout)findViewById(MResource.getIdByName(this, "id", "CameraActivity_TakeInfo"));
		if (fLayout == null) {
			return false;
		} else {
			// The host frame is cleared before the child's decor view is added again, so repeated
			// resumes don't attach it twice.
			fLayout.removeAllViews();
			mCameraView=(CameraViewActivity)Mgr.getActivity(CAMERAACTIVITYNAME);
			if (mCameraView == null) {
				return false;	
			} else {
				// Clears any frame left from an earlier capture so next can't submit a stale
				// photo.
				mCameraView.setmCurFrame(null);
				// The callback is set only while none is registered, so it isn't replaced on later
				// resumes.
				if(mCameraView.getAfterPictureCallback() == null){
					mCameraView.setAfterPictureCallback(this);
				}
				mGreenSurface = (DrawImageView) mCameraView.findViewById(MResource.getIdByName(this, "id", "GreenSurface"));
				// Passing a null view makes the rectangle centred on the whole screen.
				Rect screenCenterRect = _createCenterScreenRect(
						DST_CENTER_RECT_WIDTH, DST_CENTER_RECT_HEIGHT, null);
				mGreenSurface.setCenterRect(screenCenterRect);
				if (mGreenSurface != null) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGreenSurface
							.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					mGreenSurface.setLayoutParams(lp);
					mGreenSurface.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					mGreenSurface.setVisibility(View.VISIBLE);
				}
				View v=mCameraView.getWindow().getDecorView();
				fLayout.addView(v);
				return true;
			}
		}
	}

	/* 点击拍照和重拍按钮 */
	private boolean _OnCameraBtnClick() {
		if (mCameraView == null || mCameraBtn == null) {
			return false;
		}
		// Stays disabled until _IsNextOperationAbled re-enables it. When taking a picture, that
		// only happens after the AfterTakePicture callback.
		mCameraBtn.setClickable(false);// 照相过程中不能再点击
		if (!initPhoto) {
			Log.i("CameraPreview","预览");
			_IsNextOperationAbled(false);
		} else {
			mCameraView.takeRectPicture();
			Log.i("CameraPreview","拍照");
		}
		return true;
	}

	/* 点击下一步按钮 */
	private boolean _OnNextBtnClick() {
		// Returns true without doing anything when no camera view exists. Returns false only when
		// no frame has been captured.
		if (mCameraView == null) {
			return true;
		}
		Bitmap sCurFrame = mCameraView.getCurFrame();
		if (sCurFrame == null) {
			Toast.makeText(PictureActivity.this,
					getResources().getString(MResource.getIdByName(this, "string", "picture_none")),
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (InvokeSoLib.getInstance() != null) {
				// The captured Bitmap is converted to bytes by BmpUtil and handed to the native
				// library before the next screen starts.
				InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(
						BmpUtil.Bitmap2Bytes(sCurFrame));
			}
			showNextActivity();
			return true;
		}
	}

	/* 设置下一步按钮可操作与否 */
	private void _IsNextOperationAbled(boolean isAbled) {
		if (mCameraView == null) {
			return;
		}
		if (isAbled) {
			// Accepting resets the retry count, hides the guide and enables next. It then calls
			// _OnNextBtnClick directly, so an accepted photo moves on without a button press.
			iCheckPhotoCount = 0;
			mGreenSurface.setVisibility(View.INVISIBLE);
			mNextBtn.setAlpha(1f);
			mNextBtn.setClickable(true);
			initPhoto = false;
			_OnNextBtnClick();
		} else {
			// Retake path: restarts the preview, drops the captured frame and shows the guide
			// again.
			mCameraView.startPreview();
			mCameraView.setmCurFrame(null);
			mGreenSurface.setVisibility(View.VISIBLE);
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);
			initPhoto = true;
		}
		mCameraBtn.setClickable(true);
	}

	/* 校验自拍照图片 */
	private boolean _CheckSelfPhoto() {
		// Codes from the native check: 0 passes; 1 to 5 show the face size, pose, position,
		// more-faces or no-face message; a negative code shows a general error. Any other positive
		// code, or a missing library instance, fails without a toast.
		int iReturn = 0;
		if (InvokeSoLib.getInstance() != null) {
			// 转换灰度图
			final GrayBmpUtil gray = new GrayBmpUtil();
			gray.PutImg(mCameraView.getCurFrame());
			// 照片校验
			iReturn = InvokeSoLib.getInstance().checkSelfPhotoGrayBuffer(
					gray.getGrayImg(), gray.getGrayWidth(),
					gray.getGrayHeight());
			Log.i("CameraPreview","========" + iReturn);
			if (iReturn >= 0) {
				if (iReturn == 0) {
					return true;
				} else if (iReturn == 1) {
					Toast.makeText(
							PictureActivity.this,
							getResources().getString(MResource.getIdByName(this, "string", "picture_face_size")),
							Toast.LENGTH_SHORT).show();
					return false;
				} else if (iReturn == 2) {
					Toast.makeText(
							PictureActivity.this,
							getResources().getString(MResource.getIdByName(this, "string", "picture_face_pose")),
							Toast.LENGTH_SHORT).show();
					return false;
				} else if (iReturn == 3) {
					Toast.makeText(
							PictureActivity.this,
							getResources().getString(MResource.getIdByName(this, "string", "picture_face_position")),
							Toast.LENGTH_SHORT).show();
					return false;
				} else if (iReturn == 4) {
					Toast.makeText(
							PictureActivity.this,
							getResources().getString(MResource.getIdByName(this, "string", "picture_face_more")),
							Toast.LENGTH_SHORT).show();
					return false;
				} else if (iReturn == 5) {
					Toast.makeText(
							PictureActivity.this,
							getResources().getString(MResource.getIdByName(this, "string", "picture_face_none")),
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				Toast.makeText(
						PictureActivity.this,
						getResources().getString(MResource.getIdByName(this, "string", "picture_error")),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			return false;
		}else{
			return false;
		}
	}

	/* 创建屏幕中心矩形区域 */
	private Rect _createCenterScreenRect(int w, int h, View v) {
		// Screen-centred example: a 1080x1920 screen with w=720 and h=960 gives x1=540-360=180 and
		// y1=960-480=480, so the Rect is (180,480,900,1440).
		int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
		Log.i("CameraPreview","目标矩形宽高 w：" + w + " h:" + h);

		if (v != null && v.getHeight() > 0 && v.getWidth() > 0) {
			x1 = v.getWidth() / 2 + v.getLeft() - w / 2;
			y1 = v.getHeight() / 2 + v.getTop() - w / 2;
		} else {
			x1 = DisplayUtil.getScreenMetrics(PictureActivity.this).x / 2 - w / 2;
			y1 = DisplayUtil.getScreenMetrics(PictureActivity.this).y / 2 - h / 2;
		}

		x2 = x1 + w;
		y2 = y1 + h;
		Log.i("CameraPreview", "目标矩形：" + x1 + ":" + y1 + ":" + x2 + ":" + y2);
		return new Rect(x1, y1, x2, y2);
	}
	
	/**
	 * 名     称：showFaceReg<p>
	 * 功能简介： 是否显示摄像头调整<p>
	 * 参数说明： 无<p>
	 * 返回参数： 是否显示摄像头调整<p>
	 */
	private boolean showFaceReg() {
		// -1 is returned only when the "faceregpicture" key was never stored, so the guide overlay
		// shows until setGuided writes a value.
		int guided = this.getSharedPreferences("settings", MODE_PRIVATE).getInt("faceregpicture", -1);
		if(guided == -1){
			return true;
		}
		return false;
	}
	
	/**
	 * 名     称：createFloatView<p>
	 * 功能简介： 提示画面初始化<p>
	 * 参数说明： 无<p>
	 * 返回参数： 无<p>
	 */
	@SuppressWarnings("deprecation")
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = getWindowManager();
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		LayoutInflater inflater = getLayoutInflater();
		mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(this, "layout", "face_reg_picture"),
				null);
		// The overlay is added to the window manager, not the content view, so it covers the whole
		// window until its button or the screen's destroy removes it.
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(this, "id", "reg_btn"));
		mFloatView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing the overlay and recording it as shown means later launches skip it.
				// onDestroy removes it only if it is still attached.
				if(mFloatLayout!=null){
					mWindowManager.removeView(mFloatLayout);
					setGuided();
				}
			}
		});
	}
	
	/**
	 * 名     称：setGuided<p>
	 * 功能简介： 将提示已经显示<p>
	 * 参数说明： 无<p>
	 * 返回参数： 无<p>
	 */
	private void setGuided() {
		SharedPreferences preferences = this.getSharedPreferences("settings", MODE_PRIVATE);
		// Any stored value other than -1 hides the guide; commit writes it synchronously.
		int guided = 1;
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("faceregpicture", guided);
			editor.commit();
		} catch(Exception e) {
			Toast.makeText(this, "获取应用程序版本号失败!",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	// Decodes the supplied Base64 text to bytes for the native library, then leaves for
	// AuthActivity exactly as the camera path does.
	private void setSelfPhoto(String selfPhoto){
		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(
					Base64ImgUtil.GenerateImageByte(selfPhoto));
		}
		showNextActivity();
	}
	
	/**
	 * 名     称：showNextActivity()<p>
	 * 功能简介：显示扫脸界面<p>
	 * 参数说明： 无<p>
	 * 返回参数： 无<p>
	 */
	private void showNextActivity(){
		// Reuses the incoming intent, so its other extras carry over to AuthActivity, with the
		// three style values merged back in. finish then removes this screen from the back stack.
		Intent intent = this.getIntent();
		intent.setClass(this, AuthActivity.class);
		Bundle bd = new Bundle();
		bd.putInt("stylePosition", stylePosition);
		bd.putInt("styleColor", styleColor);
		bd.putInt("styleVoice", styleVoice);
		intent.putExtras(bd);
		startActivity(intent);
		finish();
	}
}
