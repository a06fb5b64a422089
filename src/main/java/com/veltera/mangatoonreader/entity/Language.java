package com.veltera.mangatoonreader.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A language of assets/languages.json. sources is not in the file: the source screen fills it.
 */
public class Language {
    private String code;
    private String name;
    private List<Source> sources;

    public Language() {
        this.sources = new ArrayList<>();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<Source> getSources() {
        return sources;
    }
}
