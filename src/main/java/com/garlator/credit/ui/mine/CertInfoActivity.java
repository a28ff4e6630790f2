/*
 * Shows a certificate's common name, serial number, issuer and validity start and end dates in a
 * screen that extends BaseLoginActivity. setContentView must run before initializeViews, because
 * findViewById needs the inflated layout. initializeViews must run before initializeData, which
 * reads the fields it fills.
 */
package com.garlator.credit.ui.mine;

import android.widget.TextView;

import com.garlator.credit.R;
import com.garlator.credit.ui.common.BaseLoginActivity;

public class CertInfoActivity extends BaseLoginActivity {

  private TextView mCNTV;
  private TextView mSnTV;
  private TextView mIssuerTV;
  private TextView mStartDateTV;
  private TextView mEndDateTV;

  @Override protected void setContentView() {
    setContentView(R.layout.activity_cert_info);
  }

  @Override protected void initializeViews() {
    showCenterAndBackView("证书信息");
    mCNTV = (TextView)findViewById(R.id.mine_cert_info_cn_tv);
    mSnTV = (TextView)findViewById(R.id.mine_cert_info_sn_tv);
    mIssuerTV = (TextView)findViewById(R.id.mine_cert_info_issuer_tv);
    mStartDateTV = (TextView)findViewById(R.id.mine_cert_info_start_date_tv);
    mEndDateTV = (TextView)findViewById(R.id.mine_cert_info_end_date_tv);
  }

  /**
   * Every field is filled with fixed literal text rather than values read from a certificate
   * object, so changing what is shown means editing these literals.
   */
  @Override protected void initializeData() {
    mCNTV.setText("张三");
    mSnTV.setText("428B");
    mIssuerTV.setText("示例签发机构");
    mStartDateTV.setText("2016/06/05 00:00:00");
    mEndDateTV.setText("2019/06/05 00:00:00");
  }
}
