/*
 * Checks that the main screen's service grid holds two entries, that the first one carries the
 * credit report label, and that clicking each entry opens its own screen.
 */
package com.garlator.credit.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.garlator.credit.R;
import com.garlator.credit.ui.home.CreditReportActivity;
import com.garlator.credit.ui.home.ReportObjectionDealActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheHomeServicesAndOpensEach() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.home_service_gv);
        assertEquals(2, grid.getAdapter().getCount());
        // Creates the item views from the adapter as the grid's children, so that getChildAt(0)
        // can be read.
        shadowOf(grid).populateItems();
        assertEquals(activity.getString(R.string.home_credit_report),
                ((TextView) grid.getChildAt(0).findViewById(R.id.item_home_service_tv)).getText().toString());

        // The order matches the grid positions: position 0 opens the credit report and position 1
        // opens the objection screen.
        Class<?>[] screens = { CreditReportActivity.class, ReportObjectionDealActivity.class };
        for (int i = 0; i < screens.length; i++) {
            shadowOf(grid).performItemClick(i);
            // Each click's intent is taken off the queue, so each round of the loop reads only its
            // own intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
