/*
 * Plays the system's part in the app's life inside Robolectric. The constructor prepares
 * process-wide state: device id, content providers, media store, cipher order, FileProvider cache
 * and IntentAccessor callbacks. start and settle then drive the app in a loop until no service,
 * activity start or finished activity is pending. activities acts as the back stack, in start
 * order. callers and requestCodes link each controller to the activity that started it, so
 * closeFinished can deliver results. completeDownloads and browse do the download manager's and
 * the browser's work over real HTTP and then settle, and endProcess resets static state between
 * tests.
 */
package com.evrinex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the part of Android that Robolectric leaves out: runs each service the app started with
 * its intent, starts each activity of this app that the app started, and idles the main looper,
 * until nothing is pending. Intents for other apps are kept in {@link #external}.
 */
public final class Host {

    public final Application app;
    /**
     * Every controller built here, in start order. Entries are never removed, so finished and
     * destroyed activities stay in the list and current() skips them.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Intents the app tried to start that resolve to nothing, or to another package, in the order
     * they came; none of them is run.
     */
    public final List<Intent> external = new ArrayList<>();
    /**
     * The activity that was current when each controller was started; the entry is removed when
     * that controller is closed.
     */
    private final Map<ActivityController<? extends Activity>, Activity> callers = new HashMap<>();
    /**
     * The request code each controller was started with. start() records -1, which closeFinished
     * treats as "no result wanted".
     */
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();

    @SuppressWarnings("unchecked")
    public Host(Application app) {
        this.app = app;
        // A device has an id; the app keys its encrypted preferences with it.
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        }
        // A device creates the app's content providers before anything of the app runs.
        try {
            // Lists the providers the manifest declares. An authority string may hold several
            // authorities separated by ';', and only the first is used: "a;b" becomes "a".
            // Providers already reachable are skipped, so building a second Host does not set them
            // up again.
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                if (app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]) == null) {
                    // A provider class named in the manifest but missing from the classpath
                    // surfaces as an IllegalStateException below.
                    Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority.split(";")[0]);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // and it has its media store (Robolectric's answers nothing)
        Robolectric.setupContentProvider(HostMediaStore.class, android.provider.MediaStore.AUTHORITY);
        // Android's own ciphers come first there, as on a device (the JVM's refuse its PBE salts).
        if (!(Security.getProviders()[0] instanceof BouncyCastleProvider)) {
            Security.removeProvider("BC");
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
        }
        // A new process's file provider has found no folders yet (Robolectric keeps them across tests).
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        // The delayed work an earlier test's process left waiting on its executors' threads (the app's
        // AlarmScheduler.runDelayed) ended with that process: what it sends reaches nothing of this one.
        Set<Thread> ended = new HashSet<>();
        // A snapshot taken now, by matching stack text: it catches executor threads parked waiting
        // for delayed work. Threads started after this point are never marked.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (Arrays.toString(thread.getValue()).contains("ScheduledThreadPoolExecutor$DelayedWorkQueue.take")) {
                ended.add(thread.getKey());
            }
        }
        // Replaces the static callbacks map with one that refuses any put made from a marked
        // thread. Work that wakes later on an old executor then fails instead of registering a
        // callback in this process.
        HashMap<String, ServiceCallback> callbacks = new HashMap<String, ServiceCallback>() {
            @Override
            public ServiceCallback put(String token, ServiceCallback callback) {
                if (ended.contains(Thread.currentThread())) {
                    throw new IllegalStateException("the process that left this work has ended");
                }
                return super.put(token, callback);
            }
        };
        // Entries already in the map are carried over, so a callback registered before this Host
        // was built still gets its answer.
        HashMap<String, ServiceCallback> waiting = org.robolectric.util.ReflectionHelpers.getStaticField(IntentAccessor.class, "callbacks");
        if (waiting != null) {
            callbacks.putAll(waiting);
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(IntentAccessor.class, "callbacks", callbacks);
    }

    /** Runs started services and activities and idles the main looper until nothing is left. */
    public Host settle() {
        ShadowApplication shadowApp = shadowOf(app);
        // Each round first idles the main looper, then does at most one piece of work: one
        // service, one activity start, or one pass closing finished activities. It then starts
        // over, so the looper is idle again before the next piece. Services come before
        // activities, and activities before closing. A round that finds nothing returns; after
        // 1000 busy rounds the app is taken to be looping without end.
        for (int round = 0; round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowApp.getNextStartedService();
            if (service != null) {
                runService(service);
                continue;
            }
            ShadowActivity.IntentForResult activity = nextStartedActivity();
            if (activity != null) {
                startActivity(activity.intent, activity.requestCode);
                continue;
            }
            if (closeFinished()) {
                continue;
            }
            return this;
        }
        throw new IllegalStateException("the app keeps starting work");
    }

    /**
     * Does the system download manager's work for each download the app enqueued and that is not
     * finished: fetches its URL with its headers into its destination, marks it successful (or
     * failed on an HTTP error), broadcasts DOWNLOAD_COMPLETE to the app, and settles.
     */
    public Host completeDownloads() throws IOException {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The ids are collected and the cursor closed before any work begins, because the loop
        // below changes the statuses that cursor reports.
        List<Long> ids = new ArrayList<>();
        Cursor c = manager.query(new DownloadManager.Query());
        while (c.moveToNext()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Any status other than successful or failed, for example pending, running or paused,
            // counts as not done and is fetched again.
            if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                ids.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        c.close();
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            // Only the headers the app added to the request are sent along.
            for (Pair<String, String> header : request.getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            // Only 200 counts as success. Any other code, including other 2xx codes, marks the
            // download failed and writes nothing. A connection failure throws IOException here,
            // and the remaining ids are left undone.
            if (connection.getResponseCode() == 200) {
                File destination = new File(request.getDestination().getPath());
                // Parent folders are created so the destination can be written. REPLACE_EXISTING
                // overwrites an earlier file, and the byte count Files.copy returns becomes the
                // total size.
                destination.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    request.setTotalSize(Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING));
                }
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } else {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            connection.disconnect();
            // Addressed to the app's package and carrying the id, so a receiver can look up the
            // download. It is delivered by the settle below.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
        }
        return settle();
    }

    /**
     * Does a browser's part for a web view the app loaded a page into (Robolectric's loads and runs
     * nothing): fetches the page as a browser does, with the headers the app gave, tells the web
     * view's client that it finished, and answers a script the app then evaluates with the value
     * the page's function it calls gives on this device ("null" where the page lacks it, as a
     * browser answers). Returns the page, or null if the server refused it.
     */
    public String browse(WebView view, String scriptValue) throws IOException {
        ShadowWebView web = shadowOf(view);
        String url = web.getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Sends the headers from the last loadUrl call, if that call gave any.
        if (web.getLastAdditionalHttpHeaders() != null) {
            web.getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
        }
        String page = null;
        // On a non-200 answer page stays null, yet the client callbacks below still run.
        if (connection.getResponseCode() == 200) {
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        if (web.getWebViewClient() != null) {
            // The client hears onPageStarted and then onPageFinished, with no favicon.
            web.getWebViewClient().onPageStarted(view, url, null);
            web.getWebViewClient().onPageFinished(view, url);
        }
        // Settling first lets a script that the app evaluates from onPageFinished become the last
        // evaluated script read below.
        settle();
        // Finds the first identifier directly followed by "(" that is not the keyword function.
        // For "(function(){ return getToken(); })()", "function(" is skipped and "getToken" is
        // taken. A null script becomes "null", which has no "(", so nothing matches.
        Matcher call = Pattern.compile("\\b(?!function\\b)(\\w+)\\(").matcher(String.valueOf(web.getLastEvaluatedJavascript()));
        if (web.getLastEvaluatedJavascriptCallback() != null && call.find()) {
            // The function counts as defined only when the page text contains "function getToken("
            // with that exact spacing. Otherwise the callback receives the string "null".
            boolean defined = page != null && page.contains("function " + call.group(1) + "(");
            web.getLastEvaluatedJavascriptCallback().onReceiveValue(defined ? scriptValue : "null");
        }
        // A second settle runs whatever the script callback started.
        settle();
        return page;
    }

    /** Starts an activity as the system would, and settles. */
    public Activity start(Intent intent) {
        // A request code of -1 means the starter is never sent a result.
        startActivity(intent, -1);
        settle();
        return current();
    }

    /** The activity showing now: the last started one that is neither finishing nor destroyed. */
    public Activity current() {
        // Scans from the newest activity down. A finishing activity that is not yet destroyed is
        // skipped, so the one below it counts as showing. When every activity is finished, the
        // result is null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Draws the window of the activity showing now into a PNG file, at the screen's size. */
    public File screenshot(File file) throws IOException {
        // Uses current(), so calling this with nothing showing throws a NullPointerException.
        View view = current().getWindow().getDecorView();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // Measures and lays out the decor view at exactly the screen's pixel size, so the drawing
        // covers the full screen whatever layout pass ran before.
        view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, screen.widthPixels, screen.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ComponentName resolve(Intent intent, boolean service) {
        // An explicit component is returned unchanged, even when it names another package;
        // startActivity then sends such an intent to external.
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        // The query is limited to this package, so an implicit intent that only another app
        // handles finds nothing. The first match wins when several do.
        Intent query = new Intent(intent).setPackage(app.getPackageName());
        List<ResolveInfo> found = service
                ? app.getPackageManager().queryIntentServices(query, 0)
                : app.getPackageManager().queryIntentActivities(query, 0);
        if (found.isEmpty()) {
            return null;
        }
        ResolveInfo info = found.get(0);
        return service ? new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)
                : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The next activity the app started, with its request code; both of Robolectric's lists hold it. */
    private ShadowActivity.IntentForResult nextStartedActivity() {
        try {
            // The shadow's method is private, so it is reached by reflection. Popping
            // ShadowApplication's copy of the same start keeps the two queues in step.
            Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
            next.setAccessible(true);
            ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) next.invoke(
                    Shadow.extract(InstrumentationRegistry.getInstrumentation()));
            if (started != null) {
                shadowOf(app).getNextStartedActivity();
            }
            return started;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Destroys the activities that finished; the one that started a finished activity for a
     * result gets it, and the activity on top is resumed. Returns whether one was closed.
     */
    private boolean closeFinished() {
        boolean closed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity finished = controller.get();
            // Only activities that are finishing and not yet destroyed are closed. Destroyed ones
            // stay in the list and are skipped on every later pass.
            if (!finished.isFinishing() || finished.isDestroyed()) {
                continue;
            }
            // Pauses only a resumed activity; one already stopped by startActivity was paused back
            // then.
            if (finished.isResumed()) {
                controller.pause();
            }
            controller.stop().destroy();
            Activity caller = callers.remove(controller);
            Integer requestCode = requestCodes.remove(controller);
            // A result is delivered only to a starter that is still alive and that used a request
            // code of 0 or more. For example, an activity opened through start() has code -1 and
            // gets none.
            if (caller != null && requestCode != null && requestCode >= 0 && !caller.isDestroyed()) {
                // The result reaches the caller before the top activity is resumed below, the same
                // order a device uses.
                shadowOf(caller).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            closed = true;
        }
        Activity top = current();
        // Brings the stopped top activity back through restart and resume, but only after
        // something was actually closed.
        if (closed && top != null && !top.isResumed()) {
            findController(top).restart().resume();
        }
        return closed;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, int requestCode) {
        ComponentName component = resolve(intent, false);
        // An intent matching nothing, or matching another package, is recorded in external and not
        // started.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            Activity previous = current();
            // A copy of the intent with the resolved component set, so the new activity's
            // getIntent() carries that component.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(intent).setComponent(component));
            // one that is already paused and stopped (a finishing screen started this one) is left so
            boolean shown = previous != null && previous.isResumed();
            if (shown) {
                findController(previous).pause();
            }
            activities.add(controller);
            if (previous != null) {
                // A starter is recorded even for code -1; closeFinished filters by code.
                callers.put(controller, previous);
                requestCodes.put(controller, requestCode);
            }
            // setup creates, starts and resumes the new activity before the previous one is
            // stopped, the order a device uses.
            controller.setup();
            // A previous activity that finished meanwhile is not stopped here; closeFinished stops
            // and destroys it on a later round.
            if (shown && !previous.isFinishing()) {
                findController(previous).stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> findController(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) {
            // Compared by identity; an activity this Host did not start ends in the exception
            // below.
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException(activity + " was not started here");
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        ComponentName component = resolve(intent, true);
        if (component == null) {
            // Unlike an activity, a service intent that matches nothing is an error rather than
            // being offered elsewhere.
            throw new IllegalStateException("no service of this app handles " + intent);
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
            Service service = controller.get();
            if (service instanceof IntentService) {
                // IntentService hands its work to a thread of its own; the host runs it here, in order.
                Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                work.setAccessible(true);
                work.invoke(service, intent);
            } else {
                // Any other service gets a single start command, with flags 0 and start id 1.
                controller.startCommand(0, 1);
            }
            // Destroyed right away, so every started service intent gets a fresh instance.
            controller.destroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the app's process after a test: the next test's app starts, as a new process would,
     * without the signed-in session, broadcast receivers and bus subscribers this one left in static fields.
     */
    public static void endProcess() {
        // The session instance is cleared before AppActions.sdk is refilled from
        // UserSession.getInstance(), so AppActions is not handed the old session.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evrinex.sdk.UserSession.class, "instance", null);
        // the one class that keeps the session in a static field of its own gets the next one
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evrinex.a360.actions.AppActions.class, "sdk", com.evrinex.sdk.UserSession.getInstance());
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evrinex.helpers.intentaccessor.IntentAccessor.class, "receiver", null);
        // With callbacks null, the next Host's constructor has nothing to carry over.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evrinex.helpers.intentaccessor.IntentAccessor.class, "callbacks", null);
        // Clearing the LocalBroadcastManager instance drops every receiver this run registered, so
        // none of them hears the next run's broadcasts.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        // The buses are replaced with new instances built by reflection, which drops their
        // subscribers.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evrinex.a360.ui.fragments.home.HomeBus.class, "instance",
                org.robolectric.util.ReflectionHelpers.callConstructor(com.evrinex.a360.ui.fragments.home.HomeBus.class));
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evrinex.a360.controller.events.SnackbarBus.class, "instance",
                org.robolectric.util.ReflectionHelpers.callConstructor(com.evrinex.a360.controller.events.SnackbarBus.class));
    }
}
