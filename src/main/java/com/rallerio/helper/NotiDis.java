package com.rallerio.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the delete intent of a notification the player dismissed, and deletes the data Notifer
 * saved under its actionId, so the game does not act on it later.
 */
public class NotiDis extends BroadcastReceiver {

    private static final String TAG = "NotiDis";

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionId = intent.getStringExtra("actionId");
        Utils.DeleteFile(context, actionId);
        Log.d(TAG, "onDismissed " + actionId + " Success");
    }
}
