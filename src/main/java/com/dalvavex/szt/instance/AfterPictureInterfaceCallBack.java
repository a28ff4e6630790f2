/*
 * Callback that CameraViewActivity calls once takeRectPicture has finished.
 */
package com.dalvavex.szt.instance;

/**
 * 拍照完成后的回调
 */
public interface AfterPictureInterfaceCallBack {

	boolean AfterTakePicture();
}
