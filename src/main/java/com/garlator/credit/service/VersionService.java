/*
 * Fetches the current app version record from the remote service and returns it as a VersionBean,
 * or null when ret is nonzero or the reply cannot be parsed or decoded.
 */
package com.garlator.credit.service;

import com.garlator.credit.bean.VersionBean;
import com.garlator.credit.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VersionService {

	// 查询版本
	public static VersionBean getVersion() {
		VersionBean versionBean = new VersionBean();
		String url = "http://203.0.113.10/v1/base/version";
		// The request is made before the try, so only the parsing and decoding steps below are
		// turned into a null result.
		String result = HttpUtils.doPost(url, null);
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
			int ret = jsonobj.getInt("ret");
			if (ret == 0) {
				JSONObject dataObj = jsonobj.getJSONObject("data");
				// versionCode is read as a string and then parsed: "12" becomes 12, while "1.2"
				// throws NumberFormatException and the method returns null.
				int versionCode = Integer.parseInt(dataObj.getString("versionCode"));
				versionBean.setVersionCode(versionCode);
				
				String versionName = dataObj.getString("versionName");
				versionName = URLDecoder.decode(versionName, "UTF-8");
				versionBean.setVersionName(versionName);
				
				String cUrl = dataObj.getString("url");
				cUrl = URLDecoder.decode(cUrl, "UTF-8");
				versionBean.setUrl(cUrl);
				
				String description = dataObj.getString("description");
				description = URLDecoder.decode(description, "UTF-8");
				versionBean.setDescription(description);
			} else {
				// A nonzero ret yields null rather than a bean carrying an error code, so callers
				// must check for null.
				versionBean = null;
			}

		} catch (JSONException | ClassCastException | NumberFormatException e) {
			e.printStackTrace();
			versionBean = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			versionBean = null;
		}
		return versionBean;
	}

}
