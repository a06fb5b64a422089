// Stand-in for Firebase Remote Config (no config server here), written for this project.
package com.google.firebase.remoteconfig;

/**
 * Settings of {@link FirebaseRemoteConfig}; there are none to set here.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
