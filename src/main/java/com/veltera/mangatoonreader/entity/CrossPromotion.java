package com.veltera.mangatoonreader.entity;

import java.util.List;

/**
 * The cross-promotion file. A new changeId replaces the stored promotion.
 */
public class CrossPromotion {
    private String changeId;
    private List<App> apps;

    public String getChangeId() {
        return changeId;
    }

    public List<App> getApps() {
        return apps;
    }

    /**
     * A promoted app: its package name, title, APK download url and icon url.
     */
    public static class App {
        private String packageName;
        private String title;
        private String url;
        private String image;

        public String getPackageName() {
            return packageName;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}
