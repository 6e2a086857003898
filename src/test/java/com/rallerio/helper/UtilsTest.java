/*
 * Checks Utils directly on a Robolectric activity: the three Validate greetings, the line layout
 * of GetDeviceInfo, saving, loading and deleting an internal file, and the chooser that ShareText
 * starts.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void validateGreets() {
        assertEquals("Hi! I'm Utils!", Utils.Validate());
        assertEquals("Hi! I'm Notifer!", Notifer.Validate());
        assertEquals("Hi! I'm FilePicker!", Picker.Validate());
    }

    @Test
    public void deviceInfoShowsModelNotMaker() {
        // The model starts with a lower-case letter, so the expected "SM-G991B" shows that it is
        // upper-cased; the manufacturer "samsung" must not appear in the first line.
        ShadowBuild.setModel("sM-G991B");
        ShadowBuild.setManufacturer("samsung");
        String[] lines = Utils.GetDeviceInfo().split("\n");
        assertEquals(5, lines.length);
        assertEquals("MODEL: SM-G991B", lines[0]);
        // Only the labels are fixed, because the values depend on the emulated device; so the test
        // compares the first 8, 14 and 12 characters, the lengths of the labels.
        assertEquals("CPU ID: ", lines[1].substring(0, 8));
        assertEquals("DISPLAY TYPE: ", lines[2].substring(0, 14));
        assertEquals("VERSION OS: ", lines[3].substring(0, 12));
        assertEquals("BOOTLOADER: ", lines[4].substring(0, 12));
    }

    @Test
    public void filesAreSavedReadWithoutLineBreaksAndDeleted() {
        Utils.SaveFile(activity, "save", "a\nb");
        // "a\nb" comes back as "ab" because loading drops line breaks; after deletion the file
        // reads back as "".
        assertEquals("ab", Utils.LoadFile(activity, "save"));
        Utils.DeleteFile(activity, "save");
        assertEquals("", Utils.LoadFile(activity, "save"));
    }

    @Test
    public void shareTextOpensChooserAroundPlainText() {
        Utils.ShareText(activity, "Share with", "Subject", "Body");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
