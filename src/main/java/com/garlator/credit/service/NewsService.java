/*
 * Loads news content from the backend: the home list, the channel list, a page of items in one
 * channel, and the detail of one item. Every method posts a form through HttpUtils, URL-decodes
 * the reply as UTF-8, parses it as a JSON object and reads "data" only when "ret" is 0. The list
 * methods start from an empty list, so a successful reply with an empty array returns an empty
 * list, while a nonzero ret or any parse failure returns null. A single malformed entry therefore
 * discards every entry already read. getNewsDetail instead returns null unless ret is 0.
 */
package com.garlator.credit.service;

import com.garlator.credit.bean.HomeNewsBean;
import com.garlator.credit.bean.NewsChannelBean;
import com.garlator.credit.bean.NewsDetailBean;
import com.garlator.credit.bean.NewsItemBean;
import com.garlator.credit.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 新闻的服务
 */
public class NewsService {

    /**
     * 获取首页新闻的列表
     */
    public static List<HomeNewsBean> getHomeNewsList() {
        // 1.获取列表的实体类
        List<HomeNewsBean> list = new ArrayList<>();

        // 2.设置请求的参数
        String url = "http://203.0.113.10/v1/html5/indexnews";
        String body = HttpUtils.doPost(url, null);
        try {
            // Decoding happens on the whole body before parsing, so a '+' in any title becomes a
            // space.
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                // data must be an array here, unlike the single object read by getNewsDetail.
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);

                    // 设置单项实体类
                    HomeNewsBean bean = new HomeNewsBean();
                    bean.setTitle(obj.getString("title"));
                    // Each item gets its own random digit from 0 to 7 after "?", e.g. "n" becomes
                    // "n?3".
                    bean.setUrl(obj.getString("url") + "?" + new Random().nextInt(8));
                    list.add(bean);
                }
            } else {
                list = null;
            }
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
            // Discards items already added, so callers see null rather than a partial list.
            list = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 获取新闻的分类列表
     */
    public static List<NewsChannelBean> getNewsChannelList() {
        // 1.设置结果
        List<NewsChannelBean> result = new ArrayList<>();

        // 2.获取body
        String url = "http://203.0.113.10/v1/channel/qryList";
        // Fixed parent_id of 0; this method has no way to request other parents.
        String param = "parent_id=0";
        String body = HttpUtils.doPost(url, param);
        try {
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);

                    // 设置单项实体类
                    NewsChannelBean newItem = new NewsChannelBean();
                    // channel_id must be a JSON number or a numeric string, else getInt throws and
                    // the whole list becomes null.
                    newItem.setChannelId(item.getInt("channel_id"));
                    newItem.setName(item.getString("name"));
                    result.add(newItem);
                }
            } else {
                result = null;
            }
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
            result = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 获取新闻的列表
     */
    public static List<NewsItemBean> getNewsList(String channelID, String from, String size) {
        // 1.设置结果
        List<NewsItemBean> result = new ArrayList<>();

        // 2.获取body
        String url = "http://203.0.113.10/v1/news/qryList";
        // Values go in as given with no encoding; a null argument becomes the text "null", e.g.
        // ("5", null, "10") sends channel_id=5&from=null&size=10.
        String param = "channel_id=" + channelID + "&from=" + from + "&size=" + size;
        String body = HttpUtils.doPost(url, param);
        try {
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);

                    // 设置单项实体类
                    NewsItemBean newItem = new NewsItemBean();
                    // All five fields are required for each item; a missing imageUrl or
                    // releaseDate fails the whole page.
                    newItem.setNewsId(item.getInt("news_id"));
                    newItem.setChannelId(item.getInt("channel_id"));
                    newItem.setName(item.getString("name"));
                    newItem.setImageUrl(item.getString("imageUrl"));
                    newItem.setReleaseDate(item.getString("releaseDate"));
                    result.add(newItem);
                }
            } else {
                result = null;
            }
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
            result = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 获取新闻的详细信息
     *
     * @param newsId 新闻的id
     * @return 新闻的详细信息
     */
    public static NewsDetailBean getNewsDetail(String newsId) {
        // Stays null for a nonzero ret or for a failure that happens before the bean is created.
        NewsDetailBean bean = null;

        // 2.获取body
        String url = "http://203.0.113.10/v1/news/qryDetail";
        String param = "news_id=" + newsId;
        String body = HttpUtils.doPost(url, param);
        try {
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            // A reply that is not a JSON object fails this cast and is caught like a parse error.
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONObject data = json.getJSONObject("data");

                // 设置新闻的详情
                bean = new NewsDetailBean();
                bean.setNewsId(data.getInt("news_id"));
                bean.setChannelId(data.getInt("channel_id"));
                bean.setName(data.getString("name"));
                bean.setImageUrl(data.getString("imageUrl"));
                bean.setNewsUrl(data.getString("newsUrl"));
                bean.setReleaseDate(data.getString("releaseDate"));
            }
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 3.返回最终的结果
        return bean;
    }
}
