/*
 * Displays the activity_download_qrcdoe layout; both initialization hooks are empty, so everything
 * visible comes from that layout resource alone.
 */
package com.garlator.credit.ui.mine;

import com.garlator.credit.R;
import com.garlator.credit.ui.common.BaseActivity;

public class DownloadQRCdoeActivity extends BaseActivity {

  @Override protected void setContentView() {
    setContentView(R.layout.activity_download_qrcdoe);
  }

  @Override protected void initializeViews() {

  }

  @Override protected void initializeData() {

  }
}
