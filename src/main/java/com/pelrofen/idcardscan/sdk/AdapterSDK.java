/*
 * Runs native ID card recognition on one preview frame and copies the recognized lines into a
 * ResultData. It returns null when the native call reports no result, when the result is empty, or
 * when the card type is neither 0 nor 2. For type 0 the line types 0 to 5 map to setters e through
 * j, and a type-0 line can also trigger saving a cropped image. For type 2 only line types 14 and
 * 7 are kept.
 */
package com.pelrofen.idcardscan.sdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.nativelib.IDCardScan;

import java.io.File;

public class AdapterSDK extends SDK {

    /**
     * cropType is passed to the native call, and a value of 1 also records the card-complete flag.
     */
    public ResultData recognize(byte[] data, int width, int height, boolean saveImg, String strSavePath, int cropType) {
        IDCardScan.Result result = new IDCardScan.Result();
        int ciResult = IDCardScan.RecognizeCardPreview(data,  width, height, result, cropType);
        // -7 is let through although it is not positive: 0 or -3 return null, while -7 or 5
        // continue.
        if (ciResult <= 0 && ciResult != -7) { // 如果没有获取到结果
            return null;
        }
        if (result.isEmpty()) {
            return null;
        }

        ResultData resultData = new ResultData();
        if (result.getCardType() == 0) {
            if (cropType == 1) {
                resultData.a(result.getCardComplete());
            }

            resultData.b(true);

            // Bounded by linesNum, whereas the type-2 branch walks the full lineType array.
            for (int i = 0; i < result.linesNum; i++) {
                String strText = result.lineText[i];

                switch (result.lineType[i]) {
                case 0:
                    resultData.e(strText);
                    // Image work sits inside the case for line type 0, so it runs once per such
                    // line, and only when saveImg is set and a save path is given.
                    if (saveImg) {
                        Bitmap bmp = b(data, width, height, result);
                        if (bmp != null && !TextUtils.isEmpty(strSavePath)) {
                            
                            // 裁剪证件
                            Bitmap cropBmp = b(bmp, result);
                            String saveImgName = a() + ".jpg";
                            File saveImgFile = new File(strSavePath, saveImgName);
                            String strSaveImgPath = saveImgFile.getAbsolutePath();
                            a(strSavePath, saveImgName, cropBmp);
                            // The recorded path is built from the same directory and name passed
                            // to a(...), so it points at the file just written.
                            resultData.a(strSaveImgPath);
                            if (cropBmp != null) {
                                cropBmp.recycle();
                            }
                            bmp.recycle();
                        }
                    }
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

            return resultData;
        } else if (result.getCardType() == 2) {
            resultData.b(false);

            // Bounded by lineType.length rather than linesNum; line types other than 14 and 7 are
            // skipped.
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

            return resultData;
        }

        // Card types other than 0 and 2 produce no result.
        return null;
    }
}
