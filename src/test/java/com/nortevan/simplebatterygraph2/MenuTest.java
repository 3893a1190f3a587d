/*
 * Robolectric tests of the main activity's options menu: exporting the history as a CSV file
 * attached to a mail chooser, and the about and privacy-policy dialogs. setUp fixes the clock
 * before building the activity, so the exported timestamps are exact offsets from Device.NOW and
 * can be compared as literals.
 */
package com.nortevan.simplebatterygraph2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private SimpleBatteryGraphActivity activity;

    @Before
    public void setUp() {
        Device.setClock();
        activity = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
    }

    @Test
    public void exportWritesTheCsvAndAttachesItToAMail() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_export_to_mail);
        // The export lands as csv.txt in the app's external files directory; after splitting on
        // "\n", the column header is the third line, so data rows start at index 3.
        File csv = new File(activity.getExternalFilesDir(null), "csv.txt");
        String[] lines = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8).split("\n");
        assertEquals("Time,Battery Level,0:Discharging / 1:AC / 2:USB,Temperature(Celsius)", lines[2]);
        // 145 seeded rows, oldest first: the first is 50% while charging at 30.0 degrees.
        assertEquals(3 + 145, lines.length);
        // 68400000 ms is 19 hours, so the oldest seeded row is stamped 19 hours before the fixed
        // clock.
        assertEquals((Device.NOW - 68400000L) + ",50,1,30.0", lines[3]);

        // The mail intent arrives wrapped in a chooser, and the file goes out as a content URI
        // under the app's provider authority, set both as EXTRA_STREAM and as ClipData, with the
        // read-grant flag so the receiving app may open it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attachment.getScheme());
        assertEquals("com.nortevan.simplebatterygraph2.fileprovider", attachment.getAuthority());
        assertEquals("/export/csv.txt", attachment.getPath());
        assertEquals(attachment, mail.getClipData().getItemAt(0).getUri());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Clicks a menu item, takes the newest AlertDialog and returns the HTML that was last loaded
     * into its WebViewHelp view with loadDataWithBaseURL.
     */
    private String dialogHtml(int item) {
        shadowOf(activity).clickMenuItem(item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView web = dialog.findViewById(R.id.WebViewHelp);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aboutAndPrivacyPolicyShowTheVersionAndTheirText() {
        String about = dialogHtml(R.id.action_show_about);
        // Both dialogs carry the version string ahead of their own text resource.
        assertTrue(about.contains("Ver.1.0"));
        assertTrue(about.contains(activity.getString(R.string.about_contents)));
        String privacy = dialogHtml(R.id.action_show_privacy_policy);
        assertTrue(privacy.contains("Ver.1.0"));
        assertTrue(privacy.contains(activity.getString(R.string.privacy_policy)));
    }
}
