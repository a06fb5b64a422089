/*
 * Scrapes image addresses from HTML pages with Jsoup, blocking on the network, so it must run off
 * the main thread. Both methods catch every exception: getImage then returns null, and getListImg
 * returns whatever it had collected.
 */
package com.veltera.mangatoonreader.util;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseUtil {

    public static String getImage(String url) {
        String imgUrl = null;
        try {
            String urlProtocol;
            if (!url.contains("http")) {
                urlProtocol = "http:" + url;
            } else {
                urlProtocol = url;
            }
            // Timeout 0 means Jsoup waits without limit.
            Document doc = Jsoup.connect(urlProtocol).timeout(0).get();
            // Takes the second matching img; fewer than two matches throws and gives null.
            imgUrl = doc.select("#viewer>a>img").get(1).attr("src");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imgUrl;
    }

    public static List<String> getListImg(String url) {
        List<String> result = new ArrayList<>();
        try {
            Document doc = Jsoup.connect(url).timeout(0).get();
            Element element = doc.selectFirst(".wid60");
            Elements elements = element.select("option");
            for (Element elementUrl : elements) {
                result.add(elementUrl.attr("value"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
