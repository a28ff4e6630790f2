/*
 * Shows a plain-text document from the app's assets in one text view, with a title taken from an
 * Intent extra. A null or empty title extra falls back to the app name. The file-name extra picks
 * the asset to load; when that extra is missing or the file reads as empty, the view keeps its
 * layout text. initializeData depends on initializeViews having already stored mProtocolTV.
 */
package com.garlator.credit;

import android.widget.TextView;

import com.garlator.credit.ui.common.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProtocolActivity extends BaseActivity {

    private TextView mProtocolTV;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_protocol);
    }

    @Override
    protected void initializeViews() {
        String title = getIntent().getStringExtra("protocol_title");
        if (title == null || title.equals("")) {
            showCenterAndBackView(getString(R.string.app_name));
        } else {
            showCenterAndBackView(title);
        }

        mProtocolTV = (TextView) findViewById(R.id.protocol_tv);
    }

    @Override
    protected void initializeData() {
        String fileName = getIntent().getStringExtra("protocol_file_name");
        if (fileName != null && !fileName.equals("")) {
            String strData = getProtocolData(fileName);
            if (strData != null && !strData.equals("")) {
                mProtocolTV.setText(strData);
            }
        }
    }

    /**
     * 获取指定txt文件内容
     *
     * @param fileName 文本全名
     * @return 文件内容
     */
    private String getProtocolData(String fileName) {
        String result = "";
        try {
            StringBuffer sb = new StringBuffer();
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            // Each line gets eight spaces in front, so a file holding "A\nB" yields eight spaces,
            // A, CRLF, eight spaces, B, CRLF, then eight trailing spaces.
            sb.append("        ");
            String line = "";
            while (true) {
                line = bufReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append("\r\n");
                sb.append("        ");
            }
            bufReader.close();
            result = new String(sb.toString().getBytes(), "UTF-8");
        } catch (IOException e) {
        }
        // Stays empty if opening or reading the asset throws, because result is set only after the
        // loop ends.
        return result;
    }
}
