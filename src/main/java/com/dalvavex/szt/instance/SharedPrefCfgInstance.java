/*
 * Reads display and capture settings from the app's default SharedPreferences, resolving each key
 * and its default from string resources looked up by name through MResource. A lazily created
 * single instance holds the context, and getInstance() returns null until getInstance(Context) has
 * run. Init and Release only flip a flag that IsInit reports. The getters read preferences whether
 * or not Init was called.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvavex.szt.util.BaseModuleInterface;
import com.dalvavex.szt.util.Check;
import com.alderel.um.dao.MResource;

public class SharedPrefCfgInstance implements BaseModuleInterface {

    public static SharedPrefCfgInstance mInstance = null;

    public static SharedPrefCfgInstance getInstance() {
        return mInstance;
    }

    public static BaseModuleInterface getInstance(final Context ctx) {
        if (mInstance == null) {
            mInstance = new SharedPrefCfgInstance(ctx);
        }
        return mInstance;
    }

    private Context mContext;

    private SharedPrefCfgInstance(final Context ctx) {
        mContext = ctx;
    }

    private boolean mInit = false;

    public String getFaceRecognitionUrl() {
        return "";
    }

    public String getFaceRecognitionWithoutLoginUrl() {
        return "";
    }

    /**
     * The default comes from a resource string through Boolean.parseBoolean, so only "true" in any
     * letter case gives true; any other text defaults to false.
     */
    public boolean IsFrameShow() {

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (settings != null) {
            return settings
                    .getBoolean(
                            mContext.getString(MResource.getIdByName(mContext, "string", "frame_show_key")),
                            Boolean.parseBoolean(mContext.getString(MResource.getIdByName(mContext, "string",
                                    "frame_show_defvalue"))));
        }
        return false;
    }

    /**
     * Returns true when the stored value matches the default ignoring case, including when nothing
     * is stored, and false only when a different value was saved.
     */
    public boolean getSurfaceSizeRate() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (settings != null) {
            final String sizerate = settings.getString(
                    mContext.getString(MResource.getIdByName(mContext, "string", "surface_size_key")),
                    mContext.getString(MResource.getIdByName(mContext, "string", "surface_size_defvalue")));

            return sizerate.equalsIgnoreCase(mContext.getString(MResource.getIdByName(mContext, "string",
                    "surface_size_defvalue")));
        }
        return true;
    }

    /**
     * The stored count, or the default resource string when none is stored, goes through
     * Check.IsNum, and its result is returned; the else branch passes the default string alone.
     */
    public int getBestPhotoCount() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (settings != null) {
            return Check.IsNum(settings.getString(
                    mContext.getString(MResource.getIdByName(mContext, "string", "bestphoto_count_key")),
                    mContext.getString(MResource.getIdByName(mContext, "string", "auto_bestphoto_count_defvalue"))));
        } else {
            return Check.IsNum(mContext.getString(MResource
                    .getIdByName(mContext, "string", "auto_bestphoto_count_defvalue")));
        }
    }

    /**
     * Nothing is loaded here; the flag only records that Init ran.
     */
    @Override
    public boolean Init() {
        mInit = true;
        return true;
    }

    @Override
    public boolean IsInit() {
        return mInit;
    }

    @Override
    public boolean Release() {
        mInit = false;
        return true;
    }

    @Override
    public String getLastError() {
        return null;
    }
}
