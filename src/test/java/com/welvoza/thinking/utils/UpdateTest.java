/*
 * Tests the update flow end to end against a local HTTP server and Robolectric shadows. The
 * FileDownloader path saves to the thinking folder under the default save root. It then either
 * opens the installer through the app's FileProvider, asks for the unknown-sources permission and
 * installs once the settings page returns, or shows a warning when the server answers 404. The
 * DownloadManager path checks that an empty URL is ignored, that byte counts drive the progress
 * number, and that only a completion broadcast for its own id starts the install. The last test
 * sends package-replaced broadcasts and checks that only this app's replacement deletes downloaded
 * APKs.
 */
package com.welvoza.thinking.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;
import com.welvoza.thinking.AppTestBase;
import com.welvoza.thinking.R;
import com.welvoza.thinking.dialog.CommonDialog;
import com.welvoza.thinking.dialog.DownProgressDialog;
import com.welvoza.thinking.view.AnimTextView;

import org.cocos2dx.javascript.activity.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

/** Updating the app through FileDownloader or DownloadManager, and after the update. */
public class UpdateTest extends AppTestBase {
    /**
     * The MIME type that every installer intent must carry.
     */
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private HttpServer server;
    /**
     * Base URL of the local server, including the port it was given; serve sets it.
     */
    private String host;

    @Before
    public void mountStorage() {
        // Each test runs with external storage reported as mounted, before any download or file
        // work.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Serves any .apk path from 127.0.0.1, and 404 for the rest. */
    private void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into host below; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every .apk response is 200,000 zero bytes, and the download test checks the saved
            // file's length against that figure.
            byte[] body = new byte[200_000];
            boolean found = exchange.getRequestURI().getPath().endsWith(".apk");
            // A response length of -1 sends the 404 with no body, which is why nothing is written
            // in that case.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServing() {
        // Only some tests call serve, so the server may still be null here.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Android binds FileDownloader's service; Robolectric binds none, so the test does. */
    private void bindDownloadService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Class<?> serviceClass = FileDownloadService.SeparateProcessService.class;
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // The service runs in this process, and its binder is registered for the component name so
        // that the library's bindService call connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(new Intent(app, serviceClass)));
        FileDownloader.getImpl().bindService();
        // Binding completes asynchronously, so the test waits until the client reports a
        // connection.
        waitFor(() -> FileDownloader.getImpl().isServiceConnected());
    }

    private static Intent nextStarted() {
        // Takes the next activity intent the application started, or null when none is left; each
        // call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertInstalls(Intent install, String path) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_MIME, install.getType());
        // The content URI is the app's FileProvider authority followed by the mapped path, for
        // example /thinking/a.apk.
        assertEquals("content://com.welvoza.thinking.fileprovider" + path, install.getData().toString());
    }

    @Test
    public void updateWithoutUrlDoesNothing() {
        // An empty URL must show no dialog and start no activity, so the whole update is skipped.
        MainActivity.updateAPKVersion("2", "");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
    }

    /** FileDownloader's service and its client share one process here, so the test binds once. */
    @Test
    public void downloadInstallsAsksForPermissionOrWarns() throws Exception {
        serve();
        bindDownloadService();
        // With install permission granted, the finished download goes straight to the installer.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity.updateAPKVersion("2", host + "/a.apk");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownProgressDialog && progress.isShowing());
        // The progress dialog closes when the download ends; waitFor runs the main looper while
        // the download thread works.
        waitFor(() -> !progress.isShowing());
        assertEquals(activity.getString(R.string.tv_down_done), ((TextView) progress.findViewById(R.id.tv_down)).getText().toString());
        assertEquals(200_000, new File(FileDownloadUtils.getDefaultSaveRootPath() + "/thinking/a.apk").length());
        assertInstalls(nextStarted(), "/thinking/a.apk");

        // Without permission, the flow opens this package's unknown-sources settings page and
        // starts nothing else until that page returns.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity.updateAPKVersion("2", host + "/b.apk");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent request = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.getAction());
        assertEquals("package:com.welvoza.thinking", request.getDataString());
        assertNull(nextStarted());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Delivering the result for that settings request reaches AppActivity's onActivityResult,
        // which installs b.apk now that permission is granted.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertInstalls(nextStarted(), "/thinking/b.apk");

        // A path without .apk gets a 404, so this download fails.
        MainActivity.updateAPKVersion("2", host + "/missing");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // After the failure the progress dialog is gone, the keep-screen-on window flag is
        // cleared, and the warning shows the network-failure message.
        assertFalse(progress.isShowing());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("更新失败, 请检查网络是否正常!", ((TextView) warning.findViewById(R.id.tv_message)).getText().toString());
        assertNull(nextStarted());
    }

    /** Robolectric's DownloadManager cursor reads sizes only as longs; Android's reads them as ints too. */
    @Implements(DownloadManager.class)
    public static class SizedDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Rebuilds the cursor with the id, total size and bytes so far taken from each
            // request's shadow, so code reading those columns sees the values the test sets.
            Cursor requests = super.query(query);
            MatrixCursor sized = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            while (requests.moveToNext()) {
                long id = requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = shadowOf(getRequest(id));
                sized.addRow(new Object[] {id, request.getTotalSize(), request.getBytesSoFar()});
            }
            return sized;
        }
    }

    @Test
    @Config(shadows = SizedDownloadManager.class)
    public void systemDownloadShowsProgressAndInstallsOnlyItsOwnDownload() throws Exception {
        // Calls down directly on the singleton; AppTestBase resets it before each test, so it
        // holds this test's activity.
        UpdateManager manager = UpdateManager.getInstance();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // An empty URL enqueues no request and shows no dialog.
        manager.down("");
        assertEquals(0, shadowDownloads.getRequestCount());
        assertNull(ShadowDialog.getLatestDialog());

        manager.down("http://127.0.0.1/c.apk"); // Robolectric's DownloadManager fetches nothing
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the opening animation ends
        // Setting 420 of 1000 bytes and notifying the download's content URI makes the dialog read
        // the new counts, and 420 / 1000 = 0.42 appears as "42".
        shadowOf(shadowDownloads.getRequest(id)).setTotalSize(1000);
        shadowOf(shadowDownloads.getRequest(id)).setBytesSoFar(420);
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        AnimTextView number = ShadowDialog.getLatestDialog().findViewById(R.id.pro_tv);
        waitFor(() -> "42".contentEquals(number.getText()));

        // A completion broadcast for another id (id + 1) must not start the installer.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(activity.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(activity.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = nextStarted();
        assertNotNull(install);
        assertEquals(APK_MIME, install.getType());
        // The installed file is mapped under /download/ as digits followed by _thinking.apk.
        assertTrue(install.getData().toString().matches("content://com\\.welvoza\\.thinking\\.fileprovider/download/\\d+_thinking\\.apk"));
    }

    @Test
    public void replacingThisAppDeletesDownloadedApks() throws Exception {
        // Puts a downloaded APK in the same thinking folder that the FileDownloader path uses.
        File folder = new File(FileDownloadUtils.getDefaultSaveRootPath(), "thinking");
        assertTrue(folder.mkdirs());
        File apk = new File(folder, "a.apk");
        assertTrue(apk.createNewFile());
        // Robolectric registers the manifest's receiver but drops its data scheme, so the test delivers.
        Application app = RuntimeEnvironment.getApplication();
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED);
        // Finds the receiver registered for ACTION_PACKAGE_REPLACED among the application's
        // receivers; get fails the test if there is none.
        BroadcastReceiver receiver = shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(replaced.getAction()))
                .findFirst().get().broadcastReceiver;

        // Another package's replacement leaves the APK in place.
        receiver.onReceive(app, replaced.setData(Uri.parse("package:com.other.app")));
        assertTrue(apk.exists());
        // This app's own replacement deletes the APK and shows the success toast.
        receiver.onReceive(app, replaced.setData(Uri.parse("package:com.welvoza.thinking")));
        assertFalse(apk.exists());
        assertEquals("更新成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // deleteSingle goes further and removes the thinking folder itself.
        UpdateManager.getInstance().deleteSingle();
        assertFalse(folder.exists());
    }
}
