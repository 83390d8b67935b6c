/*
 * Downloads a content file or an APK and then hands it to another app, with every step reading
 * static state shared across the class. start records the host activity, content record, addon
 * folder name and file name, then picks a gate that ends in startDownload: a direct download, a
 * subscription or purchase dialog, or an ad. startDownload runs DownloadTask in the background,
 * which writes the file and then installs the APK or offers to open the file in Minecraft.
 * getInstance or the constructor has to run first, since almost every method reads the static
 * context.
 */
package com.cloud.modernhousemcmods.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cloud.modernhousemcmods.MyApplication;
import com.cloud.modernhousemcmods.R;
import com.cloud.modernhousemcmods.actionter.ActionChecker;
import com.cloud.modernhousemcmods.actionter.ActionCallback;
import com.cloud.modernhousemcmods.actionter.DialogCallback;
import com.cloud.modernhousemcmods.actionter.DialogHelper;
import com.cloud.modernhousemcmods.ads.AdHelper;
import com.cloud.modernhousemcmods.ads.AdListener;
import com.cloud.modernhousemcmods.ads.NetworkStatus;
import com.cloud.modernhousemcmods.config.Constants;
import com.cloud.modernhousemcmods.net.AppPrefs;
import app.model.ContentRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ModInstaller {
    /**
     * Written by the constructor; every new ModInstaller replaces it, although getInstance builds
     * only one.
     */
    public static Context context;
    public static ModInstaller instance;
    public static Activity activity;
    /**
     * Filled by start and read later by getDownloadPath and DownloadTask, so start must run before
     * a download begins.
     */
    public static ContentRecord fileRecord = new ContentRecord();
    public static String fileName;
    public static String addonName;
    /**
     * When true, the free path skips the ad and downloads at once.
     */
    public static boolean premiumUnlocked;

    public static ModInstaller getInstance(Context c) {
        if (instance == null) {
            instance = new ModInstaller(c);
        }
        return instance;
    }

    public static String getDownloadPath() {
        // The folder is named after the app and sits under the external cache directory; mkdir's
        // result is ignored, so an existing folder is fine.
        File folder = new File(context.getExternalCacheDir() + "/" + context.getResources().getString(R.string.app_name));
        folder.mkdir();
        String extension;
        // The extension is taken from the record's file name, not from fileName. Later checks win,
        // so a name holding both ".mcpack" and ".mctemplate" gets ".mctemplate", and a name
        // holding none of them gets no extension.
        if (fileRecord.getString(Constants.KEY_FILE_NAME).indexOf(".mcworld") == -1) {
            extension = "";
        } else {
            extension = ".mcworld";
        }

        if (fileRecord.getString(Constants.KEY_FILE_NAME).indexOf(".mcpack") != -1) {
            extension = ".mcpack";
        }

        if (fileRecord.getString(Constants.KEY_FILE_NAME).indexOf(".mcaddon") != -1) {
            extension = ".mcaddon";
        }

        if (fileRecord.getString(Constants.KEY_FILE_NAME).indexOf(".mcaddon") != -1) {
            extension = ".mcaddon";
        }

        if (fileRecord.getString(Constants.KEY_FILE_NAME).indexOf(".mctemplate") != -1) {
            extension = ".mctemplate";
        }

        String path = null;
        try {
            // For example, fileName "house" with record file name "house_v2.mcaddon" gives
            // "<cache>/<app name>/house.mcaddon".
            path = folder.getPath() + "/" + fileName + extension;
        } catch (Exception e) {
            MyApplication.getInstance().trackException(e);
            path = "file.tmp";
        }

        return path;
    }

    //open file default in installer
    public static void openFile(String folderLocation, Activity activity) {
        Log.d("DevTrace", "Location folder : " + folderLocation);
        File file = new File(folderLocation);
        // The authority is the app's package name, so a FileProvider has to be declared under that
        // authority for this call to succeed.
        Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Grants the receiving app read access to the content Uri, which points into this app's
        // cache.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "application/*");
        activity.startActivity(intent);
    }

    public static String getApkPath() {
        return Environment.getExternalStorageDirectory() + "/Minecraft Trial.apk";
    }

    /**
     * Returns the first listed package that has a launch intent, or an empty string when none is
     * installed.
     */
    private static String findMinecraftPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String[] packagesMinecraft = new String[]{"com.mojang.minecraftpe"};
        for (String mc : packagesMinecraft) {
            if (packageManager.getLaunchIntentForPackage(mc) != null) {
                return mc;
            }
        }
        return "";
    }

    protected static void launchMinecraft() {
        try {
            // Rebuilds the same path the download wrote to, so fileName and fileRecord must still
            // hold the values from start.
            String localFilePath = getDownloadPath();
            Log.d("DevLog", localFilePath);
            File file = new File(localFilePath);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (findMinecraftPackage(context).isEmpty()) {
                Toast.makeText(activity, Toast.LENGTH_LONG, Toast.LENGTH_LONG).show();
            }

            // Targets the Minecraft package so the file opens there rather than in a chooser.
            intent.setPackage(findMinecraftPackage(context));
            intent.setData(uri);
            context.startActivity(intent);

        } catch (Exception e) {

            // Any exception while building or starting the intent ends here; the message tells
            // apart a device with only the trial edition from one with no Minecraft at all.
            String message;
            boolean hasTrial = context.getPackageManager().getLaunchIntentForPackage("com.mojang.minecrafttrialpe") != null;
            if (hasTrial) {
                message = "Minecraft trial cannot using this mod";
            } else {
                message = "Minecraft not install";
            }

            // "User manual" is the positive button and opens a manual document in a viewer; a
            // missing viewer is ignored.
            DialogHelper.showDialog(activity, "User manual", "Close", null, message, new DialogCallback() {
                @Override
                public void onNegative() {
                }

                @Override
                public void onPositive() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://docs.example/policy/hdsd-app.pdf"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {

                    }
                }
            });
            MyApplication.getInstance().trackException(e);
        }
    }

    protected static void installApk() {
        String fileNameApk = getApkPath();
        Log.d("DevLog", "fileName 1: " + fileNameApk);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // A plain file Uri is tried first; if starting with it throws, the same intent is
            // retried with a FileProvider content Uri for the same file.
            installIntent.setDataAndType(Uri.fromFile(new File(fileNameApk)), "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        } catch (Exception e) {
            installIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName(), new File(fileNameApk)), "application/vnd.android.package-archive");
            context.startActivity(installIntent);

        }
        Log.d("DevLog", "fileNameApk" + fileNameApk);
    }

    //Download Async
    private static class DownloadTask extends AsyncTask<Void, String, Void> {
        /**
         * Created in onPreExecute on the main thread and used by the progress and finish
         * callbacks.
         */
        private ProgressDialog progressDialog;
        /**
         * Set by doInBackground on any exception and read in onPostExecute to choose between the
         * failure toast and the success branches.
         */
        private boolean failed;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url_download;
                OutputStream output;
                // The APK branch is taken when APK mode is on and the package named by
                // AppPrefs.getAppApkId has no launch intent; onPostExecute repeats the same test
                // to pick how to finish.
                if (NetworkStatus.getInstance(context).isApkMode() && context.getPackageManager().getLaunchIntentForPackage(AppPrefs.getAppApkId(context)) == null) {
                    url_download = new URL(AppPrefs.getLinkApk(context));
                    output = new FileOutputStream(getApkPath());
                } else {
                    url_download = new URL("https://203.0.113.10/ftp/addons/" + addonName + "/" + fileRecord.getString(Constants.KEY_FILE_NAME));
                    Log.d("DevTrace", "Link download : " + url_download.getPath());
                    output = new FileOutputStream(getDownloadPath());
                }

                URLConnection url_con = url_download.openConnection();
                url_con.connect();

                // The server's reported size, used below as the divisor for the percentage.
                int lenghtOfFile = url_con.getContentLength();
                InputStream input = new BufferedInputStream(url_download.openStream());
                int bufferSize = 1024;
                byte data[] = new byte[bufferSize];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage of bytes read so far; for example, 512 of 2048 bytes gives
                    // (512*100)/2048 = 25. total is a long, so total*100 does not overflow for
                    // large files.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                failed = true;
                MyApplication.getInstance().trackException(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Runs on the main thread with the string published above, turned back into an int for
            // the bar.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (failed) {
                progressDialog.dismiss();
                Toast.makeText(context, "Download failed!", Toast.LENGTH_LONG).show();
            } else if (NetworkStatus.getInstance(context).isApkMode() && context.getPackageManager().getLaunchIntentForPackage(AppPrefs.getAppApkId(context)) == null) {
                EventLogger.getInstance(context).logEvent("Download_Success_Apk");
                // The dialog is dismissed only after the install intent has been started.
                installApk();
                progressDialog.dismiss();
                Log.d("DevLog", "DownloadDone Apk");
            } else {
                EventLogger.getInstance(context).logEvent("Download_Success_Link");
                progressDialog.dismiss();
                Log.d("DevLog", "DownloadDone Link");

                // "Open" is the positive button and launches Minecraft with the downloaded file;
                // both choices are logged.
                DialogHelper.showDialog(activity, "Open", "Close", "Download success!", null, new DialogCallback() {
                    @Override
                    public void onNegative() {
                        EventLogger.getInstance(context).logEvent("Download_Close");
                    }

                    @Override
                    public void onPositive() {
                        EventLogger.getInstance(context).logEvent("Download_Open");
                        launchMinecraft();
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so it stays up until onPostExecute dismisses it, which every branch
            // does.
            progressDialog = new ProgressDialog(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));
            progressDialog.setMessage("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    //Function Download
    public static void startDownload() {
        // ActionChecker decides whether the download may go ahead; when it does not pass, no task
        // starts and no toast shows.
        ActionChecker.check(activity);
        if (!ActionChecker.isPassed()) return;

        DownloadTask downloadTask = new DownloadTask();
        // On Honeycomb and later the task runs on the thread pool, so several downloads can run at
        // once; older releases use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }
        Toast.makeText(context, "Start download!", Toast.LENGTH_LONG).show();
    }

    // Download Manager
    public void start(final Activity host, ContentRecord record, String addon, String name) {
        // These statics must be set before startDownload, because DownloadTask and getDownloadPath
        // read them instead of taking parameters.
        activity = host;
        fileRecord = record;
        addonName = addon;
        fileName = name;

        // Gates are checked in order: in APK mode a missing APK app downloads at once, then IAP
        // mode, then product mode, then premiumUnlocked, then ads; with none of them on, the
        // download starts directly.
        if (NetworkStatus.getInstance(context).isApkMode() && context.getPackageManager().getLaunchIntentForPackage(AppPrefs.getAppApkId(context)) == null) {
            EventLogger.getInstance(context).logEvent("isAPK");
            startDownload();

        } else if (NetworkStatus.getInstance(context).isIapMode()) {
            EventLogger.getInstance(context).logEvent("isIAP");
            Log.d("DevLog", "isIAP: ");
            // A subscriber downloads at once; otherwise a dialog offers a purchase or the free
            // path, which shows an ad unless premiumUnlocked is set.
            if (MyApplication.getInstance().isSubscribed()) {
                startDownload();
            } else {
                DialogHelper.showIapDialog(host, new DialogCallback() {
                    @Override
                    public void onNegative() {
                        EventLogger.getInstance(context).logEvent("DialogIAP->Free");
                        if (premiumUnlocked) {
                            startDownload();
                        } else {
                            // The download starts whether the ad is closed or fails to show, so an
                            // ad failure never blocks it.
                            AdHelper.showAd(host, new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    startDownload();
                                }

                                @Override
                                public void onAdFailed() {
                                    startDownload();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPositive() {
                        EventLogger.getInstance(context).logEvent("DialogIAP->Purchases");
                        // Only a billing failure is reported, with a toast; this callback starts
                        // no download itself.
                        MyApplication.getInstance().checkBilling(host, new ActionCallback() {
                            @Override
                            public void onFailed() {
                                Toast.makeText(context, "Error Billing!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        } else if (NetworkStatus.getInstance(context).isProductMode()) {
            EventLogger.getInstance(context).logEvent("isProduct");
            Log.d("DevLog", "isProduct: ");
            // Same flow as IAP mode, but gated on isPurchased instead of isSubscribed, and the
            // purchase button calls queryBilling.
            if (MyApplication.getInstance().isPurchased()) {
                startDownload();
            } else {
                DialogHelper.showIapDialog(host, new DialogCallback() {
                    @Override
                    public void onNegative() {
                        EventLogger.getInstance(context).logEvent("DialogIAP->Free");

                        if (premiumUnlocked) {
                            startDownload();
                        } else {
                            AdHelper.showAd(host, new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    startDownload();
                                }

                                @Override
                                public void onAdFailed() {
                                    startDownload();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPositive() {
                        EventLogger.getInstance(context).logEvent("DialogIAP->Purchases");
                        MyApplication.getInstance().queryBilling(host, new ActionCallback() {
                            @Override
                            public void onFailed() {
                                Toast.makeText(context, "Error Billing!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        } else if (premiumUnlocked) {
            startDownload();
        } else if (NetworkStatus.getInstance(context).isAdEnabled()) {
            // Ad mode without premium shows an ad first, and both of its outcomes lead to the
            // download.
            AdHelper.showAd(host, new AdListener() {
                @Override
                public void onAdClosed() {
                    startDownload();
                }

                @Override
                public void onAdFailed() {
                    startDownload();
                }
            });
        } else {
            startDownload();
        }
    }

    /**
     * Sets the shared static context that the static methods use; getInstance passes the caller's
     * context here only once.
     */
    public ModInstaller(Context c) {
        context = c;
    }
}
