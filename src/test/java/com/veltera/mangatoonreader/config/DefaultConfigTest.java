package com.veltera.mangatoonreader.config;

import com.veltera.mangatoonreader.util.DateUtil;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DefaultConfigTest {

    private static Document parse(String path) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
    }

    /** A new install stores these defaults; the screens parse them without a guard. */
    @Test
    public void everyRemoteConfigHasADefaultTheScreensCanRead() throws Exception {
        Map<String, String> defaults = new HashMap<>();
        NodeList entries = parse("src/main/res/xml/default_config.xml").getElementsByTagName("entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            defaults.put(entry.getElementsByTagName("key").item(0).getTextContent(),
                    entry.getElementsByTagName("value").item(0).getTextContent());
        }
        for (String name : AppConfig.REMOTE_CONFIGS) {
            assertTrue(name, defaults.containsKey(name));
        }
        for (String name : new String[]{"siri_bot", "native_ads_num_appear", "num_image_show_native",
                "num_free_download_time", "chapter_date_expired"}) {
            assertTrue(name, Integer.parseInt(defaults.get(name)) > 0);
        }
        for (String mid : defaults.get("default_data").split(",")) {
            Long.parseLong(mid.trim());
        }
        assertEquals(defaults.get("video_ads_list").split(",").length, defaults.get("video_ads_rate_list").split(",").length);
        assertTrue(DateUtil.stringToDate(defaults.get("pass_review_date")).before(new Date()));
        int versionCode = Integer.parseInt(parse("src/main/AndroidManifest.xml").getDocumentElement().getAttribute("android:versionCode"));
        assertTrue(Integer.parseInt(defaults.get("is_update_app")) <= versionCode);
    }
}
