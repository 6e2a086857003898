/*
 * Runs Picker through a whole pick. setUp registers DocumentProvider under authority "docs" with
 * "hello" as its document's bytes and names the callbacks. show() starts the picker, idles the
 * main looper so the chooser is started, and then hands back a result the way the system picker
 * would. Results reach the game through UnityPlayer.UnitySendMessage, and unity() reads its
 * "Unity" log lines in order.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Before
    public void setUp() {
        // The authority "docs" matches DocumentProvider.DOCUMENT, so queries for that URI reach
        // the provider's single "notes" row.
        Robolectric.setupContentProvider(DocumentProvider.class, "docs");
        shadowOf(activity.getContentResolver()).registerInputStream(DocumentProvider.DOCUMENT, new ByteArrayInputStream("hello".getBytes()));
        Picker.SetCallbackObject("Files");
        Picker.SetCallbackMethodSuccess("OnPicked");
        Picker.SetCallbackMethodFailure("OnFailed");
    }

    /** Shows the picker and returns the chooser it started; the system picker then answers. */
    private Intent show(boolean copyToLocal, int resultCode, Intent result) {
        Picker.Show(activity, "Pick a file", "text/plain", copyToLocal, "");
        // Runs anything Show posted to the main looper before the started chooser is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, resultCode, result);
        return chooser;
    }

    private String unity(int index) {
        return ShadowLog.getLogsForTag("Unity").get(index).msg;
    }

    @Test
    public void pickedFileIsCopiedUnderDisplayNameAndExtension() throws Exception {
        Intent chooser = show(true, Activity.RESULT_OK, new Intent().setData(DocumentProvider.DOCUMENT));
        assertEquals("Pick a file", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("text/plain", open.getType());
        // The copy is expected in the app's files directory, named after the display name "notes"
        // with ".txt" added for the text/plain type.
        File copy = activity.getFileStreamPath("notes.txt");
        assertEquals("Files.OnPicked: " + copy.getPath(), unity(0));
        assertEquals("hello", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void pickedFileWithoutCopyReportsUriPath() {
        show(false, Activity.RESULT_OK, new Intent().setData(DocumentProvider.DOCUMENT));
        assertEquals("Files.OnPicked: /document/7", unity(0));
    }

    @Test
    public void cancelledPickAndMissingActivityFail() {
        show(true, Activity.RESULT_CANCELED, null);
        // A null activity is expected to fail at once, so its message comes second, after the
        // cancelled pick's.
        Picker.Show(null, "Pick a file", "text/plain", true, "");
        assertEquals("Files.OnFailed: Failed to pick the file", unity(0));
        assertEquals("Files.OnFailed: Failed to open the picker", unity(1));
    }
}
