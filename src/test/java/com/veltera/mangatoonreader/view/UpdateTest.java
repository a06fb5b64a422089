/*
 * Walks the update flow. A stored version above the app's makes choosing a source finish Home and
 * start the update screen. That screen needs unknown sources allowed before it downloads the APK
 * with progress and installs it through a content URI. When the app is marked as a store install,
 * it offers only a store button.
 */
package com.veltera.mangatoonreader.view;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltera.mangatoonreader.AppTest;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.SourceActivity;
import com.veltera.mangatoonreader.view.activity.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import stubrunner.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {

    /**
     * A version above the app's opens the update screen: allow unknown sources, download the
     * APK with progress into app storage, install it through the FileProvider; from the store,
     * only the store button shows.
     */
    @Test
    public void newerVersionOpensUpdateScreenThatDownloadsAndInstallsTheApk() {
        SourceActivity source = launch();
        // The version is saved before saveSource so that the check run after choosing a source
        // sees it.
        ModelUtil.getConfigModel().save(new Config("CONFIG_IS_UPDATE_APP", "102"));
        source.saveSource(null);
        Device.settle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(Device.next().isFinishing());
        Intent opened = app.getNextStartedActivity();
        // The update screen is built from the exact intent that was started, so it gets whatever
        // extras were put on it.
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class, opened).setup();
        UpdateActivity update = controller.get();
        assertTrue(Device.texts(update).contains("Manga Reader 1.0.1"));
        assertNull(find(update.getWindow().getDecorView(), "Download"));

        tap(update, "Open settings");
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, app.getNextStartedActivity().getAction());
        // Stands for the user turning the setting on while away in system settings.
        Settings.Secure.putInt(update.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        // The stop-and-restart cycle brings the screen back to the foreground, where Download now
        // shows.
        controller.pause().stop().restart().start().resume();
        tap(update, "Download");
        File apk = new File(update.getExternalFilesDir(null), "Manga_Reader_1.0.1.apk");
        // The APK is named after the app name and version, lands in the app's external files
        // directory, and holds 65536 bytes.
        assertEquals(65536, apk.length());
        assertEquals("100%", ((TextView) update.findViewById(R.id.txt_progress)).getText().toString());
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.download_progress)).getProgress());

        tap(update, "Install");
        assertEquals("content://com.veltera.mangatoonreader.provider/files/Manga_Reader_1.0.1.apk",
                app.getNextStartedActivity().getDataString());

        ModelUtil.getConfigModel().save(new Config("CONFIG_IS_CHPLAY", "true"));
        // A new screen from the same intent reads the store flag just saved, so the settings step
        // is gone and Update opens the store page.
        UpdateActivity store = Robolectric.buildActivity(UpdateActivity.class, opened).setup().get();
        assertNull(find(store.getWindow().getDecorView(), "Open settings"));
        tap(store, "Update");
        assertEquals("market://details?id=com.veltera.mangatoonreader", app.getNextStartedActivity().getDataString());
    }
}
