/*
 * Starts the face-authentication activity with a provider name taken from the request, plus the
 * stored photo and style options. It then blocks the calling thread on the shared lock until
 * another thread notifies it, and returns whatever Result holds at that point.
 */
package com.alderel.um.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvavex.szt.activity.AuthMainActivity;
import com.alderel.um.util.WebUtil;

import java.util.Map;

public class UniTrust {
	private Activity mContext = null;
	private String mStrResValue = "";

	private String strSelfPhoto="";
	private int stylePosition=0;
	private int styleColor=0;
	private int styleVoice=1;

	public final static String APP_PACK_NAME = "com.alderel.umandroid";
	/**
	 * Shared monitor: faceAuth waits on it, and UpdateUtil notifies it when a download fails, is
	 * declined or hands off to the installer.
	 */
	public static final Object sLock = new Object();

	public UniTrust(Activity activity) {
		mContext = activity;

	}

	public String getStrSelfPhoto() {
		return strSelfPhoto;
	}

	public void setStrSelfPhoto(String strSelfPhoto) {
		this.strSelfPhoto = strSelfPhoto;
	}

	public int getStylePosition() {
		return stylePosition;
	}

	public void setStylePosition(int stylePosition) {
		this.stylePosition = stylePosition;
	}

	public int getStyleColor() {
		return styleColor;
	}

	public void setStyleColor(int styleColor) {
		this.styleColor = styleColor;
	}

	public int getStyleVoice() {
		return styleVoice;
	}

	public void setStyleVoice(int  styleVoice) {
		this.styleVoice = styleVoice;
	}

	/**
	 * Returns the value read from Result after waking, which stays null if nothing was stored;
	 * returns an empty string if setup throws or the wait is interrupted.
	 */
	public String faceAuth(String aSource) {
		String returnString = "";
		try {
			Map<String, String> params = WebUtil.getURLRequest(aSource);

			Intent intent = new Intent(mContext, AuthMainActivity.class);

			Bundle bundle = new Bundle();
			// A missing or empty providerName falls back to the default, so a request without that
			// key sends JunYu.
			if (null == params.get("providerName")
					|| "".equals(params.get("providerName"))) {
				bundle.putString("providerName", "JunYu");
			} else {
				bundle.putString("providerName",
						params.get("providerName"));
			}

			bundle.putString("isPhoto", strSelfPhoto);
			bundle.putInt("stylePosition", stylePosition);
			bundle.putInt("styleColor", styleColor);
			bundle.putInt("styleVoice", styleVoice);
			intent.putExtras(bundle);

			// 清掉上一次的结果，本次流程没有给出结果时不返回旧值
			Result.setPayResult(null);
			mContext.startActivity(intent);

			// Block until the result has been posted and the lock is notified
			synchronized (sLock) {

				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag so code higher up can still see the
					// interruption.
					Thread.currentThread().interrupt();
					return returnString;
				}
			}
		} catch (Exception e1) {
			return returnString;
		}

		mStrResValue = Result.getPayResult();
		return mStrResValue;

	}

}
