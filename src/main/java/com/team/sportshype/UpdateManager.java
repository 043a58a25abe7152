/*
 * Checks a server JSON document for a newer version code and offers the update in a non-cancelable
 * dialog. It downloads the APK through the system DownloadManager and hands it to the package
 * installer only if its signers match this app. Control runs from checkUpdate to showDialog, then
 * either straight to install for a matching file already on disk, or to startDownload, whose
 * background polling thread calls install on success. The dialog views, downloadManager,
 * downloadId and isDownloading are shared between the UI thread and that polling thread. Each step
 * first re-reads the activity through getActivity and quietly stops if it is gone.
 */
package com.team.sportshype;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {

    /**
     * Held weakly so a pending network reply or the polling thread does not keep a closed activity
     * in memory.
     */
    private final WeakReference<Activity> activityRef;
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView messageText;
    private Button updateBtn, cancelBtn;

    private DownloadManager downloadManager;
    /**
     * -1 means nothing has been enqueued yet; cancel only removes a download when this holds a
     * real id.
     */
    private long downloadId = -1;
    /**
     * Volatile because cancel clears it on the UI thread while the polling thread reads it as its
     * loop condition.
     */
    private volatile boolean isDownloading = false;

    public UpdateManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns null for a collected, finishing or destroyed activity, so callers skip dialogs and
     * toasts on a dead window.
     */
    private Activity getActivity() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;
        return activity;
    }

    /**
     * Falls back to 0 when the activity is gone or the lookup throws; with 0, any server
     * versionCode above 0 counts as newer.
     */
    private int getVersion() {
        Activity activity = getActivity();
        if (activity == null) return 0;
        try {
            PackageInfo p = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);

            // From API 28 the long version code is cast to int, keeping only its low 32 bits;
            // older releases only have the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) p.getLongVersionCode();
            }
            return p.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the version from the archive without installing it; returns -1 for a missing file, an
     * unparsable archive or an absent activity, so such a file does not match a normal server
     * version.
     */
    private int getDownloadedApkVersion(File file) {
        Activity activity = getActivity();
        if (activity == null || file == null || !file.exists()) return -1;

        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info != null) {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? (int) info.getLongVersionCode()
                        : info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Accepts the archive only if it declares this app's package and its signer set contains every
     * signer of the installed app; any null, empty or throwing lookup yields false.
     */
    private boolean isSignedLikeThisApp(File file) {
        Activity activity = getActivity();
        if (activity == null) return false;

        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            Signature[] archiveSigners;
            Signature[] installedSigners;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES);
                PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (archive == null || archive.signingInfo == null || installed.signingInfo == null) return false;
                if (!packageName.equals(archive.packageName)) return false;
                // With a single signer the archive's certificate history is compared, so an
                // archive whose history still lists the installed app's certificate passes.
                archiveSigners = archive.signingInfo.hasMultipleSigners()
                        ? archive.signingInfo.getApkContentsSigners()
                        : archive.signingInfo.getSigningCertificateHistory();
                installedSigners = installed.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (archive == null || !packageName.equals(archive.packageName)) return false;
                archiveSigners = archive.signatures;
                installedSigners = installed.signatures;
            }

            if (archiveSigners == null || installedSigners == null
                    || archiveSigners.length == 0 || installedSigners.length == 0) return false;

            // Example: archive signers {A, B} against installed {A} pass; archive {B} against
            // installed {A} fail.
            return new HashSet<>(Arrays.asList(archiveSigners))
                    .containsAll(Arrays.asList(installedSigners));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The installed version is read once here, before the asynchronous request, and compared later
     * inside the response callback.
     */
    public void checkUpdate(String url) {
        Activity activity = getActivity();
        if (activity == null) return;

        int currentVersion = getVersion();

        JsonObjectRequest request = new JsonObjectRequest(
        Request.Method.GET,
        url,
        null,
        response -> {
            try {
                int serverVersion = response.optInt("versionCode", 0);
                String apkUrl = response.optString("apkUrl", "");
                String message = response.optString("message", "");

                Log.d("UpdateManager", "Server Version: " + serverVersion + " | Phone Version: " + currentVersion);

                // Missing fields default to 0 and empty, so a reply without versionCode or apkUrl
                // shows nothing; with an installed version of 41, a server value of 42 shows the
                // dialog and 41 does not.
                if (serverVersion > currentVersion && !apkUrl.isEmpty()) {
                    showDialog(apkUrl, message, serverVersion);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        },
        error -> {}
    );

    // Caching is off so every check reaches the server; network errors are ignored and show no
    // dialog, and a fresh request queue is created on each call.
    request.setShouldCache(false);
    Volley.newRequestQueue(activity).add(request);
    }

    private void showDialog(String apkUrl, String message, int serverVersion) {
        Activity activity = getActivity();
        if (activity == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);

        builder.setView(view);
        // Not cancelable, so it closes only through the buttons or when the download finishes or
        // fails.
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();

        // These views are kept in fields because the polling thread in startDownload updates them
        // later.
        messageText = view.findViewById(R.id.message);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        updateBtn = view.findViewById(R.id.updateBtn);
        cancelBtn = view.findViewById(R.id.cancelBtn);

        messageText.setText(message);

        // The APK always goes to the app-specific external Downloads folder under one fixed name,
        // so a later check can find an earlier download.
        File savedFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        int downloadedVersion = getDownloadedApkVersion(savedFile);

        // A leftover file whose version equals the server's skips the download; any other value,
        // including -1 for no file, takes the download path.
        if (downloadedVersion == serverVersion) {
            updateBtn.setText("Install");
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("Already Downloaded");

            updateBtn.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                install(savedFile);
            });
        } else {
            updateBtn.setText("Update");

            updateBtn.setOnClickListener(v -> {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                // Disabling the button keeps a second tap from enqueuing another download to the
                // same file.
                updateBtn.setEnabled(false);
                startDownload(apkUrl, savedFile);
            });
        }

        // Removing the enqueued download and clearing the flag ends the polling loop at its next
        // check.
        cancelBtn.setOnClickListener(v -> {
            if (isDownloading && downloadId != -1 && downloadManager != null) {
                downloadManager.remove(downloadId);
            }
            isDownloading = false;
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        });
    }

    private void startDownload(String apkUrl, File file) {
        Activity activity = getActivity();
        if (activity == null) return;

        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) return;

        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle("App Update");
        request.setDescription("Downloading new version...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // Any previous copy is deleted before enqueuing, so the new download writes to an empty
        // destination.
        if (file.exists()) file.delete();
        request.setDestinationUri(Uri.fromFile(file));

        downloadId = downloadManager.enqueue(request);
        // Set after enqueue so the polling thread below starts with a valid downloadId.
        isDownloading = true;

        // Poll the download status until it succeeds, fails or is cancelled
        new Thread(() -> {
            while (isDownloading) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);

                Cursor cursor = downloadManager.query(query);

                // An empty cursor, as after cancel removes the entry, just waits for the next
                // round until the flag is cleared.
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    int bytesDownloaded = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytesTotal = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    int progress = 0;

                    if (bytesTotal > 0) {
                        // Multiplying by 100L widens to long, since 30,000,000 bytes times 100
                        // would overflow an int; 2,500,000 of 10,000,000 bytes gives 25. An
                        // unknown or zero total leaves progress at 0.
                        progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                    }

                    int finalProgress = progress;

                    Activity uiActivity = getActivity();
                    if (uiActivity != null) {
                        uiActivity.runOnUiThread(() -> {
                            // Paused and other statuses leave the progress display unchanged.
                            if (status == DownloadManager.STATUS_RUNNING) {
                                progressBar.setIndeterminate(false);
                                progressBar.setProgress(finalProgress);
                                progressText.setText(finalProgress + "%");
                            } else if (status == DownloadManager.STATUS_PENDING) {
                                progressBar.setIndeterminate(true);
                                progressText.setText("Connecting...");
                            }
                        });
                    }

                    // The flag is cleared before returning, so a later cancel tap does not try to
                    // remove a finished download.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        isDownloading = false;
                        cursor.close();

                        Activity finalUiActivity = getActivity();
                        if (finalUiActivity != null) {
                            finalUiActivity.runOnUiThread(() -> {
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                install(file);
                            });
                        }
                        return;
                    }

                    if (status == DownloadManager.STATUS_FAILED) {
                        isDownloading = false;
                        cursor.close();

                        Activity finalUiActivity = getActivity();
                        if (finalUiActivity != null) {
                            finalUiActivity.runOnUiThread(() -> {
                                Toast.makeText(finalUiActivity, "Download failed.", Toast.LENGTH_SHORT).show();
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            });
                        }
                        return;
                    }
                }

                if (cursor != null) cursor.close();

                try {
                    // Polls about three times per second; an interrupt only skips the wait and the
                    // loop continues.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void install(File file) {
        Activity activity = getActivity();
        if (activity == null || file == null || !file.exists()) return;

        // A file that fails the signer check is deleted, so the next showDialog does not offer it
        // as already downloaded.
        if (!isSignedLikeThisApp(file)) {
            file.delete();
            Toast.makeText(activity, "Update could not be verified.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority is the package name plus .provider and must match a FileProvider declared
        // for this app.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Read permission lets the installer open the content URI; NEW_TASK starts it as its own
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(intent);
    }
}
