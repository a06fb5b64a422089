/*
 * Stand-in for the phone: what a device does around the app under Robolectric. It starts the stub
 * server (stubs/server) as its own process, lets the main looper and the network run until the
 * screen settles, follows the activities that the app starts, and reads or draws the screen.
 */
package stubrunner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    private Device() {
    }

    /** Starts the stub server once for this JVM; it stops when the JVM ends. */
    public static synchronized void startServer() throws Exception {
        // A system property survives Robolectric's per-SDK class loaders.
        if (System.getProperty("stub.server.started") != null) {
            return;
        }
        run("start.sh");
        System.setProperty("stub.server.started", "true");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                run("stop.sh");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    private static void run(String script) throws Exception {
        Process process = new ProcessBuilder("bash", "stubs/server/" + script).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException(script + " failed");
        }
    }

    /**
     * Runs the main looper, with its clock, until for a second of real time nothing has run on
     * it and no network call or background work of the app is running, or until the time is up.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 20 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !working();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Whether a thread of the app is at work: OkHttp names a thread after the call it runs, Picasso
     * after the image it loads; the app's own threads and tasks count while runnable (a thread
     * that waits on its own looper is idle).
     */
    private static boolean working() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("OkHttp http")
                    || name.startsWith("Picasso-") && !name.matches("Picasso-(Idle|Dispatcher|Stats|refQueue)")
                    || name.matches("Thread-\\d+|AsyncTask.*|ThinDownloadManager")
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the next activity of the app that it started, as the system would, or returns null.
     * Intents that name no activity of the app (the system's screens) are passed over.
     */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName()
                .equals(RuntimeEnvironment.getApplication().getPackageName()))) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible views of the activity, then of the dialog on top, if any. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
