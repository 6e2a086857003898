/*
 * Static helpers for Unity-facing code. They read and write text files in the app's private files
 * directory, which Notifer uses to hold notification payloads. They also build a device
 * description, open a plain-text share sheet and return a fixed greeting.
 */
package com.rallerio.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Null or empty input gives ""; otherwise only the first character is uppercased, so "pixel"
     * becomes "Pixel" and the rest is untouched.
     */
    private static String Capitalize(String input) {
        if (input == null || input.length() == 0) {
            return "";
        }
        char first = input.charAt(0);
        if (Character.isUpperCase(first)) {
            return input;
        } else {
            return Character.toUpperCase(first) + input.substring(1);
        }
    }

    public static void DeleteFile(Context context, String fileName){
        try {
            // Checks for the file in getFilesDir, the directory deleteFile works on, so a missing
            // name does nothing; errors are only logged.
            File f = new File(context.getApplicationContext().getFilesDir(), fileName);
            if(f.exists()){
                context.deleteFile(fileName);
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
    }

    /**
     * Returns five labelled lines separated by '\n'.
     */
    public static String GetDeviceInfo(){
        // Only MODEL is capitalized; the other fields are used raw.
        String Model = "MODEL: " + Capitalize(Build.MODEL);
        String CpuId = "CPU ID: " + Build.CPU_ABI;
        String DisplayType = "DISPLAY TYPE: " + Build.DISPLAY;
        String OSVersion = "VERSION OS: " + Build.VERSION.RELEASE;
        String BootLoader = "BOOTLOADER: " + Build.BOOTLOADER;
        return Model + '\n' + CpuId + '\n' + DisplayType + '\n' + OSVersion + '\n' + BootLoader;
    }

    /**
     * Returns "" when the file is missing or reading fails. readLine drops line breaks, so stored
     * "a\nb" comes back as "ab".
     */
    public static String LoadFile(Context context, String fileName){
        String ret = "";
        File f = new File(context.getApplicationContext().getFilesDir(), fileName);
        if(f.exists()) {
            try (InputStream inputStream = context.openFileInput(fileName)) {
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString;
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }
                    ret = stringBuilder.toString();
                }
            }
            catch (FileNotFoundException e) {
                Log.e(TAG, "File not found: " + e.toString());
            } catch (IOException e) {
                Log.e(TAG, "Can not read file: " + e.toString());
            }
        }
        return ret;
    }

    public static void SaveFile(Context context, String fileName, String data){
        // Overwrites any existing content, encoded with the platform default charset; failures are
        // only logged.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(data);
        }
        catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
    }

    public static void ShareText(Activity activity, String dialogTitle, String header, String body){
        Log.d(TAG, "ShareText called");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, header);
        share.putExtra(Intent.EXTRA_TEXT, body);
        // Wraps the send intent in a chooser titled dialogTitle so the user picks the target app.
        activity.startActivity(Intent.createChooser(share, dialogTitle));
    }

    public static String Validate(){
        String message = "Hi! I'm Utils!";
        Log.d(TAG, message);
        return message;
    }
}
