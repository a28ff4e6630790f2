package com.dalvavex.szt.util;

import BASE64.BASE64Decoder;
import BASE64.BASE64Encoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * base64格式的字符串，转换为byte[]
 * byte[]转换为base64格式的字符串
 */

public class Base64ImgUtil {

	public static String GetImageStr(byte[] Buffer) {
		return BASE64Encoder.encode(Buffer);
	}

	/**
	 * 本地图片转换成base64字符串
	 *
	 * @param imgFilePath
	 *            图片的绝对路径
	 * @return base64字符串
	 */
	public static String GetImageStr(String imgFilePath) {
		// 将图片文件转化为字节数组字符串，并对其进行Base64编码处理
		byte[] data = null;
		InputStream in = null;
		// 读取图片字节数组
		try {
			in = new FileInputStream(imgFilePath);
			// A file stream reports all of its bytes (none for an empty file), so a single read
			// takes the whole file.
			int len = in.available();
			data = new byte[len];
			in.read(data);
		} catch (IOException e) {
			e.printStackTrace();
			// A file that cannot be opened or read gives no string.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return BASE64Encoder.encode(data);
	}

	/**
	 * base64字符串转换成byte[]
	 *
	 * @param imgStr
	 *            base64字符串
	 * @return byte[]
	 */
	public static byte[] GenerateImageByte(String imgStr) { // 对Base64字符串进行解码
		// A null input returns null without attempting to decode.
		if (imgStr == null) { // 图像数据为空
			return null;
		}
		BASE64Decoder decoder = new BASE64Decoder();
		try {
			// Base64解码
			byte[] b = decoder.decodeBuffer(imgStr);
			for (int i = 0, l = b.length; i < l; i++) {
				if (b[i] < 0) {// 调整异常数据
					b[i] += 256;
				}
			}
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
