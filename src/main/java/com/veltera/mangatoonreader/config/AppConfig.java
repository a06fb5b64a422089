package com.veltera.mangatoonreader.config;

/**
 * App-wide constants.
 */
public class AppConfig {

    /**
     * Ads publisher id sent with the consent request.
     */
    public static final String[] PUBLISHER_ID = {"pub-0000000000000000"};

    /**
     * Shows the consume row in settings, for testing purchases.
     */
    public static final boolean TEST_MODE = false;

    /**
     * API base URL until the endpoint file stores CONFIG_API_URL_ANDROID.
     */
    public static final String API_URL = "http://api.stub.example/";

    /**
     * Remote config names, each stored as the config "CONFIG_" + name in upper case. Their defaults
     * are in res/xml/default_config.xml.
     */
    public static final String[] REMOTE_CONFIGS = {
            "languages_order", "pass_review_date", "siri_bot", "is_only_subs_mem", "empty_data_first_time",
            "default_data", "is_add_default_manga_to_top", "is_show_native_ads", "native_ads_num_appear",
            "num_image_show_native", "period_time_play_to_display_banner", "time_display_banner",
            "is_enable_iap", "num_free_download_time", "video_ads_list", "video_ads_rate_list",
            "chapter_date_expired", "is_remove_download_pro", "is_update_app", "update_version_code",
            "what_news", "update_url", "is_chplay"
    };
}
