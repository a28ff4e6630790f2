/*
 * Home screen that shows service entries in a grid and opens the chosen screen. Two parallel lists
 * hold, at the same index, each entry's text and icon and its target activity class.
 * addServiceItem fills both lists together, and the adapter and click listener read them by grid
 * position.
 */
package com.garlator.credit.ui.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlator.credit.R;
import com.garlator.credit.bean.HomeServiceItemBean;
import com.garlator.credit.ui.common.BaseActivity;
import com.garlator.credit.ui.home.CreditReportActivity;
import com.garlator.credit.ui.home.ReportObjectionDealActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：列出服务项，点击打开对应的页面
 */
public class MainActivity extends BaseActivity {

    private GridView mServiceGV;
    private List<HomeServiceItemBean> mServiceItems = new ArrayList<HomeServiceItemBean>();
    /**
     * Indexed like mServiceItems, so the two lists must keep the same length and order.
     */
    private List<Class<?>> mServiceScreens = new ArrayList<Class<?>>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initializeViews() {
        ((TextView) findViewById(R.id.title_center_tv)).setText(R.string.app_name);
        // Only the title text is set; unlike showCenterAndBackView, the back button keeps its
        // layout visibility.
        mServiceGV = (GridView) findViewById(R.id.home_service_gv);
    }

    @Override
    protected void initializeData() {
        // The order of these calls is the grid order: the credit report first, the objection
        // second.
        addServiceItem(R.string.home_credit_report, R.drawable.home_credit_report, CreditReportActivity.class);
        addServiceItem(R.string.home_credit_report_objection, R.drawable.home_report_objection,
                ReportObjectionDealActivity.class);
        mServiceGV.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mServiceItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mServiceItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid passes one, and inflates a new cell only
                // when none is given.
                if (convertView == null) {
                    // Passing the parent with attachToRoot false applies the cell's layout params
                    // without adding the cell to the grid.
                    convertView = getLayoutInflater().inflate(R.layout.item_home_service, parent, false);
                }
                HomeServiceItemBean item = mServiceItems.get(position);
                ((TextView) convertView.findViewById(R.id.item_home_service_tv)).setText(item.tv);
                ((ImageView) convertView.findViewById(R.id.item_home_service_iv)).setImageResource(item.picId);
                return convertView;
            }
        });
        mServiceGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mServiceScreens, which matches the item shown at that position.
                startActivity(new Intent(MainActivity.this, mServiceScreens.get(position)));
            }
        });
    }

    /**
     * Appends to both lists in one step so their indices stay aligned.
     */
    private void addServiceItem(int textId, int picId, Class<?> screen) {
        mServiceItems.add(new HomeServiceItemBean(getString(textId), picId));
        mServiceScreens.add(screen);
    }
}
