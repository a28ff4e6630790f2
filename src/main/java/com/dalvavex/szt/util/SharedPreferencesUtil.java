package com.dalvavex.szt.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * 修改SharedPreferences的键值对
     * @param ctx       上下文
     * @param spName    SharedPreferences文件名
     * @param Key       Key name
     * @param Value     Value String
     */
    public static void ModifySpFile(Context ctx,String spName,String Key,String Value) {
        // 指定操作的文件名称
        SharedPreferences sp = ctx.getSharedPreferences(spName,Context.MODE_PRIVATE);
        // 获得SharedPreferences编辑器
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously before returning.
        editor.putString(Key, Value);
        // 提交用户偏好
        editor.commit();
    }

    /**
     * 返回SharedPreferences的键值对String
     * @param ctx       上下文
     * @param spName    SharedPreferences文件名
     * @param Key       Key name
     * @param DefVal    Default Value
     *
     * @return          Preferences Value
     */
    public static String GetSpValueByKey(Context ctx,String spName,String Key,String DefVal) {
        SharedPreferences sp = null;
        // Stays "" only if no preferences object is returned. Otherwise a missing key yields
        // DefVal.
        String retVal = "";
        if ((sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE)) != null) {
            retVal = sp.getString(Key, DefVal);
        }
        return retVal;
    }
    
    // dp转成像素
    public static int Dp2Px(Context context, float scale, float dpValue) {
        // Adding 0.5 rounds to nearest for non-negative values: 7dp at scale 1.5 is 10.5, giving
        // 11px.
        return (int) (dpValue * scale + 0.5f);
    }
    // 像素转成dp
    public static int Px2Dp(Context context, float scale, float pxValue) {
        return (int) (pxValue / scale + 0.5f);
    }
}
