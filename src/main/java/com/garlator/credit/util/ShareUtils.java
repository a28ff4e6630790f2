/*
 * Opens the ShareSDK one-key share panel for two kinds of content. A news item takes its title,
 * image and link from the caller. A quiz invitation uses a fixed title, text and image but a
 * caller-supplied link. Each call initializes the SDK with the given context, builds a fresh panel
 * with SSO disabled during authorization, and then shows it.
 */
package com.garlator.credit.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * <pre>
 *     desc   : 分享的工具类
 * </pre>
 */
public class ShareUtils {

  /**
   * 分享新闻的功能
   */
  public static void showNewsShare(Context context, String title, String imageUrl, String url) {
    ShareSDK.initSDK(context);
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();
    oks.setTitle(title);
    // The news title doubles as the share body text.
    oks.setText(title);
    oks.setImageUrl(imageUrl);
    oks.setUrl(url);
    oks.show(context);
  }

  /**
   * 分享答题的功能
   */
  public static void showQuizShare(Context context, String url) {
    ShareSDK.initSDK(context);
    OnekeyShare oks = new OnekeyShare();
    oks.disableSSOWhenAuthorize();
    oks.setTitle("[有奖征集] 寻找沪上“知信达人”活动召集令");
    oks.setText("上海市征信办开展寻找“知信达人”知识竞赛，你也来试试吧？");
    String imageUrl = "http://credit.example/images/quiz_b.png";
    oks.setImageUrl(imageUrl);
    oks.setUrl(url);
    oks.show(context);
  }
}
