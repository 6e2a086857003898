/*
 * Tests Notifer's scheduling under Robolectric: schedule() sets an alarm, fireAlarms() sends every
 * pending alarm the way Android would, and the assertions then read the shadow notification
 * manager and the data saved under an actionId. setUp gives each test a fresh activity, clears
 * UnityPlayer.currentActivity so the game counts as not running, and registers a launcher activity
 * for the package so posted notifications have a game to open.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NotiferTest {

    private Activity activity;
    /**
     * These shadows let the tests see alarms that were set and notifications that were posted,
     * which Android otherwise keeps to itself.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The field is static, so clearing it stops one test's running game from leaking into the
        // next; tests that need a running game set it themselves.
        UnityPlayer.currentActivity = null;
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // The installed game has a launcher activity.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // bundleOfNoInstalledGamePostsNothing expects nothing to be posted for a package that has
        // no MAIN/LAUNCHER activity, so this registration is what lets the other tests see
        // notifications for their own package.
        ComponentName game = new ComponentName(activity.getPackageName(), "Game");
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
    }

    private void schedule(int id, String bundle, String channel, String actionId) {
        // Each call uses a 60000 ms delay and builds the title and data from the id, so id 2 gives
        // "Title 2" and "data 2"; the later tests check those values.
        Notifer.SetNotification(activity, id, 60000, "Title " + id, "Text", "icon", "", "default", bundle, channel, actionId, "data " + id);
    }

    /** Fires every pending alarm as Android would. */
    private void fireAlarms() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm;
        // getNextScheduledAlarm removes the alarm it returns, so the loop ends once every alarm is
        // sent; the idle afterwards runs whatever the sends posted to the main looper.
        while ((alarm = alarms.getNextScheduledAlarm()) != null) {
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledNotificationIsPostedAndItsDataSaved() throws Exception {
        // Read before scheduling, so the trigger time should be now + 60000 plus a little; for
        // example, 60000 ms from a now of 1000 gives 61000, and a 1000 ms margin covers the gap
        // between the two clock reads.
        long now = System.currentTimeMillis();
        schedule(1, activity.getPackageName(), null, "chest");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 1000);
        fireAlarms();
        Notification posted = notifications.getNotification(1);
        assertEquals("Title 1", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", posted.getChannelId());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification must open this package, which is the bundle passed to schedule.
        assertEquals(activity.getPackageName(), shadowOf(posted.contentIntent).getSavedIntent().getPackage());
        assertNotNull(posted.deleteIntent);
        // With no running game, the data is expected to be kept under actionId "chest" so the game
        // can read it later.
        assertEquals("data 1", Notifer.GetNotifiData(activity, "chest"));
    }

    @Test
    public void bundleOfNoInstalledGamePostsNothing() throws Exception {
        // No launcher activity is registered for "no.such.game", so nothing may be posted and
        // nothing saved; an empty string is what GetNotifiData gives back when there is no data.
        schedule(1, "no.such.game", "events", "chest");
        fireAlarms();
        assertEquals(0, notifications.size());
        assertEquals("", Notifer.GetNotifiData(activity, "chest"));
    }

    @Test
    public void runningGameGetsDataAtCallbackAndNoFileIsWritten() throws Exception {
        // With a current activity the game counts as running, so the data is expected to go
        // straight to Rewards.OnReward; UnityPlayer logs that call under tag "Unity".
        UnityPlayer.currentActivity = activity;
        Notifer.SetCallbackObject("Rewards");
        Notifer.SetCallbackMethodSuccess("OnReward");
        schedule(1, activity.getPackageName(), "events", "chest");
        fireAlarms();
        assertEquals("events", notifications.getNotification(1).getChannelId());
        assertEquals("Rewards.OnReward: data 1", ShadowLog.getLogsForTag("Unity").get(0).msg);
        // Data that reached the game through the callback is not saved as well.
        assertEquals("", Notifer.GetNotifiData(activity, "chest"));
    }

    @Test
    public void cancelRemovesOnlyThatIdsAlarm() {
        schedule(1, activity.getPackageName(), null, "one");
        schedule(2, activity.getPackageName(), null, "two");
        // The check below reads each remaining alarm's PendingIntent request code, which must be
        // the notification id, 2.
        Notifer.CancelNotification(activity, 1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void clearRemovesShownNotificationsButNotPendingAlarms() throws Exception {
        schedule(1, activity.getPackageName(), null, "one");
        // Firing before id 2 is scheduled leaves one shown notification and one pending alarm when
        // ClearNotifications runs.
        fireAlarms();
        schedule(2, activity.getPackageName(), null, "two");
        Notifer.ClearNotifications(activity);
        assertEquals(0, notifications.size());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void savedDataIsReadThenDropped() throws Exception {
        schedule(1, activity.getPackageName(), null, "chest");
        fireAlarms();
        assertEquals("data 1", Notifer.GetNotifiData(activity, "chest"));
        Notifer.DelNotifiData(activity, "chest");
        assertEquals("", Notifer.GetNotifiData(activity, "chest"));
    }

    @Test
    public void dismissedNotificationDropsOnlyItsData() throws Exception {
        schedule(1, activity.getPackageName(), null, "one");
        schedule(2, activity.getPackageName(), null, "two");
        fireAlarms();
        // Sending the delete intent does what a swipe-away would do; the idle lets the receiver
        // delete the data for "one" and leave "two" alone.
        notifications.getNotification(1).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Notifer.GetNotifiData(activity, "one"));
        assertEquals("data 2", Notifer.GetNotifiData(activity, "two"));
    }
}
