package com.dralerex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void launcherOpensTheSchedule() {
        ScheduleActivity activity = AppHarness.launch();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        System.out.println("SCREEN: " + AppHarness.texts(activity));
        assertTrue(AppHarness.texts(activity).size() > 0);
    }
}
