/*
 * Shows a static credit-objection screen with a localized header and back button; all content
 * comes from its layout, and initializeData loads nothing.
 */
package com.garlator.credit.ui.home;

import com.garlator.credit.R;
import com.garlator.credit.ui.common.BaseActivity;

/**
 * 征信异议处理
 *
 */
public class ReportObjectionDealActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_report_objection_deal);
    }

    @Override
    protected void initializeViews() {
        showCenterAndBackView(getString(R.string.home_credit_report_objection));
    }

    @Override
    protected void initializeData() {

    }
}
