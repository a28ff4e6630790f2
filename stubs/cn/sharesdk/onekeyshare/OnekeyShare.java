package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * STAND-IN for ShareSDK's one-key share, which no registry here serves: only the members the app
 * calls. show() hands the title, text, image address and link to Android's share sheet
 * (ACTION_SEND).
 */
public class OnekeyShare {
    private String mTitle;
    private String mText;
    private String mImageUrl;
    private String mUrl;

    /** The share sheet has no single sign-on of its own: nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void show(Context context) {
        StringBuilder text = new StringBuilder();
        // ShareSDK itself shares the image; here its address only goes as a text line.
        for (String part : new String[] { mText, mUrl, mImageUrl }) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, mTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
