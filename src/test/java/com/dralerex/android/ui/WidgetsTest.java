/*
 * Launches the schedule screen and checks that the drawer header's laid-out width divided by its
 * height is 1.77, within 0.02.
 */
package com.dralerex.android.ui;

import static org.junit.Assert.assertEquals;

import com.dralerex.android.AppHarness;
import com.dralerex.android.R;
import com.dralerex.android.ScheduleActivity;
import com.dralerex.android.ui.views.DrawerHeaderView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer header on the launcher, laid out at the 1.77 aspect ratio it reports. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    @Test
    public void drawerHeaderKeepsItsAspectRatio() {
        ScheduleActivity schedule = AppHarness.launch();
        DrawerHeaderView header = (DrawerHeaderView) schedule.findViewById(R.id.drawer_header);
        // Uses the pixel size after layout; for example 1080 by 610 gives 1.7705, which passes.
        assertEquals(1.77, (double) header.getWidth() / header.getHeight(), 0.02);
    }
}
