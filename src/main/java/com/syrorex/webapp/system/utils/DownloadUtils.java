/*
 * Downloads an APK through the system DownloadManager into the public Downloads directory and then
 * opens the package installer for it. downloadApkAndRun first checks that the file name resolves
 * inside that directory, copies the WebView cookies for the URL onto the request and queues it. It
 * then registers a broadcast receiver that waits for completion of this download id only. That
 * receiver picks a content URI through FileProvider on Android N and later, or a file URI before
 * N, and unregisters itself after starting the installer.
 */
package com.syrorex.webapp.system.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {
    /**
     * Provides the toasts, the download service, the receiver registration and the installer
     * launch.
     */
    private Activity activity;
    
    public DownloadUtils(Activity activity){
        this.activity = activity;
    }
    public void downloadApkAndRun(String url, final String apkName){
        
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Stops before anything is queued when the name is null, empty or escapes the directory;
        // for example, "../x" resolves to the parent's x and is refused.
        if (!isInsideDirectory(downloadDir, apkName)) {
            Toast.makeText(activity, "Invalid file name: " + apkName, Toast.LENGTH_SHORT).show();
            return;
        }
        
        Toast.makeText(activity, "Downloading " + apkName, Toast.LENGTH_LONG).show();
        
        DownloadManager.Request  request = new DownloadManager.Request(Uri.parse(url));
        // Copies the WebView cookies for this URL onto the request, so the download goes out with
        // the same session cookies.
        String cookie = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("Cookie", cookie);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        
        final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Saves into the same Downloads directory checked above, which is also where the receiver
        // later looks for apkName.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
        long downloadRef = 0;
        try{
               // The returned id is what the receiver matches on; if enqueue throws, the method
               // shows the error and returns before any receiver is registered.
               downloadRef = downloadManager.enqueue(request);
        }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    return;
        }
        
        // Copied into a final local so the anonymous receiver can capture it.
        final long finalDownloadRef = downloadRef;
        BroadcastReceiver onComplete = new BroadcastReceiver() {

                @Override
                public void onReceive(Context ctxt, Intent intent) {
                        // ACTION_DOWNLOAD_COMPLETE fires for every finished download; a missing
                        // id, which reads as -1, or another download's id is ignored, and the
                        // receiver stays registered.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != finalDownloadRef) {
                            return;
                        }
                        String destinationPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                + "/" ;

    
                        //destinationPath is the location where the APK file is stored, e.g. sdcard/Download/APK.apk
    
                        destinationPath = destinationPath+apkName; //apkName is name of the APK.

                        // Used only by the branch for releases before Android N.
                        Uri apkUri = Uri.parse("file://" + destinationPath);

                        File toInstall = new File(destinationPath);
                        
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri contentUri = FileProvider.getUriForFile(ctxt, activity.getPackageName() + ".fileprovider", toInstall);

                            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);

                            // Takes the MIME type that DownloadManager recorded for this download
                            // id rather than a fixed APK type.
                            openFileIntent.setDataAndType(contentUri, downloadManager.getMimeTypeForDownloadedFile(finalDownloadRef));
                            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            activity.startActivity(openFileIntent );
                            // Unregisters only after the matching download is handled, so each
                            // receiver serves exactly one download.
                            activity.unregisterReceiver(this);

                        } else {
                            Intent intent1 = new Intent(
                                    Intent.ACTION_VIEW);

                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.setDataAndType(apkUri,
                                    "application/vnd.android.package-archive");

                            activity.startActivity(intent1);
                            activity.unregisterReceiver(this);
                        }
                    
                }
            };

        // registering our receiver
        activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Both paths are made canonical so that ".." segments and symlinks collapse before the prefix
     * test. Adding a separator to the base keeps a sibling such as Download2 from passing as
     * inside Download, and makes "." fail because its target has no trailing separator.
     */
    private static boolean isInsideDirectory(File dir, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath() + File.separator;
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
