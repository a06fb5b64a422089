package com.veltera.mangatoonreader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veltera.mangatoonreader.network.RequestApi;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.activity.SourceActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import stubrunner.Device;

import static org.junit.Assert.assertNotNull;

/**
 * Base of the tests that use the app as a person does: from the launcher, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Device.startServer();
    }

    /** Opens the launcher and lets it settle. */
    protected static SourceActivity launch() {
        SourceActivity activity = Robolectric.buildActivity(SourceActivity.class).setup().get();
        Device.settle();
        return activity;
    }

    /** First launch, the suggested source kept: Done opens Home. */
    protected static MainActivity home() {
        SourceActivity activity = launch();
        activity.saveSource(null);
        Device.settle();
        return (MainActivity) Device.next();
    }

    /** Taps the visible view that shows the text (or its nearest clickable parent), then settles. */
    protected static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Device.settle();
    }

    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Points the app's API at a server in this JVM that answers 500 to each call whose path and
     * query hold that text and hands the others on to the stub server; stop it when done.
     */
    protected static HttpServer apiFailsFor(final String call) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (!uri.contains(call)) {
                try (InputStream in = new URL("http://api.stub.example" + uri).openStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            exchange.sendResponseHeaders(uri.contains(call) ? 500 : 200, body.size() == 0 ? -1 : body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        server.start();
        ModelUtil.getConfigModel().save(new com.veltera.mangatoonreader.entity.Config("CONFIG_API_URL_ANDROID", "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/"));
        RequestApi.createRequestAPI();
        return server;
    }
}
