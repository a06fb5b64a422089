// Stand-in for Firebase Remote Config (no config server here), written for this project.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote values of the app. There is no config server: a fetch always succeeds and every value is
 * the default set from the app's defaults XML.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Reads the &lt;defaultsMap&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt; resource
     * through the running application's resources.
     */
    public void setDefaults(int xmlResId) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = context.getResources().getXml(xmlResId);
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    values.put(key, parser.getText());
                }
            }
            parser.close();
        } catch (Exception e) {
            throw new IllegalStateException("Can't read remote config defaults", e);
        }
    }

    /**
     * Completes successfully (on the main thread for listeners added without an executor).
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return true;
    }

    /**
     * The default of key; an empty string for a key without one.
     */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
