/*
 * Schedules local notifications through AlarmManager and, when each alarm fires, builds and posts
 * the notification and hands its data payload to the Unity side. SetNotification packs every field
 * into extras of a broadcast to this receiver, keyed by the id used as the PendingIntent request
 * code. onReceive unpacks them and posts under the same id. It then either calls UnitySendMessage
 * with the callback object and method held in static fields or, with no live Unity activity, saves
 * the payload to a private file named by actionId. GetNotifiData and DelNotifiData read and remove
 * such files, and CancelNotification drops a pending alarm by id.
 */
package com.rallerio.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Notifer extends BroadcastReceiver {

    /**
     * Static callback target read by onReceive; the setters change it only for the current
     * process, so a receiver woken in a fresh process uses these initial values.
     */
    private static String CALLBACK_OBJECT = "NotifiHelper";
    private static String CALLBACK_METHOD_SUCCESS = "OnReceive";
    private static final String TAG = "Notifer";

    public Notifer(){
    }

    /**
     * Rebuilds a PendingIntent that matches the one SetNotification registered. Matching compares
     * the request code and the intent's component but not its extras, so an empty intent with the
     * same id is enough. Only the pending alarm is cancelled, not a notification already shown.
     */
    public static void CancelNotification(Activity activity, int id){
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, Notifer.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(alarmIntent);
        Log.d(TAG, "CancelNotification " +id + " Success");
    }

    /**
     * Removes every notification this app currently shows; scheduled alarms stay pending.
     */
    public static void ClearNotifications(Activity activity){
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        Log.d(TAG, "ClearNotifications all Success");
    }

    /**
     * Delete intent fired when the user dismisses the notification. It passes id and actionId to
     * NotiDis and uses id as the request code, so each notification gets its own PendingIntent.
     */
    private PendingIntent CreateOnDismissedIntent(Context context, int id, String actionId) {
        Intent intent = new Intent(context, NotiDis.class);
        intent.putExtra("id", id);
        intent.putExtra("actionId", actionId);
        return PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, 0);
    }

    /**
     * File names here are the actionId values that onReceive saves payloads under when Unity is
     * not running.
     */
    public static void DelNotifiData(Activity activity, String fileName){
        Utils.DeleteFile(activity, fileName);
        Log.d(TAG, "DelNotifiData " + fileName + " Success");
    }

    public static String GetNotifiData(Activity activity, String fileName){
        String data = Utils.LoadFile(activity, fileName);
        Log.d(TAG, "GetNotifiData " + fileName + " Success");
        return data;
    }

    public static void SetCallbackMethodSuccess(String methodName){
        CALLBACK_METHOD_SUCCESS = methodName;
    }

    public static void SetCallbackObject(String objName){
        CALLBACK_OBJECT = objName;
    }

    /**
     * interval is milliseconds added to the current wall-clock time, so 60000 fires about a minute
     * later and wakes the device. Reusing an id with FLAG_UPDATE_CURRENT replaces the earlier
     * alarm and its extras. Any exception is only logged.
     */
    public static void SetNotification(Activity activity, int id, int interval, String title, String message, String s_icon, String l_icon, String soundName, String bundle, String channel, String actionId, String data){
        try{
            AlarmManager alarm  = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, Notifer.class);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("id", id);
            intent.putExtra("s_icon", s_icon);
            intent.putExtra("l_icon", l_icon);
            intent.putExtra("soundName", soundName);
            intent.putExtra("bundle", bundle);
            intent.putExtra("channel", channel);
            intent.putExtra("actionId", actionId);
            intent.putExtra("data", data);
            // From API 19 setExact is used so the alarm is not batched or deferred; older versions
            // fall back to set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                alarm.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            Log.d(TAG, "onSet " + actionId + " Success");
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    public static String Validate(){
        String message = "Hi! I'm Notifer!";
        Log.d(TAG, message);
        return message;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        try{
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            String s_icon = intent.getStringExtra("s_icon");
            String l_icon = intent.getStringExtra("l_icon");
            String soundName = intent.getStringExtra("soundName");
            String bundle = intent.getStringExtra("bundle");
            // A missing id falls back to 0.
            int id = intent.getIntExtra("id", 0);
            String channel = intent.getStringExtra("channel");
            String actionId = intent.getStringExtra("actionId");
            String data = intent.getStringExtra("data");
            // bundle is looked up as a package's launch intent, and tapping the notification opens
            // that activity.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(bundle);
            TaskStackBuilder.create(context).addNextIntentWithParentStack(launchIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String channelId = "default";
            // A null channel falls back to the channel id "default".
            if (channel != null) {channelId = channel;}
            Notification.Builder notiBuilder = new Notification.Builder(context, channelId);
            Resources resources = context.getResources();
            notiBuilder
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(CreateOnDismissedIntent(context, id, actionId))
                    .setAutoCancel(true)
                    .setSmallIcon(resources.getIdentifier(s_icon, "drawable", context.getPackageName()))
                    .setContentTitle(title)
                    .setContentText(message);

            // The large icon is set only for a non-empty drawable name, while the small icon is
            // looked up unconditionally.
            if(l_icon != null && l_icon.length() > 0){
                notiBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, resources.getIdentifier(l_icon, "drawable", context.getPackageName())));
            }
            if(soundName != null){
                // Builds an android.resource URI from bundle and the raw resource id; the name
                // "default" instead selects the system notification sound. A null soundName leaves
                // the sound unset.
                Uri notiSound =  Uri.parse("android.resource://" + bundle + "/" + resources.getIdentifier("raw/" + soundName, null, context.getPackageName()));
                if(soundName.equals("default"))
                    notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notiBuilder.setSound(notiSound);
            }
            // Posting with the alarm id means a later notification with the same id replaces this
            // one.
            notificationManager.notify(id, notiBuilder.build());
            // With a live Unity activity the payload goes straight to the callback. Otherwise it
            // is stored under actionId for GetNotifiData, and an empty or null actionId drops it.
            if(UnityPlayer.currentActivity != null){
                UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_SUCCESS, data);
            }else{
                if(actionId != null && actionId.length() > 0)
                    Utils.SaveFile(context, actionId, data);
            }
            Log.d(TAG, "onBuild " + actionId + " Success");
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }
}
