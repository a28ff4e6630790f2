/*
 * Reads the launch extras, and only when the provider name equals one fixed value sets its layout
 * and forwards the photo flag and the three style ints to PictureActivity, then finishes. For any
 * other name it stays open without a content view. Key events go to App handlers first, and resume
 * forces portrait.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dalvavex.szt.util.App;
import com.alderel.um.dao.MResource;

public class AuthMainActivity extends Activity {

	/**
	 * Extra key under which AuthActivity reads the PersonTask.
	 */
	public final static String PERSONTASK = "person";

	private String strProviderName = "";
	private String strSelfPhoto = ""; // 是否要求拿回自拍照片
	private int stylePosition = 0; // 文字提示位置
	private int styleColor = 0; // 文字颜色
	private int styleVoice = 1; // 声音提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		// getExtras() must be non-null; missing int keys keep the field defaults.
		strProviderName = intent.getExtras().getString("providerName");
		strSelfPhoto = intent.getExtras().getString("isPhoto");
		stylePosition = intent.getExtras().getInt("stylePosition");
		styleColor = intent.getExtras().getInt("styleColor");
		// Unlike the other two ints, styleVoice passes its current value, 1, as the default for a
		// missing key.
		styleVoice = intent.getExtras().getInt("styleVoice", styleVoice);
		
		// Calling equals on the literal means a null providerName simply skips the branch.
		if ("JunYu".equals(strProviderName)) {
			setContentView(MResource.getIdByName(this, "layout",
					"activity_auth_main"));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			OnNextBtnClick();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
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
	protected void onResume() {
		super.onResume();
		
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		App.setLockScreenAndPattern(this, false);
		
		super.onPause();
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
	 * Only the photo flag and the three style values are forwarded, not providerName; finishing
	 * afterwards keeps this activity out of the back stack.
	 */
	private void OnNextBtnClick() {
		Intent intent = new Intent();
		intent.setClass(this, PictureActivity.class);
		Bundle bundle = new Bundle();

		// 是否要求拿回自拍照片
		bundle.putString("isPhoto", strSelfPhoto);
		// 字幕位置
		bundle.putInt("stylePosition", stylePosition);
		// 字幕颜色
		bundle.putInt("styleColor", styleColor);
		// 声音提示
		bundle.putInt("styleVoice", styleVoice);
		intent.putExtras(bundle);

		startActivity(intent);

		this.finish();
	}
}
