/*
 * A Serializable record of one person being verified: account, task GUID, ID number, name, Base64
 * photo, JPG bytes and signature, plus the compare and body-check results. Every accessor stores
 * or returns its field as is, with no checks or copies. Until they are set, the compare result is
 * "", the compare code is -123 and the three flags are false, so callers can tell "not yet
 * compared" apart from a real result.
 */
package com.dalvavex.szt.struct;

import java.io.Serializable;

/**
 * 用于记录当前验证人员的照片、数据模板及人脸比对结果
 *
 **/
public class PersonTask implements Serializable {

	/**
	 * Fixed so that serialized objects stay readable as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = -6727632914900429249L;

	/** 帐号名*/
	private String strAccountName;

	private boolean bReset = false;

	public String getStrAccountName() {
		return strAccountName;
	}

	public void setStrAccountName(String strAccountName) {
		this.strAccountName = strAccountName;
	}

	public boolean isbReset() {
		return bReset;
	}

	public void setbReset(boolean bReset) {
		this.bReset = bReset;
	}

	
	/** 任务GUID  */
	private String strTaskGuid;
	
	public String getStrTaskGuid() {
		return strTaskGuid;
	}

	public void setStrTaskGuid(String strTaskGuid) {
		this.strTaskGuid = strTaskGuid;
	}
	
	/** 身份证   */
	private String strPersonId;

	public String getStrPersonId() {
		return strPersonId;
	}

	public void setStrPersonId(String strPersonId) {
		this.strPersonId = strPersonId;
	}
	
	/** 姓名   */
	private String strPersonName;

	public String getStrPersonName() {
		return strPersonName;
	}

	public void setStrPersonName(String strPersonName) {
		this.strPersonName = strPersonName;
	}

	/** 照片Base64   */
	private String strBestPhoto;
	
	public String getStrBestPhoto() {
		return strBestPhoto;
	}

	public void setStrBestPhoto(String strBestPhoto) {
		this.strBestPhoto = strBestPhoto;
	}


	/** 人证核对返回结果数据标示   */
	private String strCompareResult = "";

	public String getStrCompareResult() {
		return strCompareResult;
	}

	public void setStrCompareResult(String strCompareResult) {
		this.strCompareResult = strCompareResult;
	}

	/** 人证核对成功[人证核对结果数据]*/
	private int iCompareSucess = -123;

	/**
	 * Returns -123 until setiCompareSucess is called, which marks that no compare result has
	 * arrived.
	 */
	public int getiCompareSucess() {
		return iCompareSucess;
	}

	public void setiCompareSucess(int iCompareSucess) {
		this.iCompareSucess = iCompareSucess;
	}

	/** 活体验证成功	*/
	private boolean bBodySuccess =false;

	public boolean isbBodySuccess()
	{
		return bBodySuccess;
	}

	public void setbBodySuccess(boolean bAliveSuccess)
	{
		this.bBodySuccess = bAliveSuccess;
	}

	/** 人证核对完成	*/
	private boolean bCompareFinish =false;

	public boolean isbCompareFinish()
	{
		return bCompareFinish;
	}

	public void setbCompareFinish(boolean bCompareFinish)
	{
		this.bCompareFinish = bCompareFinish;
	}



	/** JPG照片内容   **/
	private byte[] JpgBuffer;

	public byte[] getJpgBuffer() {
		return JpgBuffer;
	}

	public void setJpgBuffer(byte[] jpgBuffer) {
		// Stores the caller's array itself, so later changes to that array show through
		// getJpgBuffer.
		JpgBuffer = jpgBuffer;
	}

	private String strSignatureValue;

	public String getStrSignatureValue() {
		return strSignatureValue;
	}

	public void setStrSignatureValue(String strSignatureValue) {
		this.strSignatureValue = strSignatureValue;
	}
}
