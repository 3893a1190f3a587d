package com.nortevan.simplebatterygraph2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensWithHeaderGraphAndAppsStrip() {
        SimpleBatteryGraphActivity activity = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
        assertSame(activity.rootLayout, activity.headerView.getParent());
        assertNotNull(activity.graphView.getParent());
        assertSame(activity.rootLayout, activity.foregroundAppsView.getParent());
    }
}
