/*
 * Drives the settings screen from Home and checks what each row does: the intents it starts, the
 * reading-mode value it stores in the config table, and that the purchase rows leave no purchase
 * config behind.
 */
package com.veltera.mangatoonreader.view;

import android.content.Intent;

import com.veltera.mangatoonreader.AppTest;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Rate, share and feedback start their intents, the reading mode is kept, the purchase
     * rows end unpaid, and consume stays hidden outside TEST_MODE.
     */
    @Test
    public void settingsStartIntentsKeepReadingModeAndPurchasesEndUnpaid() {
        MainActivity main = home();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Empties Robolectric's queue of started activities, so each later getNextStartedActivity
        // returns the intent of the row just tapped and not one left over from startup.
        while (app.getNextStartedActivity() != null) {
        }
        tap(main, "Settings");

        tap(main, "Rate this app");
        assertEquals("market://details?id=com.veltera.mangatoonreader", app.getNextStartedActivity().getDataString());
        tap(main, "Share this app");
        assertEquals("http://play.google.com/store/apps/details?id=com.veltera.mangatoonreader",
                app.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        tap(main, "Send feedback");
        // Feedback starts a wrapper intent whose EXTRA_INTENT holds the mail intent, as a chooser
        // does, so the type is read from that inner intent.
        Intent mail = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        main.findViewById(R.id.swipe_vertical).performClick();
        tap(main, "Home");
        // Going to Home and back before checking shows that the vertical choice was stored and
        // survives leaving the screen.
        tap(main, "Settings");
        assertEquals("READING_MODE_VERTICAL", ModelUtil.getConfigModel().getStringConfig("CONFIG_DO_NOT_SHOW_TIP"));
        main.findViewById(R.id.swipe_horizontal).performClick();
        // The second choice overwrites the same config key.
        assertEquals("READING_MODE_HORIZONTAL", ModelUtil.getConfigModel().getStringConfig("CONFIG_DO_NOT_SHOW_TIP"));

        tap(main, "Pro version: unlimited downloads");
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        tap(main, "Remove ads");
        // findOne gives null for both keys, so neither purchase left a config row after the failed
        // attempt.
        assertNull(ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION"));
        assertNull(ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS"));
        assertNull(find(main.getWindow().getDecorView(), "Consume purchases (test)"));
    }
}
