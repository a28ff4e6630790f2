/*
 * Turns a string sent in a Handler message into a screen launch; null or empty text is ignored.
 */
package com.garlator.credit.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garlator.credit.R;
import com.garlator.credit.ui.common.NewsWebViewActivity;
import com.garlator.credit.ui.main.MainActivity;

/**
 * 消息处理类
 */
public class MiMsgHandle extends Handler {

	private Context context;

	public MiMsgHandle(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		String content = (String) msg.obj;
		if (content != null && !"".equals(content)) {
			// Any text containing "http" anywhere is treated as a page address; all other text
			// just opens the main activity.
			if (content.contains("http")) {
				Intent newIntent = new Intent(context, NewsWebViewActivity.class);
				// A new task is required when the context is not an Activity.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("url", content);
				bundle.putString("title", context.getString(R.string.app_name));
				newIntent.putExtras(bundle);
				context.startActivity(newIntent);
			} else {
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

}
