/*
 * Drives WebActivity end to end through Host. A call on the web method channel opens the activity,
 * and further script steps feed page events, JavaScript channel messages, file-chooser requests,
 * taps, permission answers and activity results. The output lines record replies, Dart calls,
 * started activities and chosen files. Each test opens a fresh host and checks views, WebView
 * shadows and the latest dialog. Started-activity lines list action, data and component in that
 * order, with null for an absent part.
 */
package com.welvefen.android_webview_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvefen.android_webview_flutter.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String M = "com.laser.webview/web_method";
    private static final String CAMERA = "com.welvefen.android_webview_flutter.activities.CameraActivity";

    /**
     * Sends the given method with a fixed URL, title and user agent and one JavaScript channel
     * named Native. showAppBar drives the title bar, and loadingType picks the progress style, 0
     * for horizontal and 1 for circular, as the first test shows.
     */
    private static Host open(String method, boolean appBar, int loadingType) {
        Host host = Host.launch(null, null);
        host.run("[{\"call\":\"" + M + "\",\"method\":\"" + method + "\",\"args\":{\"url\":\"https://example.com/a\",\"showAppBar\":"
                + appBar + ",\"pageTitle\":\"Demo\",\"loadingType\":" + loadingType + ",\"channelNames\":[\"Native\"],\"userAgent\":\"menyou\"}}]");
        assertTrue(host.foreground() instanceof WebActivity);
        return host;
    }

    private static boolean shown(Host host, int id) {
        View v = host.foreground().findViewById(id);
        return v.getVisibility() == View.VISIBLE;
    }

    private static WebView web(Host host) {
        return host.foreground().findViewById(R.id.webview);
    }

    /**
     * Looks up a view of whichever dialog was shown last; this is how the file-chooser rows are
     * inspected.
     */
    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void startWebActivityLoadsPageWithTitleBarAndChannels() {
        Host host = open("startWebActivity", true, 0);
        WebView webView = web(host);
        // The page, the user agent and the Native interface all come from the call arguments.
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals("menyou", webView.getSettings().getUserAgentString());
        assertNotNull(shadowOf(webView).getJavascriptInterface("Native"));
        assertTrue(shown(host, R.id.view_titlebar));
        assertEquals("Demo", ((TextView) host.foreground().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shown(host, R.id.progress_horizontal));
        assertFalse(shown(host, R.id.progress_circular));
        host.run("[{\"tap\":\"btn_back\"}]");
        assertTrue(host.lines.contains("finished " + WebActivity.class.getName()));

        // resumeWebActivity also opens the activity; with no app bar and loadingType 1, only the
        // circular progress shows.
        host = open("resumeWebActivity", false, 1);
        assertFalse(shown(host, R.id.view_titlebar));
        assertTrue(shown(host, R.id.progress_circular));
        assertFalse(shown(host, R.id.progress_horizontal));
        // A method the channel does not know is answered with notImplemented.
        assertTrue(host.run("[{\"call\":\"" + M + "\",\"method\":\"nope\"}]").contains("notImplemented " + M + " nope"));
    }

    @Test
    public void pageEventsReachDartAndErrorShowsReload() {
        Host host = open("startWebActivity", false, 1);
        // Started and finished page events reach Dart as onPageStarted and onPageFinished, each
        // with a JSON payload that names its method, and finishing hides the circular progress.
        String out = host.run("[{\"page\":\"started\",\"url\":\"https://example.com/a\"},{\"page\":\"finished\",\"url\":\"https://example.com/a\"}]").toString();
        assertTrue(out.contains("dart " + M + " onPageStarted {"));
        assertTrue(out.contains("dart " + M + " onPageFinished {"));
        assertTrue(out.contains("\"method\":\"onPageFinished\""));
        assertFalse(shown(host, R.id.progress_circular));
        // A load error shows the net-error view; reload hides it and reloads the WebView exactly
        // once.
        host.run("[{\"page\":\"error\",\"url\":\"https://example.com/b\"}]");
        assertTrue(shown(host, R.id.view_net_error));
        host.run("[{\"tap\":\"btn_reload\"}]");
        assertFalse(shown(host, R.id.view_net_error));
        assertEquals(1, shadowOf(web(host)).getReloadInvocations());
    }

    @Test
    public void unfinishedPageTimesOutToNetError() {
        Host host = open("startWebActivity", false, 0);
        // A page that starts but never finishes is still without error at 29000 ms and shows the
        // net-error view by 30800 ms, so the timeout falls in between.
        host.run("[{\"page\":\"started\",\"url\":\"https://example.com/slow\"},{\"wait\":29000}]");
        assertFalse(shown(host, R.id.view_net_error));
        host.run("[{\"wait\":1800}]");
        assertTrue(shown(host, R.id.view_net_error));
    }

    @Test
    public void javaScriptChannelsEvaluateAndResumeMain() {
        Host host = open("startWebActivity", true, 0);
        Activity web = host.foreground();
        // A message whose JSON has funcName share is forwarded to Dart unchanged, channel name
        // included. evaluateJavascript runs the given script, and resumeMainActivity starts the
        // main activity with the slide_left_in enter animation.
        List<String> out = host.run("[{\"js\":{\"channel\":\"Native\",\"message\":\"{\\\"funcName\\\":\\\"share\\\",\\\"params\\\":{\\\"t\\\":1}}\"}},"
                + "{\"call\":\"" + M + "\",\"method\":\"evaluateJavascript\",\"args\":{\"javascript\":\"go(1)\"}},"
                + "{\"call\":\"" + M + "\",\"method\":\"resumeMainActivity\"}]");
        assertTrue(out.contains("dart " + M + " javascriptChannelMessage {\"channel\":\"Native\",\"message\":\"{\\\"funcName\\\":\\\"share\\\",\\\"params\\\":{\\\"t\\\":1}}\"}"));
        assertEquals("go(1)", shadowOf(web(host)).getLastEvaluatedJavascript());
        assertTrue(out.contains("started com.welvefen.menyou.MainActivity null com.welvefen.menyoufactory.MainActivity"));
        assertEquals(R.anim.slide_left_in, shadowOf(web).getPendingTransitionEnterAnimationResourceId());

        // When the WebView can go back, the back key steps back in history instead of finishing
        // the activity.
        shadowOf(web(host)).setCanGoBack(true);
        host.run("[{\"back\":true}]");
        assertEquals(1, shadowOf(web(host)).getGoBackInvocations());
        // funcName backToApp is handled natively: it finishes the activity, and nothing reaches
        // Dart.
        out = host.run("[{\"js\":{\"channel\":\"Native\",\"message\":\"{\\\"funcName\\\":\\\"backToApp\\\"}\"}}]");
        assertTrue(out.contains("finished " + WebActivity.class.getName()));
        assertFalse(out.toString().contains("javascriptChannelMessage"));
    }

    @Test
    public void fileChooserGalleryAndCancel() {
        Host host = open("startWebActivity", false, 0);
        // An any-type request skips the dialog and opens the system chooser; a cancelled result
        // with request code 4097 closes it.
        assertTrue(host.run("[{\"choose\":[\"*/*\"]}]").contains("started android.intent.action.CHOOSER null null"));
        host.run("[{\"result\":{\"requestCode\":4097,\"resultCode\":0}}]");
        host.run("[{\"choose\":[\"image/*\"]}]");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, dialogView(R.id.tv_camera).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.tv_gallery).getVisibility());
        assertEquals(View.GONE, dialogView(R.id.tv_video).getVisibility());
        assertEquals(View.GONE, dialogView(R.id.line_2).getVisibility());
        assertTrue(host.run("[{\"tap\":\"tv_cancel\"}]").contains("files null"));

        host.run("[{\"choose\":[\"video/*\"]}]");
        assertEquals(View.VISIBLE, dialogView(R.id.tv_video).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.tv_gallery).getVisibility());
        assertEquals(View.GONE, dialogView(R.id.tv_camera).getVisibility());
        assertEquals(View.GONE, dialogView(R.id.line_1).getVisibility());
        // Gallery starts GET_CONTENT, and a result carrying two URIs hands both to the page in
        // order; a cancelled gallery result answers null.
        List<String> out = host.run("[{\"tap\":\"tv_gallery\"},{\"result\":{\"requestCode\":4097,\"uris\":[\"content://media/external/video/media/7\",\"content://media/external/video/media/8\"]}}]");
        assertTrue(out.contains("started android.intent.action.GET_CONTENT null null"));
        assertTrue(out.contains("files [\"content://media/external/video/media/7\",\"content://media/external/video/media/8\"]"));
        out = host.run("[{\"choose\":[\"image/*\"]},{\"tap\":\"tv_gallery\"},{\"result\":{\"requestCode\":4097,\"resultCode\":0}}]");
        assertTrue(out.contains("files null"));
        // A type the dialog has no row for leaves Cancel alone.
        host.run("[{\"choose\":[\"application/pdf\"]}]");
        assertEquals(View.GONE, dialogView(R.id.tv_camera).getVisibility());
        assertEquals(View.GONE, dialogView(R.id.tv_gallery).getVisibility());
        assertEquals(View.GONE, dialogView(R.id.tv_video).getVisibility());
    }

    @Test
    public void oddPageInputsStillGetAnAnswer() {
        Host host = open("startWebActivity", false, 0);
        // Opening the activity is answered with a null reply on the method channel.
        assertTrue(host.lines.contains("reply " + M + " startWebActivity null"));
        // Plain text and JSON without a function name go on to Dart.
        List<String> out = host.run("[{\"js\":{\"channel\":\"Native\",\"message\":\"hello\"}},{\"js\":{\"channel\":\"Native\",\"message\":\"{\\\"a\\\":1}\"}}]");
        assertTrue(out.contains("dart " + M + " javascriptChannelMessage {\"channel\":\"Native\",\"message\":\"hello\"}"));
        assertFalse(out.toString().contains("exception"));
        // No accept types, a camera tap awaiting permission and an OK result without data each answer null.
        out = host.run("[{\"choose\":[]},{\"choose\":[\"image/*\"]},{\"tap\":\"tv_camera\"},{\"permissions\":\"deny\"},"
                + "{\"choose\":[\"*/*\"]},{\"result\":{\"requestCode\":4097}}]");
        assertEquals(3, out.stream().filter("files null"::equals).count());
        // The hook older WebView versions call opens the system chooser.
        shadowOf(web(host)).getWebChromeClient().openFileChooser(v -> { }, "image/*", "");
        assertTrue(host.run("[{\"wait\":0}]").contains("started android.intent.action.CHOOSER null null"));
        // A concrete type and an extension show their rows.
        host.run("[{\"choose\":[\"image/png\",\".mp4\"]}]");
        assertEquals(View.VISIBLE, dialogView(R.id.tv_camera).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.tv_video).getVisibility());
    }

    @Test
    public void cameraAsksPermissionsThenCapturesAJpeg() throws Exception {
        Host host = open("startWebActivity", false, 0);
        // The first camera tap asks for permissions with request code 65537, CAMERA among them;
        // after the grant, a second tap starts the camera activity by component.
        List<String> out = host.run("[{\"choose\":[\"image/*\"]},{\"tap\":\"tv_camera\"},{\"permissions\":\"grant\"},{\"choose\":[\"image/*\"]},{\"tap\":\"tv_camera\"}]");
        assertTrue(out.toString().contains("askPermissions 65537 [\"android.permission.CAMERA\""));
        assertTrue(out.contains("started null null " + CAMERA));
        out = host.run("[{\"tap\":\"capture\"}]");
        String files = out.stream().filter(l -> l.startsWith("files ")).findFirst().get();
        assertTrue(files, files.startsWith("files [\"content://com.welvefen.menyoufactory.flutter.webview.file_provider/external/laser/"));
        // The line ends with the URI's last segment followed by "], so dropping those two
        // characters leaves the file name inside the laser folder of external storage.
        String name = files.substring(files.lastIndexOf('/') + 1, files.length() - 2);
        File photo = new File(Environment.getExternalStorageDirectory(), "laser/" + name);
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // The first two bytes must be 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((jpeg[0] & 0xff) << 8) | (jpeg[1] & 0xff));

        // Leaving the camera with its back button answers null, and the video row starts the
        // system video-capture action instead.
        out = host.run("[{\"choose\":[\"image/*\"]},{\"tap\":\"tv_camera\"},{\"tap\":\"camera_back\"},"
                + "{\"choose\":[\"video/*\"]},{\"tap\":\"tv_video\"}]");
        assertTrue(out.contains("files null"));
        assertTrue(out.contains("started android.media.action.VIDEO_CAPTURE null null"));
    }

    @Test
    public void deniedPermissionAndPermanentDenialLeadToSettings() {
        Host host = open("startWebActivity", false, 0);
        host.run("[{\"choose\":[\"image/*\"]},{\"tap\":\"tv_camera\"},{\"permissions\":\"deny\"}]");
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A deny-always answer counts as a permanent denial. An AlertDialog appears, and its
        // positive button opens this app's details page in settings, matching the intent
        // AppSettingDialog builds.
        host.run("[{\"choose\":[\"image/*\"]},{\"tap\":\"tv_camera\"},{\"permissions\":\"deny-always\"}]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.run("[{\"wait\":0}]").contains("started android.settings.APPLICATION_DETAILS_SETTINGS package:com.welvefen.menyoufactory null"));
    }
}
