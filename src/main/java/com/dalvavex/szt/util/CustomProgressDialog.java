/*
 * ProgressDialog whose cancelability is fixed at construction, with a setter that takes a resource
 * id and plain show and dismiss wrappers.
 */
package com.dalvavex.szt.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * loading对话框
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, boolean cancelable) {
		super(context);
		setCancelable(cancelable);
	}

	public void setMessage(int resId) {
		// Resolves the string resource through the dialog's own context.
		setMessage(getContext().getString(resId));
	}

	public void showDialog() {
		show();
	}

	public void dismissDialog() {
		dismiss();
	}
}
