/*
 * Lets Unity code pick a document through the system picker and get back a path. Show builds a
 * headless fragment, stores the title, MIME type, output name and copy flag in its fields, and
 * adds it. onCreate then launches ACTION_OPEN_DOCUMENT. onActivityResult removes the fragment,
 * names the content and optionally copies it into private storage, then reports the outcome with
 * UnitySendMessage. The callback object and method names live in static fields shared across
 * calls.
 */
package com.rallerio.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Picker extends Fragment {
    /**
     * Request code that ties the picker launch in onCreate to the result handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    private static final String TAG = "FilePicker";
    private String mType;
    private String mTitle;
    private String mOutputFileName;
    private static String CALLBACK_OBJECT = "PickerHelper";
    private static String CALLBACK_METHOD_FAILURE = "OnPickerFailure";
    private static String CALLBACK_METHOD_SUCCESS = "OnPickerComplete";
    /**
     * Boxed flag assigned only by Show; the auto-unboxing in onActivityResult relies on that
     * assignment.
     */
    private Boolean mcopyToLocal;

    /**
     * Both notify helpers log the message and pass it as the single string argument to the
     * configured Unity method.
     */
    public static void NotifyFailure(String message){
        Log.e(TAG, message);
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_FAILURE, message);
    }

    private static void NotifySuccess(String message){
        Log.i(TAG, message);
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_SUCCESS, message);
    }

    public static void SetCallbackMethodFailure(String methodName){
        CALLBACK_METHOD_FAILURE = methodName;
    }

    public static void SetCallbackMethodSuccess(String methodName){
        CALLBACK_METHOD_SUCCESS = methodName;
    }

    public static void SetCallbackObject(String objName){
        CALLBACK_OBJECT = objName;
    }

    /**
     * A null activity fails at once through the failure callback. Otherwise the fragment's
     * onCreate starts the picker once the transaction commits.
     */
    public static void Show(Activity activity, String title, String type, boolean copyToLocal, String outputFile){
        Log.d(TAG, "Show called");
        if (activity == null) {NotifyFailure("Failed to open the picker"); return;}
        Picker filePicker = new Picker();
        filePicker.mTitle = title;
        filePicker.mType = type;
        filePicker.mOutputFileName = outputFile;
        filePicker.mcopyToLocal = copyToLocal;
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(filePicker, TAG);
        fragmentTransaction.commit();
    }

    public static String Validate(){
        String message = "Hi! I'm FilePicker!";
        Log.d(TAG, message);
        return message;
    }

    /**
     * Reads DISPLAY_NAME from the first cursor row. It returns null when the query yields no
     * cursor or no rows, and closes the cursor either way.
     */
    public String GetFileName(Uri uri) {
        String displayName = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);
        try
        {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                displayName = cursor.getString(nameIndex);
                Log.i(TAG, "DisplayName: " + displayName);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return displayName;
    }

    /**
     * Returns the SIZE column as text, "Unknown" when that column is null, or null when there are
     * no rows.
     */
    public String GetFileSize (Uri uri) {
        String fileSize = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);
        try
        {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if(!cursor.isNull(index))
                    fileSize = cursor.getString(index);
                else
                    fileSize = "Unknown";
                Log.i(TAG, "Size: " + fileSize);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fileSize;
    }

    /**
     * content URIs map their MIME type to an extension, so "image/png" gives "png"; other schemes
     * take the extension from the path.
     */
    public String GetFileType(Context context, Uri uri){
        String fileType;
        if(uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
            ContentResolver cr = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            fileType = mime.getExtensionFromMimeType(cr.getType(uri));
        }else
            fileType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        return fileType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult" + " " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and leave the fragment attached.
        if (requestCode != REQUEST_CODE)
            return;
        // The fragment is removed before the result is checked, so it is gone on failure as well
        // as on success.
        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
        if (resultCode != Activity.RESULT_OK || data == null) {NotifyFailure("Failed to pick the file"); return;}
        Uri uri = data.getData();

        Context context = getActivity().getApplicationContext();
        // With no output name given, one is built as display name plus extension, so "report" and
        // "pdf" give "report.pdf". If the lookup throws, only a copy request aborts.
        if (mOutputFileName == null || mOutputFileName.isEmpty()){
            try{
                mOutputFileName = GetFileName(uri);
                String fileType = GetFileType(context, uri);
                mOutputFileName = mOutputFileName + "." + fileType;
            } catch (Exception e){
                Log.e(TAG, e.getMessage() + e.getStackTrace());
                if (mcopyToLocal) {NotifyFailure("Failed to copy the file"); return;}
            }
        }

        String localFile;
        // Copies the content into the app's private files directory in 1024-byte chunks and
        // reports that absolute path.
        if(mcopyToLocal){
            // MODE_PRIVATE replaces any existing file of the same name in the app's files
            // directory.
            try (InputStream inputStream = context.getContentResolver().openInputStream(data.getData());
                 FileOutputStream outputStream = context.openFileOutput(mOutputFileName, Context.MODE_PRIVATE))
            {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } catch (FileNotFoundException fnfe1) {
                fnfe1.printStackTrace(); NotifyFailure("Failed to find the file"); return;
            } catch (IOException ioe) {
                ioe.printStackTrace(); NotifyFailure("Failed to copy the file"); return;
            }
            // Absolute path of the written file, in the same location openFileOutput used.
            localFile = context.getFileStreamPath(mOutputFileName).getPath();
        } else {
            if(mcopyToLocal || uri == null){ NotifyFailure("Failed to copy the file"); return; }
            // Without copying, the URI's path component is reported as is.
            localFile = uri.getPath();
        }
        NotifySuccess(localFile);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType(mType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, mTitle), REQUEST_CODE);
    }
}
