/*
 * Calls the plug-in end to end as a game would. ShadowLog.stream sends every log line, including
 * the "Unity" lines from UnitySendMessage, to standard output. The output is therefore the three
 * greetings, the device info, and the messages sent back for the notification and the pick.
 * Because currentActivity is set, the fired notification counts as being for a running game.
 */
package com.rallerio.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;

/**
 * The start: does a game's part under Robolectric, calls the plug-in as a game script would and
 * prints what comes back. Run it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // Set before anything logs, so every later log line gets printed.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        // The installed game has a launcher activity.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName game = new ComponentName(activity.getPackageName(), "com.unity3d.player.UnityPlayerActivity");
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);

        // Prints the Validate greeting of each of the three classes on one line.
        System.out.println(Utils.Validate() + " " + Notifer.Validate() + " " + Picker.Validate());
        System.out.println(Utils.GetDeviceInfo());

        // The bundle is the activity's own package, whose launcher activity was just registered,
        // so the notification can be posted; the last argument is the JSON text handed back as the
        // data.
        Notifer.SetNotification(activity, 1, 60000, "Chest ready", "Open it now", "icon", "", "default",
                activity.getPackageName(), null, "chest", "{\"reward\":100}");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Only one alarm has been set, so this sends the notification's alarm; the idle below runs
        // what the send posted, as Android would when the minute is up.
        shadowOf(alarms).getNextScheduledAlarm().operation.send(); // Android fires the alarm
        shadowOf(Looper.getMainLooper()).idle();

        Picker.Show(activity, "Pick a file", "text/plain", true, "");
        shadowOf(Looper.getMainLooper()).idle();
        // Registered before the result is delivered, so the pick finds a document named "notes"
        // whose content is "hello".
        Robolectric.setupContentProvider(DocumentProvider.class, "docs");
        shadowOf(activity.getContentResolver()).registerInputStream(DocumentProvider.DOCUMENT, new ByteArrayInputStream("hello".getBytes()));
        // The system picker returns the chosen document.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(DocumentProvider.DOCUMENT));
    }
}
