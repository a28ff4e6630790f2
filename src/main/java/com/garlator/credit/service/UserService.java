/*
 * Client-side calls for the account endpoints of a remote service: registration, login, password
 * reset and change, profile query and update, phone rebinding, and identity checks by ID number
 * and by face photo. Each request method URL-encodes its inputs, builds a form-encoded or JSON
 * body and posts it through HttpUtils, passing the session token where the endpoint needs one. It
 * then parses the reply as a JSON object and copies the integer ret and the URL-decoded msg or
 * data into a new result bean. Password arguments are sent only as SHA-256 digests, Base64-encoded
 * without line breaks and then URL-encoded. No state is kept between calls, and any exception
 * inside a request method becomes ret 10000 with the exception's message.
 */
package com.garlator.credit.service;

import android.util.Base64;

import com.garlator.credit.bean.AuthFaceBean;
import com.garlator.credit.bean.AuthIDBean;
import com.garlator.credit.bean.ChangePhoneBean;
import com.garlator.credit.bean.ChangerPwdBean;
import com.garlator.credit.bean.RecoverPwdBean;
import com.garlator.credit.bean.UserLoginBean;
import com.garlator.credit.bean.UserQueryBean;
import com.garlator.credit.bean.UserRegisterBean;
import com.garlator.credit.bean.UserUpdateBean;
import com.garlator.credit.data.UserInfo;
import com.garlator.credit.util.HttpUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserService {

	// 注册
	public static UserRegisterBean userRegister(String phone, String password,
			String code) {
		// The bean is created before the try so it can still be returned from the catch blocks; if
		// ret was already set when a later step throws, the catch overwrites it with 10000.
		UserRegisterBean registerBean = new UserRegisterBean();
		try {
			phone = URLEncoder.encode(phone, "UTF-8");
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			// SHA-256 always yields 32 bytes, so NO_WRAP Base64 gives 44 characters (11 groups of
			// 4) ending in one '=', with no trailing newline.
			byte[] byteArr = md.digest(password.getBytes());
			String base64Pwd = Base64.encodeToString(byteArr, Base64.NO_WRAP);
			// The Base64 alphabet includes '+', '/' and '=', and in form decoding a bare '+' reads
			// as a space, so the hash is percent-encoded: "a+b/=" becomes "a%2Bb%2F%3D".
			base64Pwd = URLEncoder.encode(base64Pwd, "UTF-8");
			code = URLEncoder.encode(code, "UTF-8");

			String url = "http://203.0.113.10/v1/user/register";
			// Every value is already encoded, so an '&' or '=' typed by the user cannot split or
			// add form fields.
			String param = "phone=" + phone + "&password=" + base64Pwd
					+ "&code=" + code;

			String result = HttpUtils.doPost(url, param);

			JSONTokener jsonParser = new JSONTokener(result);
			// A reply that is a JSON array or a bare value fails this cast with
			// ClassCastException, which the general catch turns into ret 10000.
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();

			int ret = jsonobj.getInt("ret");
			registerBean.setRet(ret);

			String msg = jsonobj.getString("msg");
			// The server sends msg URL-encoded; decoding turns "%20" and '+' back into spaces.
			msg = URLDecoder.decode(msg, "UTF-8");
			registerBean.setMessage(msg);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			registerBean.setRet(10000);
			registerBean.setMessage(e.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			registerBean.setRet(10000);
			registerBean.setMessage(e.getLocalizedMessage());
		}

		return registerBean;
	}

	// 登录
	public static UserLoginBean userLogin(String phone, String password) {
		UserLoginBean loginBean = new UserLoginBean();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			byte[] byteArr = md.digest(password.getBytes());
			String base64Pwd = Base64.encodeToString(byteArr, Base64.NO_WRAP);

			phone = URLEncoder.encode(phone, "UTF-8");
			base64Pwd = URLEncoder.encode(base64Pwd, "UTF-8");
			String url = "http://203.0.113.10/v1/user/login";
			String param = "phone=" + phone + "&password=" + base64Pwd;

			String result = HttpUtils.doPost(url, param);

			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
			int ret = jsonobj.getInt("ret");
			loginBean.setRet(ret);

			// Only a ret of 0 reads data.token, and the message stays unset; any other ret reads
			// msg instead. A missing key in either branch throws JSONException and ends as ret
			// 10000.
			if (ret == 0) {
				JSONObject dataObj = jsonobj.getJSONObject("data");
				String token = dataObj.getString("token");
				token = URLDecoder.decode(token, "UTF-8");
				loginBean.setToken(token);
			} else {
				String msg = jsonobj.getString("msg");
				msg = URLDecoder.decode(msg, "UTF-8");
				loginBean.setMessage(msg);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			loginBean.setRet(10000);
			loginBean.setMessage(e.getLocalizedMessage());

		} catch (Exception e) {
			e.printStackTrace();
			loginBean.setRet(10000);
			loginBean.setMessage(e.getLocalizedMessage());
		}
		return loginBean;
	}

	// 找回密码
	public static RecoverPwdBean userRecoverPwd(String phone, String password,
			String code) {
		RecoverPwdBean recoverPwdBean = new RecoverPwdBean();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();

			byte[] byteArr = md.digest(password.getBytes());
			// The same hash, Base64 and URL-encode chain as in registration, written as one
			// expression.
			String base64Pwd = URLEncoder.encode(Base64.encodeToString(byteArr,
					Base64.NO_WRAP), "UTF-8");

			phone = URLEncoder.encode(phone, "UTF-8");
			code = URLEncoder.encode(code, "UTF-8");
			String url = "http://203.0.113.10/v1/user/recoverpwd";
			String param = "phone=" + phone + "&password=" + base64Pwd
					+ "&code=" + code;

			String result = HttpUtils.doPost(url, param);

			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();

			int ret = jsonobj.getInt("ret");
			recoverPwdBean.setRet(ret);

			String msg = jsonobj.getString("msg");
			msg = URLDecoder.decode(msg, "UTF-8");
			recoverPwdBean.setMessage(msg);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			recoverPwdBean.setRet(10000);
			recoverPwdBean.setMessage(e.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			recoverPwdBean.setRet(10000);
			recoverPwdBean.setMessage(e.getLocalizedMessage());
		}

		return recoverPwdBean;
	}

	// 修改密码
	public static ChangerPwdBean userChangePwd(String token, String oldPwd,
			String newPwd) {
		ChangerPwdBean changePwdBean = new ChangerPwdBean();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();

			byte[] byteArr = md.digest(oldPwd.getBytes());
			String base64OldPwd = Base64.encodeToString(byteArr,
					Base64.NO_WRAP);

			// The same digest instance is reused for the new password, so it is reset first and
			// the two hashes are computed independently.
			md.reset();
			byteArr = md.digest(newPwd.getBytes());
			String base64NewPwd = Base64.encodeToString(byteArr, Base64.NO_WRAP);

			base64OldPwd = URLEncoder.encode(base64OldPwd, "UTF-8");
			base64NewPwd = URLEncoder.encode(base64NewPwd, "UTF-8");

			String url = "http://203.0.113.10/v1/user/changepwd";
			String param = "oldPassword=" + base64OldPwd + "&newPassword="
					+ base64NewPwd;

			// The token goes to HttpUtils' token-taking overload; the body carries only the two
			// encoded hashes and names no user.
			String result = HttpUtils.doPost(token, url, param);

			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();

			int ret = jsonobj.getInt("ret");
			changePwdBean.setRet(ret);

			String msg = jsonobj.getString("msg");
			msg = URLDecoder.decode(msg, "UTF-8");
			changePwdBean.setMessage(msg);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			changePwdBean.setRet(10000);
			changePwdBean.setMessage(e.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			changePwdBean.setRet(10000);
			changePwdBean.setMessage(e.getLocalizedMessage());
		}

		return changePwdBean;
	}

	// 登出
	public static String userLogout() {
		return null;
	}

	// 个人用户查询
	public static UserQueryBean userQuery(String token) {
		UserQueryBean queryBean = new UserQueryBean();
		try {
			// The token is URL-encoded here before being handed to HttpUtils.
			token = URLEncoder.encode(token, "UTF-8");
			String url = "http://203.0.113.10/v1/user/query";
			// The query sends no body; the token alone selects the user.
			String result = HttpUtils.doPost(token, url, null);

			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
			int ret = jsonobj.getInt("ret");
			queryBean.setRet(ret);

			if (ret == 0) {
				// All fifteen fields are required. If any one is missing, getString throws, no
				// UserInfo is attached to the bean, and ret becomes 10000.
				JSONObject dataObj = jsonobj.getJSONObject("data");
				String userId = dataObj.getString("userId");
				String userName = dataObj.getString("userName");
				String nickName = dataObj.getString("nickName");
				String userType = dataObj.getString("userType");
				String idNo = dataObj.getString("idNo");
				String email = dataObj.getString("email");
				String userPhone = dataObj.getString("phone");
				String company = dataObj.getString("company");
				String province = dataObj.getString("province");
				String city = dataObj.getString("city");
				String address = dataObj.getString("address");
				String logo = dataObj.getString("logo");
				String industryCode = dataObj.getString("industryCode");
				String authStatus = dataObj.getString("authStatus");
				String createTime = dataObj.getString("createTime");
				UserInfo userInfo = new UserInfo();

				// Every field arrives URL-encoded and is decoded as UTF-8 before being stored.
				userInfo.userId = URLDecoder.decode(userId, "UTF-8");
				userInfo.userName = URLDecoder.decode(userName, "UTF-8");
				userInfo.nickName = URLDecoder.decode(nickName, "UTF-8");
				userInfo.userType = URLDecoder.decode(userType, "UTF-8");
				userInfo.idNo = URLDecoder.decode(idNo, "UTF-8");
				userInfo.email = URLDecoder.decode(email, "UTF-8");
				userInfo.phone = URLDecoder.decode(userPhone, "UTF-8");
				userInfo.company = URLDecoder.decode(company, "UTF-8");
				userInfo.province = URLDecoder.decode(province, "UTF-8");
				userInfo.city = URLDecoder.decode(city, "UTF-8");
				userInfo.address = URLDecoder.decode(address, "UTF-8");
				userInfo.logo = URLDecoder.decode(logo, "UTF-8");
				userInfo.industryCode = URLDecoder.decode(industryCode, "UTF-8");
				userInfo.authStatus = URLDecoder.decode(authStatus, "UTF-8");
				userInfo.createTime = URLDecoder.decode(createTime, "UTF-8");

				queryBean.setUserInfo(userInfo);

			} else {
				String msg = jsonobj.getString("msg");
				msg = URLDecoder.decode(msg, "UTF-8");
				queryBean.setMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			queryBean.setRet(10000);
			queryBean.setMessage(e.getLocalizedMessage());
		}
		return queryBean;
	}

	// 个人用户信息修改
	public static UserUpdateBean userUpdate(String token,
			List<Map<String, String>> listParam) {
		UserUpdateBean updateBean = new UserUpdateBean();
		try {
			JSONObject jsonObj = new JSONObject();
			// Each list entry must hold a "key" and a "value"; a null value makes URLEncoder
			// throw, and the failure is reported as ret 10000.
			for (int i = 0; i < listParam.size(); i++) {
				String key = listParam.get(i).get("key");
				// Values are percent-encoded before they go into the JSON, so "a b" is sent as the
				// JSON string "a+b".
				String value = URLEncoder.encode(listParam.get(i).get("value"),
						"UTF-8");
				// put replaces an existing key, so when a key repeats, the last entry in the list
				// wins.
				jsonObj.put(key, value);
			}
			// An empty list produces the body "{}".
			String param = jsonObj.toString();

			String url = "http://203.0.113.10/v1/user/update";
			// Unlike the form-encoded calls, this endpoint receives the fields as a JSON body.
			String result = HttpUtils.doJSONPost(token, url, param);

			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();

			int ret = jsonobj.getInt("ret");
			updateBean.setRet(ret);

			String msg = jsonobj.getString("msg");
			msg = URLDecoder.decode(msg, "UTF-8");
			updateBean.setMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			updateBean.setRet(10000);
			updateBean.setMessage(e.getLocalizedMessage());
		}
		return updateBean;
	}

	// 修改绑定手机
	public static ChangePhoneBean userChangePhone(String token, String oldPhone,
			String newPhone, String oldCode, String newCode) {
		ChangePhoneBean phoneBean = new ChangePhoneBean();
		try {
			// All four values are encoded, so a phone such as "+86 1" is sent as "%2B86+1".
			oldPhone = URLEncoder.encode(oldPhone, "UTF-8");
			newPhone = URLEncoder.encode(newPhone, "UTF-8");
			oldCode = URLEncoder.encode(oldCode, "UTF-8");
			newCode = URLEncoder.encode(newCode, "UTF-8");
			String url = "http://203.0.113.10/v1/user/changephone";
			String param = "oldPhone=" + oldPhone + "&newPhone=" + newPhone
					+ "&oldCode=" + oldCode + "&newCode=" + newCode;

			String result = HttpUtils.doPost(token, url, param);

			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();

			int ret = jsonobj.getInt("ret");
			phoneBean.setRet(ret);

			String msg = jsonobj.getString("msg");
			msg = URLDecoder.decode(msg, "UTF-8");
			phoneBean.setMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			phoneBean.setRet(10000);
			phoneBean.setMessage(e.getLocalizedMessage());
		}
		return phoneBean;
	}

	// 身份证号实名认证
	public static AuthIDBean authID(String token, String userName, String idNo) {
		AuthIDBean authBean = new AuthIDBean();
		try {
			userName = URLEncoder.encode(userName, "UTF-8");
			idNo = URLEncoder.encode(idNo, "UTF-8");

			String url = "http://203.0.113.10/v1/auth/id";
			// The name and ID number are encoded first, so spaces or '&' in them stay inside their
			// own fields.
			String param = "userName=" + userName + "&idNo=" + idNo;

			String result = HttpUtils.doPost(token, url, param);

			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();

			int ret = jsonobj.getInt("ret");
			authBean.setRet(ret);

			String msg = jsonobj.getString("msg");
			msg = URLDecoder.decode(msg, "UTF-8");
			authBean.setMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			authBean.setRet(10000);
			authBean.setMessage(e.getLocalizedMessage());
		}
		return authBean;
	}

	// 人脸识别
	public static AuthFaceBean authFace(String token, String userName,
			String userID, String facePhoto) {
		AuthFaceBean authBean = new AuthFaceBean();
		try {
			userName = URLEncoder.encode(userName, "UTF-8");
			userID = URLEncoder.encode(userID, "UTF-8");
			facePhoto = URLEncoder.encode(facePhoto, "UTF-8");

			JSONObject jsonObj = new JSONObject();
			// A fixed client name and client type are sent with every face request, next to the
			// user's fields.
			jsonObj.put("clientName", "SHCredit");
			jsonObj.put("clientType", "android");
			jsonObj.put("userName", userName);
			jsonObj.put("idNo", userID);
			// facePhoto is URL-encoded before it goes into the JSON, so any '+', '/' or '=' in it
			// travel as %2B, %2F and %3D.
			jsonObj.put("facePhoto", facePhoto);

			String url = "http://203.0.113.10/v1/auth/face";
			String param = jsonObj.toString();

			String result = HttpUtils.doJSONPost(token, url, param);

			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();

			int ret = jsonobj.getInt("ret");
			authBean.setRet(ret);

			String msg = jsonobj.getString("msg");
			msg = URLDecoder.decode(msg, "UTF-8");
			authBean.setMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			authBean.setRet(10000);
			authBean.setMessage(e.getLocalizedMessage());
		}
		return authBean;
	}

}
