/*
 * Runs the liveness check as a state machine driven by two inputs: camera frames scored by the
 * native library in onPreviewFrame, and a one-second clock Runnable posted on the screen's
 * Handler. Init picks the actions and starts the first one. Each action ends when enough done
 * frames arrive or when the clock reaches zero, and endAction then either starts the next action
 * or finishes the check. Without setHandler, no messages are sent and the clock never starts;
 * without setPerson, the result is not stored.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.BaseModuleInterface;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.szt.util.gCount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 活体检测流程：随机选出几个动作，逐帧询问人脸引擎，每个动作须在倒计时内做够次数。
 * 通过Handler向界面发送消息（what 0..9：提示、目标动作、目标次数、结果、成功数、失败数、倒计时、完成次数、动作序号、结束），
 * 播放提示音，并在PersonTask上记录检测是否通过；最佳照片留在引擎中。
 */
public class BodyCheckFlowInstance implements BaseModuleInterface {
	/**
	 * Message what codes sent to the Handler, each carrying an Integer value in obj.
	 */
	public static final int MSG_HINT = 0;
	public static final int MSG_ACTION = 1;
	public static final int MSG_TARGET_COUNT = 2;
	public static final int MSG_RESULT = 3;
	public static final int MSG_SUCCESS_COUNT = 4;
	public static final int MSG_FAIL_COUNT = 5;
	public static final int MSG_CLOCK = 6;
	public static final int MSG_DONE_COUNT = 7;
	public static final int MSG_ACTION_RANGE = 8;
	public static final int MSG_FINISH = 9;

	/** 提示：清空、请做动作、无人脸、超时 */
	private static final int HINT_NONE = 0;
	/**
	 * Hint values, which hint() sends only when they differ from the last hint sent.
	 */
	private static final int HINT_NODO_WARN = 1;
	private static final int HINT_NOBODY = 6;
	private static final int HINT_TIMEOUT = 7;

	/** 动作：左转头、右转头、抬头、低头、张嘴、闭眼 */
	private static final Integer[] ACTIONS = { 1, 2, 3, 4, 5, 6 };
	/**
	 * Number of actions per check, done frames needed per action, and seconds allowed per action.
	 */
	public static final int ACTION_NUM = 3;
	public static final int TARGET_COUNT = 2;
	private static final int ACTION_SECONDS = 5;

	/**
	 * Set by getInstance(Context); the no-argument getInstance returns null until then, and
	 * CameraViewActivity checks for that.
	 */
	private static BodyCheckFlowInstance mInstance = null;

	public static BodyCheckFlowInstance getInstance() {
		return mInstance;
	}

	/**
	 * Lazy creation with a double check under the class lock; the Context is not used.
	 */
	public static BodyCheckFlowInstance getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (BodyCheckFlowInstance.class) {
				if (mInstance == null) {
					mInstance = new BodyCheckFlowInstance();
				}
			}
		}
		return mInstance;
	}

	private Handler mHandler = null;
	private PersonTask mPerson = null;
	private boolean mInit = false;
	private boolean mRunning = false;
	private List<Integer> mActions = new ArrayList<Integer>();
	private int mActionIndex;
	private int mDoneCount;
	private int mSuccessCount;
	private int mFailCount;
	private int mSecondsLeft;
	/**
	 * -1 matches no hint, so the first hint after Init is always sent.
	 */
	private int mLastHint = -1;
	/**
	 * Uptime of the previous processed frame, used to add the gap before a no-face frame to the
	 * no-face time.
	 */
	private long mLastFrameTime = 0;

	private final Runnable mClockTick = new Runnable() {
		@Override
		public void run() {
			onClockTick();
		}
	};

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setPerson(PersonTask person) {
		mPerson = person;
	}

	@Override
	public boolean Init() {
		List<Integer> all = new ArrayList<Integer>();
		Collections.addAll(all, ACTIONS);
		// Shuffling and then taking the first three gives three distinct actions chosen at random
		// from the six.
		Collections.shuffle(all);
		mActions = all.subList(0, ACTION_NUM);
		mActionIndex = 0;
		mSuccessCount = 0;
		mFailCount = 0;
		mLastHint = -1;
		// Resets the frame statistics so they cover only this check.
		gCount.reset();
		mInit = true;
		mRunning = true;
		post(MSG_SUCCESS_COUNT, 0);
		post(MSG_FAIL_COUNT, 0);
		startAction();
		return true;
	}

	@Override
	public boolean IsInit() {
		return mInit;
	}

	@Override
	public boolean Release() {
		mRunning = false;
		mInit = false;
		if (mHandler != null) {
			// Removing the pending tick stops the clock, and mRunning false makes later frames
			// count as dropped.
			mHandler.removeCallbacks(mClockTick);
		}
		PlaySoundInstance sound = PlaySoundInstance.getInstance();
		if (sound != null) {
			sound.pauseMediaPlay();
		}
		return true;
	}

	@Override
	public String getLastError() {
		return null;
	}

	/**
	 * 播放提示音，iSound为PlaySoundInstance中的声音序号，iLoop为重复次数
	 */
	public void PlaySoundChanged(int iSound, int iLoop) {
		PlaySoundInstance sound = PlaySoundInstance.getInstance();
		if (sound != null && sound.IsInit()) {
			sound.playSoundPoolById(iSound, iLoop, -1);
		}
	}

	/**
	 * 相机的每一帧预览（NV21）
	 */
	public void onPreviewFrame(byte[] nv21, int width, int height) {
		// Every frame is counted; frames that arrive while the check is not running are also
		// counted as dropped.
		gCount.addCameraFrame();
		if (!mRunning) {
			gCount.addDropFrame();
			return;
		}
		gCount.addProcessFrame();
		long now = SystemClock.uptimeMillis();
		int result = InvokeSoLib.getInstance().checkBodyFrame(nv21, width, height);
		if (result == InvokeSoLib.FRAME_ERROR) {
			gCount.addDropFrame();
		} else if (result == InvokeSoLib.FRAME_NO_FACE) {
			if (mLastFrameTime > 0) {
				// Adds the time since the previous processed frame. This is skipped when no frame
				// has been processed yet.
				gCount.addNullCountTime(now - mLastFrameTime);
			}
			hint(HINT_NOBODY);
		} else if (result == InvokeSoLib.FRAME_FACE) {
			hint(HINT_NODO_WARN);
		} else {
			// Any other result counts as one done frame; with a target of 2, the second such frame
			// ends the action as a success.
			hint(HINT_NONE);
			mDoneCount++;
			post(MSG_DONE_COUNT, mDoneCount);
			if (mDoneCount >= TARGET_COUNT) {
				endAction(true);
			}
		}
		// Updated for every processed frame, including error frames.
		mLastFrameTime = now;
	}

	private void startAction() {
		mDoneCount = 0;
		mSecondsLeft = ACTION_SECONDS;
		post(MSG_ACTION_RANGE, mActionIndex + 1);
		post(MSG_ACTION, mActions.get(mActionIndex));
		post(MSG_TARGET_COUNT, TARGET_COUNT);
		// Result 2 means pending; endAction sends 0 for success and 1 for failure.
		post(MSG_RESULT, 2);
		post(MSG_CLOCK, mSecondsLeft);
		PlaySoundInstance sound = PlaySoundInstance.getInstance();
		if (sound != null) {
			sound.startMediaPlay();
		}
		if (mHandler != null) {
			// Removing first ensures that only one tick is ever pending.
			mHandler.removeCallbacks(mClockTick);
			mHandler.postDelayed(mClockTick, 1000);
		}
	}

	private void onClockTick() {
		if (!mRunning) {
			return;
		}
		// Counts down from 5 to 0 over five ticks, and at zero the action fails with the timeout
		// hint.
		mSecondsLeft--;
		post(MSG_CLOCK, mSecondsLeft);
		if (mSecondsLeft <= 0) {
			hint(HINT_TIMEOUT);
			endAction(false);
		} else {
			mHandler.postDelayed(mClockTick, 1000);
		}
	}

	/* 一个动作结束：记成功或失败，进入下一个动作或结束检测 */
	private void endAction(boolean bSuccess) {
		if (mHandler != null) {
			mHandler.removeCallbacks(mClockTick);
		}
		if (bSuccess) {
			mSuccessCount++;
			post(MSG_RESULT, 0);
			post(MSG_SUCCESS_COUNT, mSuccessCount);
			PlaySoundChanged(PlaySoundInstance.SUCCESS, 0);
		} else {
			mFailCount++;
			post(MSG_RESULT, 1);
			post(MSG_FAIL_COUNT, mFailCount);
			PlaySoundChanged(PlaySoundInstance.FAIL, 0);
		}
		// Moves on after every action, whatever its result.
		mActionIndex++;
		if (mActionIndex < mActions.size()) {
			startAction();
			return;
		}
		mRunning = false;
		PlaySoundInstance sound = PlaySoundInstance.getInstance();
		if (sound != null) {
			sound.pauseMediaPlay();
		}
		// A pass needs more successes than failures, which with three actions means at least two
		// successes.
		boolean bPassed = mSuccessCount > mFailCount;
		if (mPerson != null) {
			mPerson.setbBodySuccess(bPassed);
		}
		// Finish value 0 means passed and 1 means failed.
		post(MSG_FINISH, bPassed ? 0 : 1);
	}

	private void hint(int iHint) {
		// Drops repeated hints so that per-frame results do not flood the Handler with identical
		// messages.
		if (iHint != mLastHint) {
			mLastHint = iHint;
			post(MSG_HINT, iHint);
		}
	}

	private void post(int what, int value) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(what, Integer.valueOf(value)));
		}
	}
}
