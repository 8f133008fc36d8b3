/*
 * Robolectric tests for this package's laser helpers and one class from the io.flutter laser
 * package: cookie writing, download enqueueing, the file-chooser dialog, the chrome client's
 * file-chooser hooks, URI copying and the camera activity. Most tests start from Host.launch,
 * whose run method takes a JSON array of steps and returns output lines. The tests then inspect
 * Android shadows for started activities, download requests and activity results.
 */
package com.mineria.laser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;


import com.mineria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class MineriaLaserTest {

    @Test
    public void cookiesOfEitherCopyReachTheCookieManager() {
        Host host = Host.launch(null, null);
        // The cookies step writes both values for one URL, and the output line shows them in
        // order, joined with "; ".
        List<String> out = host.run("[{\"cookies\":{\"url\":\"http://127.0.0.1/a\",\"values\":[\"sid=7\",\"lang=zh\"]}}]");
        assertTrue(out.toString(), out.contains("cookies http://127.0.0.1/a \"sid=7; lang=zh\""));
        // Fully qualified, this names the LaserCookieManager of the io.flutter laser package; the
        // next line uses the one in this test's package, and both write to the same platform
        // CookieManager.
        io.flutter.plugins.webviewflutter.laser.LaserCookieManager.getInstance()
                .setLaserCookie("http://localhost/b", Arrays.asList("k=1", "t=2"));
        // An empty value list leaves the cookies already stored for the URL in place, as the
        // assertion below checks.
        LaserCookieManager.getInstance().setLaserCookie("http://localhost/b", Collections.<String>emptyList());
        assertEquals("k=1; t=2", CookieManager.getInstance().getCookie("http://localhost/b"));
    }

    @Test
    public void downloadIsEnqueuedAndItsCompletionReported() {
        Host host = Host.launch(null, null);
        List<String> out = host.run("[{\"download\":{\"url\":\"http://127.0.0.1/files/get?id=3\","
                + "\"disposition\":\"attachment; filename=\\\"report.pdf\\\"\",\"mime\":\"application/pdf\"}}]");
        // The first line reads "download enqueued <id> <path>", so splitting on spaces puts the
        // download id at index 2; the file name comes from the quoted filename in the disposition
        // header, not from the URL.
        String enqueued = out.get(0);
        assertTrue(out.toString(), enqueued.startsWith("download enqueued ") && enqueued.endsWith("/Download/report.pdf"));
        String id = enqueued.split(" ")[2];
        assertTrue(out.toString(), out.contains("download completed " + id));
        DownloadManager dm = (DownloadManager) host.main().getSystemService(Context.DOWNLOAD_SERVICE);
        // Shadowing twice reaches the stored request for that id, to check that mobile networks
        // are allowed.
        int networks = shadowOf(shadowOf(dm).getRequest(Long.parseLong(id))).getAllowedNetworkTypes();
        assertTrue((networks & DownloadManager.Request.NETWORK_MOBILE) != 0);
    }

    @Test
    public void dialogChromeClientAndUriManagerBehaveAsTheirTwins() throws Exception {
        Activity activity = Host.launch(null, null).main();
        boolean[] dismissed = new boolean[1];
        FileChooserDialog dialog = new FileChooserDialog(activity, R.style.DialogTheme)
                .acceptTypes(new String[]{"video/*"}).dissmissListener(() -> dismissed[0] = true);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_video).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.line_2).getVisibility());
        // Picking the gallery starts an activity for result with request code 257 and does not
        // fire the dismiss listener; Cancel, below, does fire it.
        dialog.findViewById(R.id.tv_gallery).performClick();
        assertTrue(!dismissed[0] && shadowOf(activity).getNextStartedActivityForResult().requestCode == 257);
        dialog.show();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(dismissed[0]);
        // A capture tap awaiting permission starts nothing, so it reports nothing chosen.
        dismissed[0] = false;
        dialog.show();
        dialog.findViewById(R.id.tv_video).performClick();
        assertTrue(dismissed[0]);
        // A .png extension is enough to show the camera row, even before show() is called.
        FileChooserDialog byExtension = new FileChooserDialog(activity, R.style.DialogTheme).acceptTypes(new String[]{".png"});
        assertEquals(View.VISIBLE, byExtension.findViewById(R.id.tv_camera).getVisibility());

        ValueCallback<Uri[]>[] handed = new ValueCallback[1];
        WebChromeClient chrome = new LaserWebChromeClient(activity, new LaserWebChromeClient.FileChooseListener() {
            @Override
            public void handleChromeClientReceivedBelowLollipop(ValueCallback<Uri> valueCallback) {
            }

            @Override
            public void handleChromeClientReceivedAboveLollipop(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
                handed[0] = callback;
            }
        });
        ValueCallback<Uri[]> page = value -> { };
        // onShowFileChooser returns true and hands the page's own callback, unchanged, to the
        // listener's above-Lollipop hook.
        assertTrue(chrome.onShowFileChooser(null, page, null) && handed[0] == page);
        chrome.openFileChooser(null, "", "");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        File png = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // In PRIVATE mode a file URI is copied under the app's files directory and keeps its .png
        // extension, while a content URI comes back unchanged; an empty list yields null.
        Uri[] uris = LaserUriManager.getInstance(activity).parseUriArray(
                Arrays.asList(Uri.fromFile(png), Uri.parse("content://media/a.mp4")), LaserUriManager.Mode.PRIVATE);
        assertTrue(uris[0].getPath().startsWith(activity.getFilesDir().getPath()) && uris[0].getPath().endsWith(".png"));
        assertEquals("content://media/a.mp4", uris[1].toString());
        assertNull(LaserUriManager.getInstance(activity).parseUriArray(Collections.<Uri>emptyList(), LaserUriManager.Mode.PRIVATE));
    }

    @Test
    public void cameraActivityReturnsTheCapturedPhoto() {
        Intent intent = new Intent().putExtra(CameraActivity.TAG_IMAGE_SAVE_PATH,
                new File(Host.launch(null, null).main().getCacheDir(), "shots").getPath());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // The capture button's id is looked up by name at run time; clicking it finishes the
        // activity with the photo's file-provider content URI as the result data.
        camera.findViewById(camera.getResources().getIdentifier("capture", "id", camera.getPackageName())).performClick();
        assertTrue(camera.isFinishing());
        Uri photo = shadowOf(camera).getResultIntent().getData();
        assertTrue(String.valueOf(photo), photo.toString().startsWith("content://com.welvefen.menyoufactory.flutter.webview.file_provider/"));
    }
}
