/*
 * Base screen that fixes the creation order: the subclass sets its layout, then finds its views,
 * then loads data. The title bar helpers below work only after a layout containing those title ids
 * has been set.
 */
package com.garlator.credit.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlator.credit.R;

/**
 * 所有页面的基类：依次调用setContentView()、initializeViews()、initializeData()，
 * 标题栏（layout_title_bar）提供居中标题、返回和右侧按钮。
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because initializeViews and the title helpers look up views in that
        // layout.
        setContentView();
        initializeViews();
        initializeData();
    }

    protected abstract void setContentView();

    protected abstract void initializeViews();

    protected abstract void initializeData();

    /**
     * 显示居中的标题和返回按钮，返回即关闭页面
     */
    protected void showCenterAndBackView(String title) {
        TextView titleTV = (TextView) findViewById(R.id.title_center_tv);
        // Both title parts are made visible here, so the layout may keep them hidden by default.
        titleTV.setText(title);
        titleTV.setVisibility(View.VISIBLE);
        View backBtn = findViewById(R.id.title_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply finishes the screen without setting a result.
                finish();
            }
        });
    }

    /**
     * 显示右侧按钮，点击时调用rightBtnClick()
     */
    protected void showRightBtn(String text) {
        Button rightBtn = (Button) findViewById(R.id.title_right_btn);
        rightBtn.setText(text);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightBtnClick();
            }
        });
    }

    /**
     * Does nothing by default; a subclass overrides it to handle the right button.
     */
    protected void rightBtnClick() {
    }
}
