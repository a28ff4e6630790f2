/*
 * Converts each photo the native library holds from NV21 to a rotated, downscaled JPG and writes
 * it back under the same index, then Base64-encodes the library's data template and posts it to
 * the handler. The photos are handled first, then the template is read, and only then is the
 * handler notified. The NV21 path goes YuvImage, then JPG bytes, then Bitmap, then a matrix
 * transform, then bytes back to the library. When InvokeSoLib has no instance, the photo count
 * stays zero and no photos are processed.
 */
package com.dalvavex.szt.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BaseThread;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.HttpConnection;
import com.dalvavex.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 传输人脸数据线程
 * 1.获取照片，转为JPG后写回底层.
 * 2.获取数据模板，以Base64形式通知Handler.
 */
public class UploadPhotoThread extends BaseThread {
	private PersonTask mPerson = null;

	/**
	 * Receives the message with the encoded template; it is set once in the constructor and must
	 * be non-null, since it is used without a check.
	 */
	private Handler mHandler = null;

	private HttpConnection mHttpUpConnection = null;

	private Bitmap mBMPTemp = null;

	private YuvImage mYuvImg = null;

	private int iTryCount;

	private ByteArrayOutputStream mOutStream;

	public UploadPhotoThread(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		iTryCount = 0;

		//获取照片
		NV21PhotoBufParam outImgParam;
		int iTotalCount = 0;//获取到的照片张数
		if (InvokeSoLib.getInstance() != null) {
			iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
		}
		for (int i = 0; i < iTotalCount; i++) {
			outImgParam = new NV21PhotoBufParam();
			_getBestPhotoFromBottom(outImgParam, i);
		}

		//获取数据模板
		OFDataParam outParam = new OFDataParam();
		// Any exception while reading or encoding the template leaves this null, so the handler is
		// then sent a null obj.
		String strPhoto = _getBestPhotoFromBottom(outParam);

		//通知发送数据回校验线程
		while (!IsExit()) {
			// The send always returns true, so every pass through the loop posts one message and
			// then calls ThreadEnd.
			if (_GetBestPhotoResult(true, strPhoto))
				ThreadEnd();
		}
	}

	/**
	 * 获取到最佳照片，通知发送数据线程
	 * @param bBodySuccess 是否获取到BestPhoto
	 */
	private boolean _GetBestPhotoResult(boolean bBodySuccess, String strPhoto) {
		// Callers tell this message apart by what == 1; obj carries the Base64 string or null, and
		// the boolean argument is not read.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = strPhoto;
		mHandler.sendMessage(msg);
		return true;
	}

	/**
	 * 保存照片到底层数据记录集
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam, int iIndex) {

		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
			}
			Log.i("CA2", "\u7167\u7247size:" + outParam.FeatureBuf.length);

			// The library fills the buffer in place; JPG quality 100 keeps the intermediate step
			// as close to lossless as JPEG allows before resizing.
			if (outParam.FeatureBuf != null) {
				mOutStream = new ByteArrayOutputStream();
				mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21, outParam.iWidth, outParam.iHeight, null);
				//压缩为JPG
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
				//转为bmp格式
				mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());
				Matrix matrix = new Matrix();
				// The rotation and the scale are chained on one matrix, so createBitmap applies
				// both in a single pass.
				matrix.postRotate(-90);
				float scale = 0;//缩放系数
				// The scale is taken from the height before rotation, so that side becomes the
				// output width. Example: a 640x480 decode gives scale 0.5, and the result is 240
				// wide and 320 high. Heights of 240 or less are only rotated.
				if (mBMPTemp.getHeight() > 240f) {
					scale = 240f / mBMPTemp.getHeight();
					matrix.postScale(scale, scale);
				}
				// Passing true filters the pixels while scaling; the result replaces mBMPTemp,
				// which keeps the last converted bitmap after return.
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
				//保存新的人脸数据
				byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
				InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (mOutStream != null) {
					mOutStream.close();
				}
				// Runs after either return; it closes the stream and drops the YuvImage so neither
				// outlives one photo.
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 获取主特征值
	 */
	private String _getBestPhotoFromBottom(OFDataParam outParam) {

		String strPhoto = null;
		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getDataBuffer(outParam);
			}
			Log.i("CA2", "\u603bsize:" + outParam.DataBuf.length);
			if (outParam.DataBuf != null) {
				strPhoto = Base64ImgUtil.GetImageStr(outParam.DataBuf);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strPhoto;
	}

	/**
	 * 通过http协议发送最佳照片到服务器，进行人证比对
	 * @param strTaskGuid 当前任务的guid
	 * @param strPersonName 人员姓名
	 * @param strPersonId 身份证号
	 * @param isBodyCheckSussess 是否活体检测成功
	 * @param strPhotoBase64 照片Base64
	 * @return 是否发送成功
	 */
	private boolean _SetOneBestPhoto(String strTaskGuid, String strPersonName, String strPersonId,
									 boolean isBodyCheckSussess, String strPhotoBase64) {

		// The five form fields go out in this order; the boolean is sent as the text "true" or
		// "false", and the result is whatever setHttpEntity reports.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strTaskGuid", strTaskGuid));
		nameValuePairs.add(new BasicNameValuePair("strPersonName", strPersonName));
		nameValuePairs.add(new BasicNameValuePair("strPersonId", strPersonId));
		nameValuePairs.add(new BasicNameValuePair("bAliveCheck", String.valueOf(isBodyCheckSussess)));
		nameValuePairs.add(new BasicNameValuePair("strPhotoBase64", strPhotoBase64));
		mHttpUpConnection.setNameValuePairs(nameValuePairs);
		return mHttpUpConnection.setHttpEntity();
	}
}
