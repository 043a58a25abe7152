/*
 * Robolectric tests of the app's self-update flow, run against an update.json that the TestFeed
 * rule serves. Each test first calls offer, which starts MainActivity and returns the dialog
 * holding the Update button; it also sets activity, which download and savedFile need, so it must
 * run first. download presses Update and returns the shadow of the single DownloadManager request.
 * Tests then set that request's status to failed or successful and check the toasts, the saved
 * file, the dialog and the installer Intent. finishDownloadSignedBy gives this app and the
 * downloaded archive their signatures before it marks the download successful.
 */
package com.team.sportshype;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * Fake hosts that only the feed answers; the app fetches UPDATE after start, as the wait in
     * noOfferForTheSameVersionOrWithoutApkUrl shows.
     */
    static final String UPDATE = "http://app-server.example/sportshype/update.json";
    static final String APK = "http://app-server.example/sportshype/app.apk";

    @Rule
    public final TestFeed feed = new TestFeed();

    /**
     * Null until offer runs; download and savedFile dereference it.
     */
    private MainActivity activity;

    /** Starts the app with this update.json and returns the update dialog once it shows. */
    private Dialog offer(String json) throws Exception {
        feed.put(UPDATE, json);
        activity = MainActivityTest.start();
        // The update check answers after start, so the dialog is polled for rather than expected
        // at once.
        TestFeed.waitFor(() -> MainActivityTest.dialogWith(R.id.updateBtn) != null);
        return MainActivityTest.dialogWith(R.id.updateBtn);
    }

    /** Presses Update and returns the download that it enqueued. */
    private ShadowDownloadManager.ShadowRequest download(Dialog dialog) {
        dialog.findViewById(R.id.updateBtn).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must exist, so a second enqueue or a leftover request fails here
        // rather than giving the wrong one.
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The query cursor gives the download id, which getRequest needs; with one request its
        // first row is that request, and try-with-resources closes the cursor.
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            cursor.moveToFirst();
            return shadowOf(shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))));
        }
    }

    private File savedFile() {
        // The path the app is expected to download to; the tests compare it with the request's
        // destination and write the fake APK there.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // versionCode 2 is above the installed version, which the next test shows is 1, since
        // versionCode 1 gets no offer.
        Dialog dialog = offer("{\"versionCode\":2,\"apkUrl\":\"" + APK + "\",\"message\":\"Better streams\"}");

        assertEquals("Better streams", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ShadowDownloadManager.ShadowRequest request = download(dialog);

        assertEquals(APK, request.getUri().toString());
        assertEquals(savedFile().getAbsolutePath(), request.getDestination().getPath());
        // While downloading, the progress bar shows and Update is disabled, so another tap cannot
        // enqueue a second download.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertFalse(dialog.findViewById(R.id.updateBtn).isEnabled());
    }

    @Test
    public void noOfferForTheSameVersionOrWithoutApkUrl() throws Exception {
        // Two refusals: the same versionCode 1, and a higher versionCode 5 whose apkUrl is empty.
        for (String json : new String[]{
                "{\"versionCode\":1,\"apkUrl\":\"" + APK + "\"}",
                "{\"versionCode\":5,\"apkUrl\":\"\"}"}) {
            // Clearing the log makes the wait below match this round's fetch of update.json, not
            // the previous round's.
            feed.server.log.clear();
            feed.put(UPDATE, json);
            MainActivityTest.start();
            TestFeed.waitFor(() -> feed.server.log.stream().anyMatch(r -> r.startsWith("GET " + UPDATE)));
            // The fetch has been seen; running on for a while gives a late dialog time to appear
            // before asserting that none did.
            TestFeed.runFor(1000);
            // The json is the assertion message, so a failure names the case.
            assertNull(json, MainActivityTest.dialogWith(R.id.updateBtn));
        }
    }

    @Test
    public void cancelRemovesTheDownloadAndCloses() throws Exception {
        Dialog dialog = offer("{\"versionCode\":2,\"apkUrl\":\"" + APK + "\"}");
        download(dialog);

        dialog.findViewById(R.id.cancelBtn).performClick();

        // Cancel must remove the enqueued request, leaving a count of 0, not just close the
        // dialog.
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void finishedDownloadSignedByAnotherIsRefused() throws Exception {
        // "bb" differs from the "aa" that finishDownloadSignedBy gives this app.
        Dialog dialog = finishDownloadSignedBy("bb");

        TestFeed.waitFor(() -> ShadowToast.showedToast("Update could not be verified."));
        // The refused APK must be deleted, not just left unused.
        assertFalse(savedFile().exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void finishedDownloadSignedLikeThisAppGoesToTheInstaller() throws Exception {
        finishDownloadSignedBy("aa");

        // The installer Intent is started after the completion is handled, so it is waited for.
        TestFeed.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI under the app's provider authority, not a file path, so the installer
        // needs the read grant checked next.
        assertEquals("content://com.team.sportshype.provider/downloads/update.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        Dialog dialog = offer("{\"versionCode\":2,\"apkUrl\":\"" + APK + "\"}");

        // Failing the shadow request stands for DownloadManager reporting a failed download.
        download(dialog).setStatus(DownloadManager.STATUS_FAILED);

        TestFeed.waitFor(() -> ShadowToast.showedToast("Download failed."));
        assertFalse(dialog.isShowing());
    }

    /** Downloads update.apk signed by signer, with this app signed by "aa", to its end. */
    private Dialog finishDownloadSignedBy(String signer) throws Exception {
        Dialog dialog = offer("{\"versionCode\":2,\"apkUrl\":\"" + APK + "\"}");
        ShadowDownloadManager.ShadowRequest request = download(dialog);
        // Three bytes only make the file exist; its parsed contents come from
        // setPackageArchiveInfo below.
        Files.write(savedFile().toPath(), new byte[]{1, 2, 3});
        // Replaces the signing info of this app's own installed package, so the comparison is "aa"
        // against signer.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signingInfo =
                signed("aa").signingInfo;
        // What the package manager returns when it parses the archive at that path.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(savedFile().getAbsolutePath(), signed(signer));
        // Set last, so both signatures are in place when the download turns successful.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return dialog;
    }

    /**
     * Builds a package entry with one signature; Signature(String) parses hex, so "aa" and "bb"
     * must stay valid hex strings.
     */
    private static PackageInfo signed(String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.team.sportshype";
        info.signingInfo = new SigningInfo();
        // The signatures are set through the Robolectric shadow of SigningInfo rather than on the
        // SigningInfo itself.
        ShadowSigningInfo shadow = Shadow.extract(info.signingInfo);
        shadow.setSignatures(new Signature[]{new Signature(signature)});
        return info;
    }
}
