// The host's part for example/run and the tests: plays the Flutter engine's Dart side and the
// device/user around the app running under Robolectric, and writes one transcript line per thing
// that happens.
package example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.welvefen.menyoufactory.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers as the engine's Dart side, so every call the app sends towards Dart ends in
 * onInvokeMethod. It drives activities, platform views, device state and web content from JSON
 * steps and turns each observable effect into a transcript line through out.
 */
public class Host implements DartExecutor.DartSide {
    /**
     * The Host made by the latest launch. out records lines only into this one, so lines written
     * before any launch are printed but kept nowhere.
     */
    private static Host current;
    /**
     * serializeNulls keeps null values visible as null in the transcript. disableHtmlEscaping
     * leaves characters such as '<' and '=' literal. A 3-byte array prints as the JSON string "<3
     * bytes>", so image payloads don't flood the lines.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls()
            .registerTypeAdapter(byte[].class, (com.google.gson.JsonSerializer<byte[]>) (bytes, type, context) ->
                    new JsonPrimitive("<" + bytes.length + " bytes>"))
            .create();

    /** Every transcript line so far. */
    public final List<String> lines = new ArrayList<>();
    /**
     * Activities in the order they were opened, with the last one in the foreground. The first
     * entry is MainActivity with a null caller and request code -1, so finishing it delivers no
     * result.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Keyed by the id a view step gave. A later view step with the same id replaces the entry.
     */
    private final Map<Integer, PlatformView> views = new HashMap<>();
    /** Each platform view's Android view as getView() gave it when the view was made. */
    private final Map<Integer, View> viewObjects = new HashMap<>();
    /**
     * One sink per listened channel. A second listen on the same channel replaces it, and cancel
     * or restart drops it.
     */
    private final Map<String, EventChannel.EventSink> sinks = new HashMap<>();
    /** Replies kept by call steps with "keep", by name. */
    private final Map<String, Object> kept = new HashMap<>();
    /**
     * Compared by identity because the shadow keeps returning its last request until a new one is
     * made. Each request object is therefore reported once, however many settle rounds see it.
     */
    private final Map<Object, Boolean> seenPermissionRequests = new IdentityHashMap<>();
    /**
     * How many of the shadow application's recorded broadcasts settle has already printed, so each
     * round prints only the ones after this index.
     */
    private int broadcastsSeen;
    /**
     * The toast count at the last report. A higher shown count means at least one new toast.
     */
    private int toastsSeen;
    /**
     * The MainActivity of the latest start; restart replaces it.
     */
    private MainActivity main;

    /** One activity the host runs, with who started it for which request. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * Null for the first MainActivity screen, which no other activity started.
         */
        final Activity caller;
        /**
         * Negative means no result is owed. settle delivers a result only when this is zero or
         * more and the caller is not destroyed.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** Records and prints one transcript line. */
    public static void out(String line) {
        // Before any launch, current is null and the line is only printed.
        if (current != null) {
            current.lines.add(line);
        }
        System.out.println(line);
    }

    /**
     * current is set before start so that lines written during startup already land in this host's
     * lines.
     */
    public static Host launch(String action, String data) {
        Host host = new Host();
        current = host;
        host.start(action, data);
        return host;
    }

    private void start(String action, String data) {
        // FileProvider keeps its path roots in a static cache, which outlives one app start here.
        ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new HashMap<>());
        Application app = RuntimeEnvironment.getApplication();
        // Creates the camera folder on the shadow external storage before the activity exists, so
        // it is there from the app's first moment.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        // With no action the intent looks like a launcher start: ACTION_MAIN plus
        // CATEGORY_LAUNCHER. A given action gets no category.
        Intent intent = new Intent(action == null ? Intent.ACTION_MAIN : action);
        if (action == null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        // setClass pins the intent to MainActivity whatever the action is, so no resolution
        // against other packages takes place.
        intent.setClass(app, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        main = controller.get();
        stack.add(new Screen(controller, null, -1));
        // create runs on its own because the engine comes from the created activity. Attaching the
        // Dart side next, before start, resume and visible, lets calls made in those stages reach
        // onInvokeMethod.
        controller.create();
        controller.get().getFlutterEngine().getDartExecutor().setDartSide(this);
        controller.start().postCreate(null).resume().visible();
        // Reports whatever startup produced, such as launched activities, permission requests and
        // broadcasts.
        settle();
    }

    /** The app starts again in a new process on the same device: files and preferences stay. */
    private void restart() throws IllegalAccessException {
        // Goes from the top down so the foreground activity finishes first. Each screen gets a
        // "finished" line, even one that was already destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (!activity.isDestroyed()) {
                activity.finish();
                stack.get(i).controller.pause().stop().destroy();
            }
            out("finished " + activity.getClass().getName());
        }
        // The platform views and event sinks belonged to the old engine, so they are dropped;
        // steps that name them then find nothing.
        stack.clear();
        views.clear();
        viewObjects.clear();
        sinks.clear();
        // The same Application object stands for the new process's: its own fields start empty and
        // no lifecycle callbacks of the old process are left.
        Application app = app();
        // Walks from the app's class up to, but not including, Application. Only the app's own
        // instance reference fields are nulled; static and primitive fields keep their values.
        for (Class<?> c = app.getClass(); c != Application.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(app, null);
                }
            }
        }
        ReflectionHelpers.<List<?>>getField(app, "mActivityLifecycleCallbacks").clear();
        // Runs the app's setup again on the emptied object before start builds a fresh
        // MainActivity from a launcher intent.
        app.onCreate();
        start(null, null);
    }

    public MainActivity main() {
        return main;
    }

    public FlutterEngine engine() {
        return main.getFlutterEngine();
    }

    public Activity foreground() {
        // Null when the stack is empty, for example after every activity has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public PlatformView view(int id) {
        return views.get(id);
    }

    /** Platform view N's Android view, as it was when the view was made. */
    public View androidView(int id) {
        return viewObjects.get(id);
    }

    /** Runs a JSON array of steps and returns the lines they produced. */
    public List<String> run(String stepsJson) {
        // Marks where this run's lines begin, so the returned copy holds only lines from these
        // steps and their settle calls.
        int from = lines.size();
        for (JsonElement step : JsonParser.parseString(stepsJson).getAsJsonArray()) {
            try {
                step(step.getAsJsonObject());
            } catch (Throwable e) {
                // Reflective calls, such as the js step's Method.invoke, wrap the app's exception
                // in InvocationTargetException. Unwrapping reports the app's own exception. A
                // failing step is recorded, and the remaining steps still run.
                Throwable cause = e.getCause() != null && e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                out("exception " + cause.getClass().getName() + " " + cause.getMessage());
            }
            // settle runs after every step, including one that threw, so effects of a partly done
            // step still show.
            settle();
        }
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    @Override
    public void onInvokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback) {
        // The callback is never answered, so the app sees no reply to a call it sends to Dart. The
        // call is only written down.
        out("dart " + channel + " " + method + " " + json(arguments));
    }

    private void step(JsonObject s) throws Exception {
        if (s.has("launch")) {
            return; // handled by launch() before the first step
        } else if (s.has("call")) {
            // args are first turned into codec-style Java values by value. kept then swaps "$NAME"
            // references for replies kept by earlier call steps.
            call(s.get("call").getAsString(), s.get("method").getAsString(), s.has("args") ? kept(value(s.get("args"))) : null,
                    s.has("keep") ? s.get("keep").getAsString() : null);
        } else if (s.has("listen")) {
            final String channel = s.get("listen").getAsString();
            // The handler is looked up when the step runs, so listening to a channel the app has
            // not registered yet yields an error line instead of an exception.
            EventChannel.StreamHandler handler = engine().getDartExecutor().getStreamHandler(channel);
            if (handler == null) {
                out("error " + channel + " listen no-handler null");
                return;
            }
            EventChannel.EventSink sink = new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    out("event " + channel + " " + json(event));
                }

                @Override
                public void error(String code, String message, Object details) {
                    out("error " + channel + " event " + code + " " + message);
                }

                @Override
                public void endOfStream() {
                    out("event " + channel + " end");
                }
            };
            sinks.put(channel, sink);
            // Listen arguments are always null here.
            handler.onListen(null, sink);
        } else if (s.has("cancel")) {
            String channel = s.get("cancel").getAsString();
            EventChannel.StreamHandler handler = engine().getDartExecutor().getStreamHandler(channel);
            // The sink is dropped even when no handler exists, and onCancel is called only on a
            // registered handler.
            sinks.remove(channel);
            if (handler != null) {
                handler.onCancel(null);
            }
        } else if (s.has("view") && s.has("id")) {
            String type = s.get("view").getAsString();
            int id = s.get("id").getAsInt();
            PlatformViewFactory factory = engine().getPlatformViewRegistry().getFactory(type);
            if (factory == null) {
                out("error view " + type + " no-factory null");
                return;
            }
            // The view is made with MainActivity as context. Missing params default to an empty
            // map rather than null.
            PlatformView view = factory.create(main, id, s.has("params") ? value(s.get("params")) : new HashMap<String, Object>());
            views.put(id, view);
            View v = view.getView();
            viewObjects.put(id, v);
            // Only a view without a parent is attached, so a view the factory already placed
            // somewhere is left where it is.
            if (v != null && v.getParent() == null) {
                // Flutter shows the view inside its own surface; here it stands in the main screen.
                ((ViewGroup) main.getWindow().getDecorView()).addView(v, new ViewGroup.LayoutParams(1080, 1920));
                // Measuring and laying out right away gives the view its 1080x1920 size before any
                // tap or swipe step sends coordinates into it.
                v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 1080, 1920);
            }
            out("view " + type + " " + id + " " + view.getClass().getName());
        } else if (s.has("dispose")) {
            // Removes the id from both maps together. An id that was never made, or was already
            // disposed, does nothing.
            PlatformView view = views.remove(s.get("dispose").getAsInt());
            if (view != null) {
                View v = viewObjects.remove(s.get("dispose").getAsInt());
                view.dispose();
                if (v != null && v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
        } else if (s.has("show")) {
            JsonElement what = s.get("show");
            // A numeric show reports one platform view as it was made, or "none". Any other value
            // reports the foreground activity's visible views, plus the latest dialog if it is
            // still showing.
            if (what.isJsonPrimitive() && what.getAsJsonPrimitive().isNumber()) {
                out("show " + what.getAsInt() + " " + (views.containsKey(what.getAsInt()) ? describe(viewObjects.get(what.getAsInt())) : "none"));
            } else {
                Activity activity = foreground();
                StringBuilder sb = new StringBuilder(activity == null ? "none" : activity.getClass().getName());
                if (activity != null) {
                    walk(activity.getWindow().getDecorView(), sb);
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    sb.append(" | dialog ").append(dialog.getClass().getName());
                    walk(dialog.getWindow().getDecorView(), sb);
                }
                out("show screen " + sb);
            }
        } else if (s.has("newIntent")) {
            Intent intent = intent(s.getAsJsonObject("newIntent"));
            // onNewIntent is protected, so it is called reflectively. It always goes to
            // MainActivity, not to the foreground activity.
            ReflectionHelpers.callInstanceMethod(Activity.class, main, "onNewIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        } else if (s.has("back")) {
            foreground().onBackPressed();
        } else if (s.has("destroy")) {
            // Only marks MainActivity finishing. The settle after this step pops it from the
            // stack, destroys it and prints "finished".
            main.finish();
        } else if (s.has("restart")) {
            restart();
        } else if (s.has("wait")) {
            // The device clock advances as much as the threads get to run.
            for (long left = s.get("wait").getAsLong(); left > 0; left -= 20) {
                long step = Math.min(20, left);
                shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
                Thread.sleep(step);
            }
        } else if (s.has("fix")) {
            JsonObject f = s.getAsJsonObject("fix");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(f.get("latitude").getAsDouble());
            location.setLongitude(f.get("longitude").getAsDouble());
            if (f.has("speed")) location.setSpeed(f.get("speed").getAsFloat());
            if (f.has("accuracy")) location.setAccuracy(f.get("accuracy").getAsFloat());
            if (f.has("altitude")) location.setAltitude(f.get("altitude").getAsDouble());
            // The fix time defaults to the wall clock. The elapsed-realtime stamp always comes
            // from the device's SystemClock.
            location.setTime(f.has("time") ? f.get("time").getAsLong() : System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
            // The shadow LocationManager hands the fix to the listeners the app registered.
            shadowOf(lm).simulateLocation(location);
        } else if (s.has("tap")) {
            JsonElement t = s.get("tap");
            // A string taps the view with that id name by performClick. An object sends a touch
            // down and up at x,y inside a platform view, 80 ms apart.
            if (t.isJsonPrimitive()) {
                View v = find(t.getAsString());
                if (v == null) {
                    out("error tap " + t.getAsString() + " not-found null");
                } else {
                    v.performClick();
                }
            } else {
                JsonObject o = t.getAsJsonObject();
                View v = viewObjects.get(o.get("view").getAsInt());
                float x = o.get("x").getAsFloat();
                float y = o.get("y").getAsFloat();
                long now = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
            }
        } else if (s.has("swipe")) {
            JsonObject o = s.getAsJsonObject("swipe");
            View v = viewObjects.get(o.get("view").getAsInt());
            float from = o.get("from").getAsFloat();
            float to = o.get("to").getAsFloat();
            long now = SystemClock.uptimeMillis();
            // A horizontal drag at y 300 with three moves at the quarter points. For example, from
            // 100 to 500 moves through 200, 300 and 400 at 50, 100 and 150 ms, then lifts at 500
            // after 200 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 300, 0));
            for (int i = 1; i <= 3; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50L * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 300, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, to, 300, 0));
        } else if (s.has("result")) {
            JsonObject o = s.getAsJsonObject("result");
            Intent data = null;
            // Result data exists only when data or uris is given. Otherwise the activity receives
            // a null Intent, as when a picker returns nothing.
            if (o.has("data") || o.has("uris")) {
                data = new Intent();
                if (o.has("data")) {
                    data.setData(Uri.parse(o.get("data").getAsString()));
                }
                if (o.has("uris")) {
                    ClipData clip = null;
                    for (JsonElement u : o.getAsJsonArray("uris")) {
                        ClipData.Item item = new ClipData.Item(Uri.parse(u.getAsString()));
                        if (clip == null) {
                            clip = new ClipData("uris", new String[]{"*/*"}, item);
                        } else {
                            clip.addItem(item);
                        }
                    }
                    data.setClipData(clip);
                }
            }
            // Goes to the foreground activity, with RESULT_OK unless resultCode is given.
            deliverResult(foreground(), o.get("requestCode").getAsInt(),
                    o.has("resultCode") ? o.get("resultCode").getAsInt() : Activity.RESULT_OK, data);
        } else if (s.has("page")) {
            WebView webView = webView(s);
            // Without a url, the WebView's current URL is reported to the client.
            String url = s.has("url") ? s.get("url").getAsString() : webView.getUrl();
            WebViewClient client = shadowOf(webView).getWebViewClient();
            String page = s.get("page").getAsString();
            // Any page value other than "started" or "finished" is delivered as a host-lookup
            // failure.
            if ("started".equals(page)) {
                client.onPageStarted(webView, url, null);
            } else if ("finished".equals(page)) {
                client.onPageFinished(webView, url);
            } else {
                client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
            }
        } else if (s.has("js")) {
            JsonObject o = s.getAsJsonObject("js");
            WebView webView = webView(o);
            // Looks up the object the app registered under this name as a JavaScript interface.
            // Its postMessage(String) is found and called reflectively, as a page script calling
            // it would.
            Object bridge = shadowOf(webView).getJavascriptInterface(o.get("channel").getAsString());
            if (bridge == null) {
                out("error js " + o.get("channel").getAsString() + " no-channel null");
                return;
            }
            Method post = bridge.getClass().getMethod("postMessage", String.class);
            post.invoke(bridge, o.get("message").getAsString());
        } else if (s.has("choose")) {
            WebView webView = webView(s);
            List<String> types = new ArrayList<>();
            for (JsonElement t : s.getAsJsonArray("choose")) {
                types.add(t.getAsString());
            }
            WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
            // The chooser callback prints the chosen URIs as strings, or null when the app cancels
            // with a null value.
            chrome.onShowFileChooser(webView, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    out("files " + json(value == null ? null : uriStrings(value)));
                }
            }, new ChooserParams(types.toArray(new String[0])));
        } else if (s.has("device")) {
            JsonObject d = s.getAsJsonObject("device");
            // The device keys are independent, and one step may set several of them.
            if (d.has("install")) {
                PackageInfo info = new PackageInfo();
                info.packageName = d.get("install").getAsString();
                info.applicationInfo = new android.content.pm.ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
                shadowOf(app().getPackageManager()).installPackage(info);
            }
            if (d.has("sim")) {
                TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
                // Any sim value other than "ready" makes the SIM absent with a null line number.
                boolean ready = "ready".equals(d.get("sim").getAsString());
                shadowOf(tm).setSimState(ready ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
                shadowOf(tm).setLine1Number(ready ? "13800138000" : null);
            }
            if (d.has("gps")) {
                LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, d.get("gps").getAsBoolean());
            }
            if (d.has("grant")) {
                for (JsonElement p : d.getAsJsonArray("grant")) {
                    // Grants are applied to the shadow application without any request dialog.
                    shadowOf(app()).grantPermissions(p.getAsString());
                }
            }
        } else if (s.has("permissions")) {
            Activity activity = foreground();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null) {
                out("error permissions no-request null");
                return;
            }
            // "grant" grants every requested permission. Any other answer denies them all, and
            // only "deny-always" also turns off the rationale flag.
            String answer = s.get("permissions").getAsString();
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                String perm = request.requestedPermissions[i];
                if ("grant".equals(answer)) {
                    shadowOf(app()).grantPermissions(perm);
                    results[i] = PackageManager.PERMISSION_GRANTED;
                } else {
                    shadowOf(app()).denyPermissions(perm);
                    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, !"deny-always".equals(answer));
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
            }
            // The app's callback runs only after the shadow permission state is changed, so
            // permission checks inside the callback agree with the answer.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (s.has("cookies")) {
            JsonObject o = s.getAsJsonObject("cookies");
            String url = o.get("url").getAsString();
            List<String> values = new ArrayList<>();
            for (JsonElement v : o.getAsJsonArray("values")) {
                values.add(v.getAsString());
            }
            // Sets cookies through the app's own cookie code, then prints what WebView's
            // CookieManager returns for the same URL.
            com.mineria.laser.LaserCookieManager.getInstance().setLaserCookie(url, values);
            out("cookies " + url + " " + json(CookieManager.getInstance().getCookie(url)));
        } else if (s.has("download")) {
            JsonObject o = s.getAsJsonObject("download");
            // Downloads start from the foreground activity. The enqueued request is read back from
            // the shadow DownloadManager to print its URI and destination.
            com.mineria.laser.WebviewDownloader downloader = new com.mineria.laser.WebviewDownloader(foreground());
            downloader.setDownloadCompletedListener(new com.mineria.laser.WebviewDownloader.DownloadCompletedListener() {
                @Override
                public void onSuccess(long downloadId) {
                    out("download completed " + downloadId);
                }
            });
            long id = downloader.download(o.get("url").getAsString(),
                    o.has("disposition") ? o.get("disposition").getAsString() : null,
                    o.has("mime") ? o.get("mime").getAsString() : null);
            DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = shadowOf(dm).getRequest(id);
            out("download enqueued " + id + " " + shadowOf(request).getUri() + " " + shadowOf(request).getDestination());
            // The device's download manager finishes the file.
            Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The completion broadcast carries the same id, so the downloader's listener can match
            // it to its request.
            done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            app().sendBroadcast(done);
        } else {
            out("error step unknown " + s);
        }
    }

    /** Calls a method channel's handler as the Dart side would and prints its answer. */
    public void call(final String channel, final String method, Object args) {
        // Same as the four-argument call, but keeps no reply.
        call(channel, method, args, null);
    }

    /** As call, and keeps the reply (parsed when it is a JSON string) under keep when keep isn't null. */
    public void call(final String channel, final String method, Object args, final String keep) {
        out("call " + channel + " " + method + " " + json(args));
        // With no handler registered, the line matches the one a handler's notImplemented writes.
        MethodChannel.MethodCallHandler handler = engine().getDartExecutor().getMethodCallHandler(channel);
        if (handler == null) {
            out("notImplemented " + channel + " " + method);
            return;
        }
        handler.onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                out("reply " + channel + " " + method + " " + json(result));
                if (keep != null) {
                    Object value = result;
                    // A string reply that parses as JSON is kept as maps, lists and numbers, so
                    // later steps can reach its fields with "$NAME.field".
                    if (result instanceof String) {
                        try {
                            value = value(JsonParser.parseString((String) result));
                        } catch (com.google.gson.JsonParseException e) {
                            // a plain string is kept as it is
                        }
                    }
                    kept.put(keep, value);
                }
            }

            @Override
            public void error(String code, String message, Object details) {
                out("error " + channel + " " + method + " " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                out("notImplemented " + channel + " " + method);
            }
        });
    }

    /** Idles the main looper, then reports what the app did: activities, broadcasts, toasts, permission requests. */
    private void settle() {
        // At most 20 rounds. Each round idles the main looper and reports anything new, and the
        // loop stops after the first round that reports nothing.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Activity caller = foreground();
            ShadowActivity.IntentForResult started;
            // Reads activities started by the foreground activity, or by main once the stack is
            // empty, including ones started without a request code.
            while ((started = shadowOf(caller != null ? caller : main).getNextStartedActivityForResult()) != null) {
                changed = true;
                Intent intent = started.intent;
                ComponentName component = intent.getComponent();
                if (component == null) {
                    // An implicit intent gets a component only when it resolves to an activity of
                    // this app's own package.
                    android.content.pm.ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
                    if (info != null && info.activityInfo != null && app().getPackageName().equals(info.activityInfo.packageName)) {
                        component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    }
                }
                out("started " + intent.getAction() + " " + intent.getDataString() + " "
                        + (component == null ? null : component.getClassName()));
                // Only this app's own activities are built. Any other target is only logged as
                // started.
                if (component != null && app().getPackageName().equals(component.getPackageName())) {
                    open(component.getClassName(), intent, caller, started.requestCode);
                }
            }
            // Pops every finished or destroyed activity from the top. Each popped screen is
            // destroyed if needed, its result goes to a live caller, and the screen below is
            // resumed unless it is finishing too.
            while (!stack.isEmpty()) {
                Screen top = stack.get(stack.size() - 1);
                Activity activity = top.controller.get();
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    break;
                }
                changed = true;
                stack.remove(stack.size() - 1);
                out("finished " + activity.getClass().getName());
                if (!activity.isDestroyed()) {
                    top.controller.pause().stop().destroy();
                }
                if (top.caller != null && top.requestCode >= 0 && !top.caller.isDestroyed()) {
                    ShadowActivity sa = shadowOf(activity);
                    deliverResult(top.caller, top.requestCode, sa.getResultCode(), sa.getResultIntent());
                }
                if (!stack.isEmpty()) {
                    Screen below = stack.get(stack.size() - 1);
                    if (!below.controller.get().isFinishing()) {
                        below.controller.resume();
                    }
                }
            }
            Activity activity = foreground();
            if (activity != null) {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // Only a request object not seen before is reported, so each dialog request
                // appears once.
                if (request != null && !seenPermissionRequests.containsKey(request)) {
                    seenPermissionRequests.put(request, true);
                    out("askPermissions " + request.requestCode + " " + json(request.requestedPermissions));
                    changed = true;
                }
            }
            List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
            while (broadcastsSeen < broadcasts.size()) {
                Intent b = broadcasts.get(broadcastsSeen++);
                out("broadcast " + b.getAction() + " " + b.getDataString());
                changed = true;
            }
            int toasts = ShadowToast.shownToastCount();
            // Only the latest toast's text is printed, even if several toasts were shown since the
            // last round.
            if (toasts > toastsSeen) {
                toastsSeen = toasts;
                out("toast " + ShadowToast.getTextOfLatestToast());
            }
            if (!changed) {
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(String className, Intent intent, Activity caller, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
            // MainActivity is never rebuilt here.
            if (cls == MainActivity.class) {
                return; // MainActivity is already running under the others; nothing new to create
            }
            if (caller != null) {
                // The caller loses focus and is paused, as on a device when a new activity covers
                // it.
                caller.onWindowFocusChanged(false);
                for (Screen screen : stack) {
                    if (screen.controller.get() == caller) {
                        screen.controller.pause();
                    }
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(new Screen(controller, caller, requestCode));
            // setup takes the new activity through create, start, resume and visible in one go.
            controller.setup();
        } catch (ClassNotFoundException e) {
            out("exception " + e.getClass().getName() + " " + e.getMessage());
        }
    }

    private void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // onActivityResult is protected, so it is called reflectively with the exact parameter
        // types.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    private WebView webView(JsonObject s) {
        // With a view key, the platform view itself or the first WebView inside it is used.
        // Otherwise the first WebView found in the foreground window is used.
        if (s.has("view")) {
            View v = viewObjects.get(s.get("view").getAsInt());
            if (v instanceof WebView) {
                return (WebView) v;
            }
            return findWebView(v);
        }
        Activity activity = foreground();
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first, children in index order, so the first WebView in layout order wins. Returns
     * null for a null view or when none is found.
     */
    private WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View find(String idName) {
        // Looks in the app's resources first, then in the framework's. An unknown name gives 0,
        // and then null is returned.
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) {
            id = app().getResources().getIdentifier(idName, "id", "android"); // e.g. a dialog's button1
        }
        if (id == 0) {
            return null;
        }
        // A showing dialog is searched before the foreground activity, so an id present in both
        // resolves to the dialog's view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return foreground() == null ? null : foreground().findViewById(id);
    }

    private void walk(View v, StringBuilder sb) {
        // An invisible or gone view hides its whole subtree from the report.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with a positive id are printed. Views without an id are not printed, but
        // their children are still searched.
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            String name;
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                name = String.valueOf(v.getId());
            }
            sb.append(" [").append(name).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof WebView) {
                sb.append(' ').append(((WebView) v).getUrl());
            }
            // Views not from the framework also print their toString, through describe.
            if (!v.getClass().getName().startsWith("android.")) {
                sb.append(' ').append(describe(v));
            }
            sb.append(']');
        }
        String cls = v.getClass().getName();
        // Only framework view groups are opened. A custom group from the app appears as one entry,
        // and its children are not listed.
        if (v instanceof ViewGroup && (cls.startsWith("android.") || cls.startsWith("com.android."))) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), sb);
            }
        }
    }

    private String describe(View v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof WebView) {
            return "WebView " + ((WebView) v).getUrl();
        }
        return v.toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent intent(JsonObject o) {
        // Without an action, the intent defaults to ACTION_VIEW.
        Intent intent = new Intent(o.has("action") ? o.get("action").getAsString() : Intent.ACTION_VIEW);
        if (o.has("data")) {
            intent.setData(Uri.parse(o.get("data").getAsString()));
        }
        return intent;
    }

    private static List<String> uriStrings(Uri[] uris) {
        List<String> list = new ArrayList<>();
        for (Uri uri : uris) {
            list.add(String.valueOf(uri));
        }
        return list;
    }

    /** args with each "$NAME.field" (or "$NAME") string replaced by that part of the reply kept as NAME. */
    @SuppressWarnings("unchecked")
    private Object kept(Object args) {
        // Maps and lists are changed in place. For "$NAME.a.b" the kept value is walked through
        // maps, and the walk stops at the first non-map. For example, with order kept as {"id":7},
        // "$order.id" gives 7 and "$order.x" gives null. An unknown NAME leaves the string
        // unchanged.
        if (args instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) args).entrySet()) {
                entry.setValue(kept(entry.getValue()));
            }
        } else if (args instanceof List) {
            List<Object> list = (List<Object>) args;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, kept(list.get(i)));
            }
        } else if (args instanceof String && ((String) args).startsWith("$")) {
            String[] path = ((String) args).substring(1).split("\\.");
            if (kept.containsKey(path[0])) {
                Object value = kept.get(path[0]);
                for (int i = 1; i < path.length && value instanceof Map; i++) {
                    value = ((Map<String, Object>) value).get(path[i]);
                }
                return value;
            }
        }
        return args;
    }

    /** A value as compact JSON; byte arrays show their length. */
    public static String json(Object value) {
        return GSON.toJson(value);
    }

    /** A JSON value as the Java value the Flutter codec would hand over. */
    public static Object value(JsonElement e) {
        // Both a missing element and JSON null become null.
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) e) {
                list.add(value(item));
            }
            return list;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            // {"$png":[w,h]} becomes the PNG bytes of a w by h bitmap filled with one solid color,
            // standing for an image payload.
            if (o.has("$png")) {
                JsonArray size = o.getAsJsonArray("$png");
                Bitmap bitmap = Bitmap.createBitmap(size.get(0).getAsInt(), size.get(1).getAsInt(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(30, 136, 229));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                return bytes.toByteArray();
            }
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                map.put(entry.getKey(), value(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        String text = p.getAsString();
        // Numbers with a '.', 'e' or 'E' become Double. Others become Integer when they fit, and
        // Long otherwise. For example, 5 gives Integer 5, 3000000000 gives Long, and 1.0 gives
        // Double.
        if (text.contains(".") || text.contains("e") || text.contains("E")) {
            return p.getAsDouble();
        }
        long l = p.getAsLong();
        return l == (int) l ? (Object) (int) l : (Object) l;
    }

    /** What a page's file input asks for. */
    private static class ChooserParams extends WebChromeClient.FileChooserParams {
        private final String[] types;

        ChooserParams(String[] types) {
            this.types = types;
        }

        @Override
        public int getMode() {
            return MODE_OPEN_MULTIPLE;
        }

        @Override
        public String[] getAcceptTypes() {
            return types;
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(types.length > 0 ? types[0] : "*/*");
            return intent;
        }
    }
}
