// Stand-in for the Unity player, which a game's own build holds: it keeps the current activity and
// logs each message sent to the game as "<gameObject>.<methodName>: <message>" with tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * This only logs the message, while Unity calls that method on the named game object.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message){
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
