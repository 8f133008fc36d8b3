/*
 * Drives the web view platform view through a launched host. Each test creates view 1 with an
 * initial URL, then sends channel calls, edge swipes, file chooser requests, dialog taps, activity
 * results and permission answers. Checks use both the lines a run returns and the host's full log,
 * which also keeps replies that arrive after a run ends. Robolectric shadows give the view's
 * history, reloads and evaluated scripts, the keyboard's visibility and the latest dialog. In the
 * chooser tests each request is expected to be answered with a files line, either a URI list or
 * null.
 */
package io.flutter.plugins.webviewflutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import example.Host;
import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugins.webviewflutter.laser.CameraActivity;
import io.flutter.plugins.webviewflutter.laser.LaserProgressDialog;
import io.flutter.plugins.webviewflutter.laser.LaserWebChromeClient;

@RunWith(RobolectricTestRunner.class)
public class LaserFlutterWebViewTest {
    /**
     * Channel for view id 1: the view type name with the id appended, matching the id in VIEW.
     */
    private static final String CH = "plugins.flutter.io/webview_1";
    /**
     * Creates view 1; the trailing comma lets further steps follow it inside one JSON array.
     */
    private static final String VIEW = "{'view':'plugins.flutter.io/webview','id':1,'params':{'initialUrl':'https://a.test/'}},";

    /**
     * Swaps single quotes for double ones, so steps can be written as JSON without escaping inside
     * Java strings.
     */
    private static List<String> run(Host host, String steps) {
        return host.run(steps.replace('\'', '"'));
    }

    private static WebView webView(Host host) {
        return (WebView) host.view(1).getView();
    }

    @Test
    public void baseCallsWorkOnTheViewChannel() {
        Host host = Host.launch(null, null);
        run(host, "[" + VIEW + "{'call':'" + CH + "','method':'loadUrl','args':{'url':'https://a.test/b'}}]");
        // The stand-in web view keeps history only for pages reported as loaded.
        shadowOf(webView(host)).pushEntryToHistory("https://a.test/");
        // With two history entries, currentUrl answers the second one and canGoBack is true.
        // goBack then moves currentUrl to the first.
        shadowOf(webView(host)).pushEntryToHistory("https://a.test/b");
        List<String> out = run(host, "["
                + "{'call':'" + CH + "','method':'currentUrl'},{'call':'" + CH + "','method':'canGoBack'},"
                + "{'call':'" + CH + "','method':'goBack'},{'call':'" + CH + "','method':'currentUrl'},"
                + "{'call':'" + CH + "','method':'reload'},{'call':'" + CH + "','method':'evaluateJavascript','args':'1+1'},"
                + "{'call':'" + CH + "','method':'nope'}]");
        assertTrue(host.lines.contains("view plugins.flutter.io/webview 1 " + LaserFlutterWebView.class.getName()));
        // The view is expected to pin text zoom at 100.
        assertEquals(100, webView(host).getSettings().getTextZoom());
        assertTrue(out.contains("reply " + CH + " currentUrl \"https://a.test/b\""));
        assertTrue(out.contains("reply " + CH + " canGoBack true"));
        assertTrue(out.contains("reply " + CH + " currentUrl \"https://a.test/\""));
        assertEquals(1, shadowOf(webView(host)).getReloadInvocations());
        assertEquals("1+1", shadowOf(webView(host)).getLastEvaluatedJavascript());
        // The script result only goes back to Dart once its callback runs. The reply is therefore
        // checked in host.lines, since the earlier run had already returned.
        shadowOf(webView(host)).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertTrue(host.lines.contains("reply " + CH + " evaluateJavascript \"2\""));
        assertTrue(out.contains("notImplemented " + CH + " nope"));
    }

    @Test
    public void keyboardShowsAndHides() {
        Host host = Host.launch(null, null);
        InputMethodManager imm = (InputMethodManager) host.main().getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideKeyboard is expected to answer false while the keyboard is not up. The wait gives
        // showKeyboard time to open the input method.
        List<String> out = run(host, "[" + VIEW + "{'call':'" + CH + "','method':'hideKeyboard'},"
                + "{'call':'" + CH + "','method':'showKeyboard'},{'wait':500}]");
        assertTrue(out.contains("reply " + CH + " hideKeyboard false"));
        assertTrue(out.contains("reply " + CH + " showKeyboard null"));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The keyboard resizes the activity's content to less than three quarters of the window.
        View content = host.main().findViewById(android.R.id.content);
        // Lays the content out at half the root height, below three quarters. The global layout
        // dispatch then lets the view notice, so the next hideKeyboard answers true.
        content.layout(0, 0, content.getWidth(), content.getRootView().getHeight() / 2);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        out = run(host, "[{'call':'" + CH + "','method':'hideKeyboard'}]");
        assertTrue(out.contains("reply " + CH + " hideKeyboard true"));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void edgeSwipeGoesBackThenLeavesToTheApp() {
        Host host = Host.launch(null, null);
        run(host, "[" + VIEW + "{'call':'" + CH + "','method':'loadUrl','args':{'url':'https://a.test/b'}}]");
        shadowOf(webView(host)).pushEntryToHistory("https://a.test/");
        shadowOf(webView(host)).pushEntryToHistory("https://a.test/b");
        // Only the first swipe may go back. The other three differ from it in start point,
        // distance or direction, and none may send onBackToApp.
        List<String> out = run(host, "[{'swipe':{'view':1,'from':20,'to':200}},{'call':'" + CH + "','method':'currentUrl'},"
                + "{'swipe':{'view':1,'from':300,'to':600}},{'swipe':{'view':1,'from':20,'to':50}},{'swipe':{'view':1,'from':200,'to':20}}]");
        assertTrue(out.contains("reply " + CH + " currentUrl \"https://a.test/\""));
        assertFalse(out.toString().contains("onBackToApp"));
        // With the view now on its first page there is no history left, so the same edge swipe
        // tells Dart onBackToApp instead.
        out = run(host, "[{'swipe':{'view':1,'from':20,'to':200}}]");
        assertTrue(out.contains("dart " + CH + " onBackToApp null"));
    }

    @Test
    public void systemPickerAndCancelledResults() {
        Host host = Host.launch(null, null);
        // Four requests: one answered with a document, one cancelled by result code 0, one closed
        // from the app's own dialog, and one whose view is disposed before a late result arrives.
        List<String> out = run(host, "[" + VIEW + "{'choose':['*/*']},"
                + "{'result':{'requestCode':261,'data':'content://docs/report.pdf'}},"
                + "{'choose':['*/*']},{'result':{'requestCode':261,'resultCode':0}},"
                + "{'choose':['image/*']},{'tap':'tv_cancel'},"
                + "{'choose':['*/*']},{'dispose':1},{'result':{'requestCode':261,'data':'content://docs/late.pdf'}}]");
        assertTrue(out.contains("started android.intent.action.CHOOSER null null"));
        assertTrue(out.contains("files [\"content://docs/report.pdf\"]"));
        // Three null answers come from the cancelled result, the cancel tap and the disposal. The
        // late result after disposal reaches no one.
        assertEquals(3, out.stream().filter("files null"::equals).count());
        assertFalse(out.toString().contains("late.pdf"));
    }

    @Test
    public void oddChooserInputsStillGetAnAnswer() {
        Host host = Host.launch(null, null);
        // No accept types, an OK result without data and a camera tap awaiting permission each answer null.
        List<String> out = run(host, "[" + VIEW + "{'choose':[]},{'choose':['*/*']},{'result':{'requestCode':261}},"
                + "{'choose':['image/*']},{'tap':'tv_camera'},{'permissions':'deny'}]");
        assertEquals(3, out.stream().filter("files null"::equals).count());
        // The hook older WebView versions call opens the system chooser.
        shadowOf(webView(host)).getWebChromeClient().openFileChooser(v -> { }, "image/*", "");
        // A zero wait flushes pending work, so the start line shows up in that run's output.
        assertTrue(run(host, "[{'wait':0}]").contains("started android.intent.action.CHOOSER null null"));
        // A concrete type and an extension show their rows.
        run(host, "[{'choose':['video/mp4','.png']}]");
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.findViewById(R.id.tv_video).isShown() && chooser.findViewById(R.id.tv_camera).isShown());
    }

    @Test
    public void registrarGivesTheActivityWhenTheAppHasNoCurrentOne() {
        Host host = Host.launch(null, null);
        ((FlutterApplication) host.main().getApplication()).setCurrentActivity(null);
        LaserFlutterWebView view = new LaserFlutterWebView(host.engine().getDartExecutor(), null, host.main(),
                new ShimPluginRegistry(host.engine()).registrarFor("webview"), 2, null);
        assertTrue(shadowOf((WebView) view.getView()).getWebChromeClient() instanceof LaserWebChromeClient);
    }

    @Test
    public void galleryImagesArriveAsCopiesInFiles() throws Exception {
        Host host = Host.launch(null, null);
        // Writes a real 40 by 30 PNG, so the copy made in the app's files directory can be checked
        // as non-empty.
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png");
        try (FileOutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        run(host, "[" + VIEW + "{'choose':['image/*']}]");
        Dialog chooser = ShadowDialog.getLatestDialog();
        // An image-only request shows the camera row but hides the video row.
        assertTrue(chooser.findViewById(R.id.tv_camera).isShown() && !chooser.findViewById(R.id.tv_video).isShown());
        // The gallery result comes back with request code 257 and carries a file URI and a content
        // URI.
        List<String> out = run(host, "[{'tap':'tv_gallery'},{'result':{'requestCode':257,'uris':['file://" + photo.getPath() + "','content://media/v.mp4']}}]");
        assertTrue(out.contains("started android.intent.action.GET_CONTENT null null"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof LaserProgressDialog);
        // The wait lets the background copy finish and the progress dialog close.
        run(host, "[{'wait':500}]");
        String files = host.lines.stream().filter(l -> l.startsWith("files")).findFirst().get();
        String copy = files.substring(files.indexOf("file://") + 7, files.indexOf(".png") + 4);
        assertTrue(files, copy.startsWith(host.main().getFilesDir().getPath()) && files.endsWith(",\"content://media/v.mp4\"]"));
        assertTrue(new File(copy).length() > 0);
        assertFalse(progress.isShowing());
    }

    @Test
    public void cameraAsksPermissionThenCapturesAndVideoStartsCapture() {
        Host host = Host.launch(null, null);
        // The first camera tap asks for the camera permission with code 259. After the grant, a
        // second tap opens CameraActivity, whose capture answers a jpg URI through the plugin's
        // file provider. The video row starts the system capture, answered with code 260.
        List<String> out = run(host, "[" + VIEW + "{'choose':['image/*']},{'tap':'tv_camera'},{'permissions':'grant'},"
                + "{'choose':['image/*']},{'tap':'tv_camera'},{'tap':'capture'},"
                + "{'choose':['video/*']},{'tap':'tv_video'},{'result':{'requestCode':260,'data':'content://media/c.mp4'}}]");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("askPermissions 259 [\"android.permission.CAMERA\"")));
        assertTrue(out.contains("started null null " + CameraActivity.class.getName()));
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.matches("files \\[\"content://com.welvefen.menyoufactory.flutter.webview.file_provider/.*\\.jpg\"]")));
        assertTrue(out.contains("started android.media.action.VIDEO_CAPTURE null null"));
        assertTrue(out.contains("files [\"content://media/c.mp4\"]"));
    }
}
