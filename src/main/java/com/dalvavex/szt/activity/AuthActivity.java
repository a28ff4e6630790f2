/*
 * Runs a face-action check screen. It embeds a camera activity's window in its own layout through
 * LocalActivityManager and hands its Handler to the BodyCheckFlowInstance singleton. It then turns
 * the messages that singleton posts (hints, required actions, counts, results, countdown, finish)
 * into text, colour and check-icon changes. onCreate creates the PlaySound, SharedPrefCfg and
 * BodyCheckFlow singletons if absent, onResume initialises them and registers the Handler, and
 * onDestroy releases them. A full-window guide overlay appears until its button is tapped once,
 * and when frame display is enabled a Timer posts frame statistics through the same Handler.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.gCount;
import com.alderel.um.dao.MResource;

import java.util.Timer;
import java.util.TimerTask;

public class AuthActivity extends ActivityGroup {
	private int stylePosition = 0; // 文字提示位置
	private int styleColor = 0; // 文字颜色
	private int styleVoice = 1; // 声音提示
	/**
	 * Set in onPause to whether media was playing, and read in onResume to restart it; it stays
	 * false until the first pause.
	 */
	private boolean bBeforePauseTickPlay = false;

	/**
	 * Key under which the camera activity is started and later fetched from LocalActivityManager;
	 * both calls in CreateCameraView must use this same string.
	 */
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";

	private WindowManager mWindowManager = null;
	/**
	 * Created in onResume only when frame display is enabled; cancelled and set to null in
	 * onDestroy.
	 */
	private Timer mTimer;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getIdByName(this, "layout","activity_auth"));

		Intent intent = this.getIntent();
		// getExtras() must be non-null here or onCreate throws; getInt without a default returns 0
		// for a missing key, so an absent styleVoice becomes 0 rather than the field's 1.
		stylePosition = intent.getExtras().getInt("stylePosition");
		styleColor = intent.getExtras().getInt("styleColor");
		styleVoice = intent.getExtras().getInt("styleVoice");

		// The guide overlay is only created while the "faceregauth" preference has never been
		// written.
		if (showFaceReg()) {
			createFloatView();
		}

		// Each singleton gets this activity as context only if no instance exists yet; an existing
		// instance is reused.
		if (PlaySoundInstance.getInstance() == null) {
			PlaySoundInstance.getInstance(this);
		}

		if (SharedPrefCfgInstance.getInstance() == null) {
			SharedPrefCfgInstance.getInstance(this);
		}

		if (BodyCheckFlowInstance.getInstance() == null) {
			BodyCheckFlowInstance.getInstance(this);
		}

		// 设置屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (App.onKeyDown(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (App.dispatchKeyEvent(this, event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-requests portrait on every resume whenever another orientation is requested.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// If the camera view cannot be embedded, the whole app exits instead of showing this
		// screen without a preview.
		if (CreateCameraView() == false) {
			App.ExitApp();
		}

		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Init();
		}

		{
			// The person passed under AuthMainActivity.PERSONTASK is given to the flow on every
			// resume, before setHandler and Init run; it is null if the intent lacks that extra.
			PersonTask person = (PersonTask)getIntent().getSerializableExtra(AuthMainActivity.PERSONTASK);
			BodyCheckFlowInstance.getInstance().setPerson(person);
		}

		if (BodyCheckFlowInstance.getInstance() != null) {
			// The flow reports progress only through this Handler, which is set again on every
			// resume; Init runs only while IsInit reports false.
			BodyCheckFlowInstance.getInstance().setHandler(mHandler);

			if (BodyCheckFlowInstance.getInstance().IsInit() == false) {
				BodyCheckFlowInstance.getInstance().Init();
			}
		}

		if (SharedPrefCfgInstance.getInstance() != null) {
			if (SharedPrefCfgInstance.getInstance().IsInit() == false) {
				SharedPrefCfgInstance.getInstance().Init();
			}
		}

		if (SharedPrefCfgInstance.getInstance().IsFrameShow()) {
			if (mTimer == null) {
				mTimer = new Timer();
			}

			// First run after 3000 ms, then every 3000 ms; each resume schedules another task on
			// the same Timer, and all of them stop together at cancel in onDestroy.
			mTimer.schedule(new ShowFPSInfo(), 3000, 3000);
		}

		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().startMediaPlay();
		}

		// Paired with the call in onPause, which passes false.
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		App.setLockScreenAndPattern(this, false);

		// Captured before pausing so that onResume restarts playback only if it was running at
		// this point.
		bBeforePauseTickPlay = PlaySoundInstance.getInstance()
				.IsMediaPlaying();

		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The three singletons initialised in onResume are released here, even if
		// parseFinishBodyCheck already released the flow.
		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}

		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Release();
		}

		if (SharedPrefCfgInstance.getInstance() != null) {
			SharedPrefCfgInstance.getInstance().Release();
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		// 引导画面未关闭时随界面移除
		if (mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
			// mFloatLayout is only assigned in createFloatView, which also sets mWindowManager, so
			// the manager is non-null here; isAttachedToWindow skips an overlay the user already
			// dismissed.
			mWindowManager.removeView(mFloatLayout);
		}
	}

	// LocalActivityManager使用
	@SuppressLint("ResourceAsColor")
	private boolean CreateCameraView() {
		boolean bReturn = false;

		LocalActivityManager Mgr = this.getLocalActivityManager();

		if (Mgr != null) {
			Intent CameraViewIntent = new Intent(this, CameraViewActivity.class);

			// 若参数设置为SINGLE_TOP时，如果目标Activity在activity栈已经存在时，就不会再去创建一个新的activity实例
			CameraViewIntent
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			// 是否预览全屏
			if (SharedPrefCfgInstance.getInstance() != null) {
				// The preview-size setting is passed only when the config singleton exists;
				// otherwise the camera activity gets no such extra.
				CameraViewIntent.putExtra("SURFACE_SIZE_RATE_BFULL",
						SharedPrefCfgInstance.getInstance()
								.getSurfaceSizeRate());
			}

			// 设置一个唯一的activity的id
			Mgr.startActivity(CAMERAACTIVITYNAME, CameraViewIntent);

			FrameLayout fLayout = (FrameLayout) findViewById(MResource
					.getIdByName(this, "id", "CameraActivity_TakeInfo"));

			if (fLayout != null) {
				// This runs on every resume, so the decor view attached on a previous resume is
				// removed before it is attached again.
				fLayout.removeAllViews();

				CameraViewActivity cCameraView = (CameraViewActivity) Mgr
						.getActivity(CAMERAACTIVITYNAME);

				if (cCameraView != null) {

					ImageView greenSurface = (ImageView) cCameraView
							.findViewById(MResource.getIdByName(this, "id",
									"GreenSurface"));
					if (greenSurface != null) {
						greenSurface.setBackgroundResource(MResource
								.getIdByName(this, "drawable",
										"shape_corner_line_green"));
					}

					// Attaching the child activity's decor view to this frame is what makes the
					// camera content appear inside this layout.
					View v = cCameraView.getWindow().getDecorView();
					fLayout.addView(v);

					bReturn = true;
				}
			}
		}

		return bReturn;
	}

	// 处理接收到消息后的处理事件
	private void OnMsg(Message msg) {
		// Every flow message carries an Integer in obj, and a null obj is ignored; what 10 comes
		// from ShowFPSInfo and carries a String instead.
		Object oText = msg.obj;

		switch (msg.what) {
		case BodyCheckFlowInstance.MSG_HINT: {
			if (oText != null) {
				parseHintMsg(((Integer) oText).intValue());
			}
		}
			break;
		case BodyCheckFlowInstance.MSG_ACTION: {
			if (oText != null) {
				parseTargetOperationAction(((Integer) oText).intValue());
			}
		}
			break;
		case BodyCheckFlowInstance.MSG_TARGET_COUNT: {
			if (oText != null) {
				parseTargetOperationCount(((Integer) oText).intValue());

				// The same count also fills the row of icons. For example, 2 checks icons 1 and 2
				// and unchecks the rest.
				parseCheckImgView(
						MResource.getIdByName(this, "id",
								"operation_count_range"), ((Integer) oText)
								.intValue());
			}
		}
			break;
		case BodyCheckFlowInstance.MSG_RESULT: {
			if (oText != null) {
				parseOperationResult(((Integer) oText).intValue());
			}
		}
			break;
		case BodyCheckFlowInstance.MSG_SUCCESS_COUNT: {
			if (oText != null) {
				parseTotalCount(MResource.getIdByName(this, "id",
						"operation_success_count"), ((Integer) oText)
						.intValue());
			}
		}
			break;
		case BodyCheckFlowInstance.MSG_FAIL_COUNT: {
			if (oText != null) {
				parseTotalCount(MResource.getIdByName(this, "id",
						"operation_fail_count"), ((Integer) oText).intValue());
			}
		}
			break;
		case BodyCheckFlowInstance.MSG_CLOCK: {
			if (oText != null) {
				parseClockTimeCheckImgView(
						MResource.getIdByName(this, "id", "operation_count_time"),
						((Integer) oText).intValue());
			}
		}
			break;
		case BodyCheckFlowInstance.MSG_DONE_COUNT: {
			if (oText != null) {
				parseDoneOperationCount(((Integer) oText).intValue());
			}
		}
			break;
		case BodyCheckFlowInstance.MSG_ACTION_RANGE: {
			if (oText != null) {
				parseCheckImgView(
						MResource.getIdByName(this, "id",
								"operation_action_range"), ((Integer) oText)
								.intValue());
			}
		}
			break;
		case BodyCheckFlowInstance.MSG_FINISH: {
			if (oText != null) {
				parseFinishBodyCheck(((Integer) oText).intValue());
			}
		}
			break;
		// Posted by ShowFPSInfo with the formatted frame statistics.
		case 10: { // 帧率信息
			String strText = ((String) msg.obj);

			TextView tvWarning = (TextView) this.findViewById(MResource
					.getIdByName(this, "id", "CountTime_Warning"));

			tvWarning.setText(strText);

			break;
		}
		default:
			break;
		}
	}

	// 解析指定文本变更
	private boolean parseHintMsg(int iReturn) {
		// Non-negative codes 0 to 7 pick a hint string, and 3 and 4 also ask the flow to play a
		// sound; a larger code leaves the text unchanged but still returns true. A negative code
		// returns false.
		boolean bReturn = false;

		if (iReturn >= 0) {

			TextView hintTV = (TextView) this.findViewById(MResource
					.getIdByName(this, "id", "hint_msg"));

			if (hintTV != null) {
				if (iReturn == 0) {
					hintTV.setText("");
				} else if (iReturn == 1) {
					hintTV.setText(MResource.getIdByName(this, "string",
							"hint_msg_nodo_warn"));
				} else if (iReturn == 2) {
					hintTV.setText(MResource.getIdByName(this, "string",
							"hint_msg_nodo_fail"));
				} else if (iReturn == 3) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(PlaySoundInstance.FRONT, 0);
					hintTV.setText(MResource.getIdByName(this, "string",
							"hint_msg_straight_camera"));
				} else if (iReturn == 4) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(PlaySoundInstance.ANEAR, 0);
					hintTV.setText(MResource.getIdByName(this, "string",
							"hint_msg_close_camera"));
				} else if (iReturn == 5) {
					hintTV.setText(MResource.getIdByName(this, "string",
							"hint_msg_moreface"));
				} else if (iReturn == 6) {
					hintTV.setText(MResource.getIdByName(this, "string",
							"hint_msg_nobody"));
				} else if (iReturn == 7) {
					hintTV.setText(MResource.getIdByName(this, "string",
							"hint_msg_timeout"));
				}

				bReturn = true;
			}
		}

		return bReturn;
	}

	// 解析需要操作的次数的变化
	private boolean parseTargetOperationCount(int iReturn) {
		// Code 0 shows the default text and 1 to 3 the matching count string; other non-negative
		// codes change nothing but still return true.
		boolean bReturn = false;

		if (iReturn >= 0) {
			TextView operationTV = (TextView) this.findViewById(MResource
					.getIdByName(this, "id", "operation_count"));

			if (operationTV != null) {

				if (iReturn == 0) {
					operationTV
							.setText(MResource.getIdByName(this, "string",
									"operation_default"));
				} else if (iReturn == 1) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_count1"));
				} else if (iReturn == 2) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_count2"));
				} else if (iReturn == 3) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_count3"));
				}

				bReturn = true;
			}
		}

		return bReturn;
	}

	// 解析需要的动作的变化
	private boolean parseTargetOperationAction(int iReturn) {
		// Codes 1 to 6 select an action string, and 3, 5 and 6 also trigger the matching sound;
		// code 0 restores the default text.
		boolean bReturn = false;

		if (iReturn >= 0) {
			TextView operationTV = (TextView) this.findViewById(MResource
					.getIdByName(this, "id", "operation_action"));

			if (operationTV != null) {

				if (iReturn == 0) {
					operationTV
							.setText(MResource.getIdByName(this, "string",
									"operation_default"));
				} else if (iReturn == 1) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_action_lefthead"));
				} else if (iReturn == 2) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_action_righthead"));
				} else if (iReturn == 3) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(PlaySoundInstance.UP, 0);
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_action_uphead"));
				} else if (iReturn == 4) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_action_downhead"));
				} else if (iReturn == 5) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(PlaySoundInstance.MOUTH, 0);
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_action_openmouth"));
				} else if (iReturn == 6) {
					BodyCheckFlowInstance.getInstance().PlaySoundChanged(PlaySoundInstance.EYE, 0);
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_action_closeeye"));
				}

				bReturn = true;
			}
		}

		return bReturn;
	}

	// 只有两个结果文本不一样，其他的都没区别
	private boolean parseOperationResult(int iReturn) {
		// Code 0 shows success in white with fail dimmed, code 1 the reverse, and any other
		// non-negative code dims both.
		boolean bReturn = false;

		if (iReturn >= 0) {
			TextView operationFailTV = (TextView) this.findViewById(MResource
					.getIdByName(this, "id", "operation_fail"));
			TextView operationSuccessTV = (TextView) this
					.findViewById(MResource
							.getIdByName(this, "id", "operation_success"));
			if ((operationFailTV != null) && (operationSuccessTV != null)) {

				if (iReturn == 0) {
					operationSuccessTV.setTextColor(getResources().getColor(
							MResource.getIdByName(this, "color", "white")));
					operationFailTV.setTextColor(getResources().getColor(
							MResource.getIdByName(this, "color", "lowwhite")));
				} else if (iReturn == 1) {
					operationFailTV.setTextColor(getResources().getColor(
							MResource.getIdByName(this, "color", "white")));
					operationSuccessTV.setTextColor(getResources().getColor(
							MResource.getIdByName(this, "color", "lowwhite")));
				} else { // 灰色
					operationFailTV.setTextColor(getResources().getColor(
							MResource.getIdByName(this, "color", "lowwhite")));
					operationSuccessTV.setTextColor(getResources().getColor(
							MResource.getIdByName(this, "color", "lowwhite")));
				}

				bReturn = true;
			}
		}

		return bReturn;
	}

	// 两个计数器只有名字不一样
	private boolean parseTotalCount(int id, int iReturn) {
		// Shared by the success and fail counters via the view id; both map codes 0 to 3 onto the
		// same done-count strings.
		boolean bReturn = false;

		if (iReturn >= 0) {
			TextView operationTV = (TextView) this.findViewById(id);

			if (operationTV != null) {

				if (iReturn == 0) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_done_count0"));
				} else if (iReturn == 1) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_done_count1"));
				} else if (iReturn == 2) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_done_count2"));
				} else if (iReturn == 3) {
					operationTV.setText(MResource.getIdByName(this, "string",
							"operation_done_count3"));
				}

				bReturn = true;
			}
		}

		return bReturn;
	}

	// 对需要的动作次序的处理
	private boolean parseDoneOperationCount(int iReturn) {
		// Only codes 0 to 3 change icons, and setCheckAbleImgViewChanged only enables icons and
		// never resets them, so a smaller value later leaves earlier icons enabled.
		boolean bReturn = false;

		if (iReturn >= 0) {
			LinearLayout parentLinear = (LinearLayout) this.findViewById(
					MResource.getIdByName(this, "id", "operation_count_range")
					);

			if (parentLinear != null) {
				if ((0 <= iReturn) && (iReturn <= 3)) {
					setCheckAbleImgViewChanged(parentLinear, iReturn);
				}
				bReturn = true;
			}
		}

		return bReturn;
	}

	// 解析需要检测的动作的变化
	private boolean parseCheckImgView(int id, int iReturn) {
		// Checks icons 1 through iReturn; code 0 unchecks every icon.
		boolean bReturn = false;

		if (iReturn >= 0) {
			LinearLayout parentLinear = (LinearLayout) this.findViewById(id);

			if (parentLinear != null) {
				if (iReturn >= 0) {
					setCheckImgViewChanged(parentLinear, 1, iReturn);
				}

				bReturn = true;
			}
		}

		return bReturn;
	}

	// 倒计时图标的变化
	private boolean parseClockTimeCheckImgView(int id, int iReturn) {
		boolean bReturn = false;

		if (iReturn >= 0) {
			LinearLayout parentLinear = (LinearLayout) this.findViewById(id);

			if (parentLinear != null) {
				if (iReturn >= 0) {
					// Checks positions 6-n through 5, so n remaining shows as n icons ending at
					// the fifth. For example, n=3 checks icons 3, 4 and 5. n=0 checks none, and n
					// above 5 checks icons 1 to 5.
					setCheckImgViewChanged(parentLinear, 6 - iReturn, 5);
				}

				bReturn = true;
			}
		}

		return bReturn;
	}

	// 处理结束后跳转
	private boolean parseFinishBodyCheck(int iReturn) {
		// The launching intent, with all its extras including the person, is reused to open
		// ResultActivity; this activity then finishes, which leads to onDestroy.
		boolean bReturn = false;

		if (iReturn >= 0) {
			if (BodyCheckFlowInstance.getInstance() != null) {
				BodyCheckFlowInstance.getInstance().Release();
			}

			Intent intent = this.getIntent();
			intent.setClass(this, ResultActivity.class);

			this.startActivity(intent);

			this.finish();
			bReturn = true;
		}

		return bReturn;
	}

	// 改变多个check组件(iStart到iEnd范围的改变为选中状态)
	private boolean setCheckImgViewChanged(LinearLayout ParentLinear,
			int iStart, int iEnd) {
		// Children are counted from 1, and each one is cast to ImageView, so the parent must hold
		// only ImageViews; positions in [iStart, iEnd] get "check" and all others get "uncheck".
		boolean bReturn = false;

		if (ParentLinear != null) {

			ImageView img;
			for (int i = 1; i <= ParentLinear.getChildCount(); i++) {

				img = (ImageView) ParentLinear.getChildAt(i - 1);

				if ((iStart <= i) && (i <= iEnd)) {
					img.setImageResource(MResource.getIdByName(this,
							"drawable", "check"));
				} else
					img.setImageResource(MResource.getIdByName(this,
							"drawable", "uncheck"));

			}

			bReturn = true;
		}

		return bReturn;
	}

	private boolean setCheckAbleImgViewChanged(LinearLayout ParentLinear,
			int iStart) {
		// Sets "check2_enable" on icons 1 through iStart and leaves later icons untouched; iStart
		// 0 changes nothing.
		boolean bReturn = false;

		if (ParentLinear != null) {
			bReturn = true;
			ImageView img;
			for (int i = 1; i <= ParentLinear.getChildCount(); i++) {

				img = (ImageView) ParentLinear.getChildAt(i - 1);

				if ((1 <= i) && (i <= iStart)) {
					img.setImageResource(MResource.getIdByName(this,
							"drawable", "check2_enable"));
				}
			}
		}

		return bReturn;
	}

	// 是否需要显示人脸识别引导
	private boolean showFaceReg() {
		// -1 is the default for a key that has never been written; setGuided stores 1.
		SharedPreferences preferences = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		int guided = preferences.getInt("faceregauth", -1);
		return guided == -1;
	}

	private WindowManager.LayoutParams wmParams;
	private ImageView mFloatView = null; // 悬浮view
	private LinearLayout mFloatLayout;

	// 创建悬浮窗
	private void createFloatView() {
		// Only position and size are set; all other LayoutParams fields keep their constructor
		// defaults.
		wmParams = new WindowManager.LayoutParams();

		mWindowManager = getWindowManager();

		// 悬浮窗参数设置
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		// 悬浮窗按钮
		LayoutInflater inflater = getLayoutInflater();
		mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(
				this, "layout", "face_reg_auth"), null);
		// The overlay covers the whole window until its button is tapped or the screen is
		// destroyed.
		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = (ImageView) mFloatLayout.findViewById(MResource
				.getIdByName(this, "id", "reg_btn"));
		// Tapping removes the overlay and records the guide as seen. mFloatLayout stays non-null
		// afterwards, which is why onDestroy also checks isAttachedToWindow.
		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					setGuided();
				}
			}
		});
	}

	// 提示过
	private void setGuided() {
		// commit writes the flag synchronously; any exception from the editor only shows a short
		// toast.
		SharedPreferences preferences = this.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		int guided = 1;
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("faceregauth", guided);
			editor.commit();

		} catch (Exception e) {
			Toast.makeText(this, "获取应用程序版本号失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on the Timer thread, so it only formats the gCount counters and posts the text to
	 * mHandler, which applies it on the UI thread. For example, 6000 from getTimeCount gives
	 * totalSeconds 6, and 150 camera frames give fCamera = 100.0*150/6 = 2500. Less than 1000
	 * gives 0 seconds, so nothing is posted.
	 */
	class ShowFPSInfo extends TimerTask {

		@Override
		public void run() {
			long totalSeconds = gCount.getTimeCount() / 1000;

			if (totalSeconds != 0) {
				int TotalCamera = gCount.getCameraFrameCount();
				int fCamera = (int) (100.0 * TotalCamera / totalSeconds);
				int fProcess = (int) (100.0 * gCount.getProcessFrameCount() / totalSeconds);

				// 倒计时帧率和耗时
				String strFrame = "[" + totalSeconds + ";" + TotalCamera + "]"
						+ "照" + fCamera + ";处理:" + fProcess + ";空:"
						+ (gCount.getNullCountTime() / 1000) + ";丢弃:"
						+ gCount.getDropFrameCount();

				if (mHandler != null) {
					Message message = new Message();
					message.what = 10;
					message.obj = strFrame;
					mHandler.sendMessage(message);
				}
			}
		}
	}

}
