/*
 * Plain holder for an NV21 image buffer together with its width and height.
 */
package com.dalvavex.szt.struct;

/**
 * 一张NV21格式的照片及其宽高
 */
public class NV21PhotoBufParam {

	public byte[] FeatureBuf = null;

	public int iWidth = 0;

	public int iHeight = 0;
}
