/*
 * Sends form-encoded POST requests and returns the response body as text, keeping session cookies
 * in a static field shared by every instance. Calls must run in order: InitHttpUrl creates the
 * request and attaches any saved cookie, and setHttpEntity then encodes the name-value pairs into
 * it. PostandResponse executes it with the shared client, saving new cookies from a 200 response
 * and reading its body.
 */
package com.dalvavex.szt.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http请求处理类
 */
public class HttpConnection {

    private List<NameValuePair> mNameValuePairs = null;
    private HttpPost mHttpPost = null;
    /**
     * Shared by all instances: written by PostandResponse and sent as the Cookie header on every
     * request created afterwards.
     */
    private static String SESSIONID = null;

    public HttpConnection() {
        super();
        mNameValuePairs = new ArrayList<NameValuePair>();
    }

    /**
     * @param nameValuePairs
     */
    public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
        this.mNameValuePairs = nameValuePairs;
    }

    @SuppressWarnings("deprecation")
    public void InitHttpUrl(String httpUrl) {
        // 创建一个Apache的HttpPost方法
        this.mHttpPost = new HttpPost(httpUrl);
        if (SESSIONID != null) {
            mHttpPost.addHeader("Cookie", SESSIONID);
        }
    }

    /**
     * 设置URLEncodedFormEntity
     * 
     * @return
     */
    public boolean setHttpEntity() {
        boolean rtnboolean = false;
        // mHttpPost must already exist, so InitHttpUrl comes first; a null or empty pair list
        // leaves the request without a body and returns false.
        if (mNameValuePairs != null && mNameValuePairs.size() > 0) {
            try {
                // 创建UrlEncodedFormEntity对象
                HttpEntity mHttpRequestEntity = new UrlEncodedFormEntity(mNameValuePairs, HTTP.UTF_8);
                // 把请求内容设置到Request Entity
                this.mHttpPost.setEntity(mHttpRequestEntity);
                rtnboolean = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                rtnboolean = false;
            }
        }
        return rtnboolean;
    }

    @SuppressWarnings("deprecation")
    public String PostandResponse() {
        // Result is the body lines joined without separators on 200, an empty string on any other
        // status, and null if anything throws.
        String rtnString = "";
        InputStream mInputStream = null;
        try {
            DefaultHttpClient mHttpClient = HttpConnectionManager.getHttpClient();
            HttpResponse mHttpResponse = mHttpClient.execute(this.mHttpPost);
            // 如果服务器成功地返回响应
            if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                /** 读返回数据 **/
                Header[] headers = mHttpResponse.getHeaders("Set-Cookie");
                // A 200 response with Set-Cookie headers replaces the saved cookies entirely,
                // while one without them keeps the old value. Headers "a=1; Path=/" and "b=2" give
                // "a=1; b=2".
                for (int i = 0; i < headers.length; i++) {
                    String SessionValue = headers[i].getValue();
                    // 保存会话Cookie，去掉";"之后的属性，多个Cookie以"; "相连
                    int end = SessionValue.indexOf(";");
                    String cookie = end >= 0 ? SessionValue.substring(0, end) : SessionValue;
                    SESSIONID = i == 0 ? cookie : SESSIONID + "; " + cookie;
                }
                // 获取相应的Entity对象
                HttpEntity mHttpResponseEntity = mHttpResponse.getEntity();
                // 由HttpEntity获得一个InputStream对象
                mInputStream = mHttpResponseEntity.getContent();
                // Decodes with the platform default charset, not the charset the response
                // declares.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(mInputStream));
                String line = null;
                while ((line = bufferreader.readLine()) != null) {
                    rtnString += line;
                }
            } else {
                // 读完应答以释放连接
                EntityUtils.consume(mHttpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            rtnString = null;
        } finally {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rtnString;
    }

}
