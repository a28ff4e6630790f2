/*
 * Recognizes an ID card in a preview frame natively, times that call, and fills a ResultData with
 * the text lines plus saved image paths. A failed or empty recognition, or a card type other than
 * 0 or 2, returns null. For type 0 it can save up to four JPEGs: the original, a head crop, a card
 * crop and the warped frame. For type 2 it can save the original and the warped frame. There is no
 * flag to turn saving off: images are written whenever a save path is given and the bitmap helpers
 * return non-null.
 */
package com.pelrofen.idcardscan.sdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.nativelib.IDCardScan;

import java.io.File;

public class AdvancedSDK extends SDK {

    protected ResultData recognize(byte[] data, int width, int height, String strSavePath, int cropType) {
    	
        IDCardScan.Result result = new IDCardScan.Result();
        // Times only the native call; start 1200 and end 1350 ms give a regtime of "150".
        long startTime = System.currentTimeMillis();
        int ciResult = IDCardScan.RecognizeCardPreview(data,  width, height, result, cropType);
        long endTime = System.currentTimeMillis();

        // Same acceptance rule: non-positive codes other than -7 mean no result.
        if (ciResult <= 0 && ciResult != -7) { // 如果没有获取到结果
            return null;
        }
        if (result.isEmpty()) {
            return null;
        }

        ResultData resultData = new ResultData();
        resultData.setRegtime((endTime - startTime) + "");
        
        if (result.getCardType() == 0) {
            // The completeness and colour flags are recorded for every type-0 result, whatever
            // cropType is.
            resultData.a(result.getCardComplete());
            resultData.a(result.isColorImage());
            resultData.b(true);
            
            for (int i = 0; i < result.linesNum; i++) {
                
                String strText = result.lineText[i];

                switch (result.lineType[i]) {
                case 0:
                    resultData.e(strText);
                    break;
                case 1:
                    resultData.f(strText);
                    break;
                case 2:
                    resultData.g(strText);
                    break;
                case 3:
                    resultData.h(strText);
                    break;
                case 4:
                    resultData.i(strText);
                    break;
                case 5:
                    resultData.j(strText);
                    break;
                }
            }
            
            Bitmap originBmp = a(data, width, height, result);
            if (originBmp != null && !TextUtils.isEmpty(strSavePath)) {
            	// The rotation angle is recorded only when the original bitmap exists and a path
            	// is given.
            	resultData.b(result.rotateAngle);
                // Every saved image asks a() for a new name, so the original, head, crop and
                // warped files are written separately.
                String saveImgName = a() + ".jpg";
                File saveImgFile = new File(strSavePath, saveImgName);
                String strSaveImgPath = saveImgFile.getAbsolutePath();
                a(strSavePath, saveImgName, originBmp);
                resultData.b(strSaveImgPath);
                originBmp.recycle();
            }
            
            // The warped bitmap is the source for both the head and the card crops, so it is saved
            // and recycled only after both are made.
            Bitmap warpedBmp = b(data, width, height, result);
            if (warpedBmp != null && !TextUtils.isEmpty(strSavePath)) {
                // 裁剪证件
                Bitmap headBmp = a(warpedBmp, result);
                if (headBmp != null) {
                    String saveImgName = a() + ".jpg";
                    File saveImgFile = new File(strSavePath, saveImgName);
                    String strSaveImgPath = saveImgFile.getAbsolutePath();
                    a(strSavePath, saveImgName, headBmp);
                    resultData.d(strSaveImgPath);
                    headBmp.recycle();
                }
                
                Bitmap cropBmp = b(warpedBmp, result);
                if (cropBmp != null) {
                    String saveImgName = a() + ".jpg";
                    File saveImgFile = new File(strSavePath, saveImgName);
                    String strSaveImgPath = saveImgFile.getAbsolutePath();
                    a(strSavePath, saveImgName, cropBmp);
                    resultData.a(strSaveImgPath);
                    if (cropBmp != null) {
                        cropBmp.recycle();
                    }
                }
                
                // These locals are declared after the inner blocks close, so their names do not
                // clash with the ones above.
                String saveImgName = a() + ".jpg";
                File saveImgFile = new File(strSavePath, saveImgName);
                String strSaveImgPath = saveImgFile.getAbsolutePath();
                a(strSavePath, saveImgName, warpedBmp);
                resultData.c(strSaveImgPath);
                
                warpedBmp.recycle();
            }
            
            return resultData;
        } else if (result.getCardType() == 2) {
            resultData.a(result.getCardComplete());
            resultData.a(result.isColorImage());
            resultData.b(false);

            // Walks the whole lineType array; only types 14 and 7 are copied.
            for (int i = 0, len = result.lineType.length; i < len; i++) {
                String strText = result.lineText[i];

                switch (result.lineType[i]) {
                case 14:
                    resultData.k(strText);
                    break;
                case 7:
                    resultData.l(strText);
                    break;
                }
            }
            
            Bitmap originBmp = a(data, width, height, result);
            if (originBmp != null && !TextUtils.isEmpty(strSavePath)) {
            	resultData.b(result.rotateAngle);
                String saveImgName = a() + ".jpg";
                File saveImgFile = new File(strSavePath, saveImgName);
                String strSaveImgPath = saveImgFile.getAbsolutePath();
                a(strSavePath, saveImgName, originBmp);
                resultData.b(strSaveImgPath);
                originBmp.recycle();
            }
            
            // The type-2 branch saves only the warped frame here, with no head or card crop.
            Bitmap warpedBmp = b(data, width, height, result);
            if (warpedBmp != null && !TextUtils.isEmpty(strSavePath)) {
                String saveImgName = a() + ".jpg";
                File saveImgFile = new File(strSavePath, saveImgName);
                String strSaveImgPath = saveImgFile.getAbsolutePath();
                a(strSavePath, saveImgName, warpedBmp);
                resultData.c(strSaveImgPath);
                warpedBmp.recycle();
            }
            
            return resultData;
        }

        // Card types other than 0 and 2 give null.
        return null;
    }

}
