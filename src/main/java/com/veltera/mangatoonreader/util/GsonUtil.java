/*
 * Builds one Gson when the class loads and hands out that same instance from getGson. Each adapter
 * writes a list as one JSON array of its elements' raw values, and reads an array back by wrapping
 * each element in a new holder. Only fields declared exactly as these two RealmList types use the
 * adapters.
 */
package com.veltera.mangatoonreader.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.veltera.mangatoonreader.config.RealmLong;
import com.veltera.mangatoonreader.config.RealmString;

import io.realm.RealmList;

import java.io.IOException;

/**
 * Holds the Gson the app uses. The API sends number and string lists as plain JSON arrays, e.g.
 * "categories": [1, 5], which are read into (and written back from) RealmList of RealmLong and of
 * RealmString.
 */
public class GsonUtil {

    /**
     * nullSafe turns a JSON null into a null list and writes a null list as null, so read and
     * write never get null themselves.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(new TypeToken<RealmList<RealmLong>>() {
            }.getType(), new TypeAdapter<RealmList<RealmLong>>() {
                @Override
                public void write(JsonWriter out, RealmList<RealmLong> list) throws IOException {
                    out.beginArray();
                    for (RealmLong item : list) {
                        out.value(item.getVal());
                    }
                    out.endArray();
                }

                @Override
                public RealmList<RealmLong> read(JsonReader in) throws IOException {
                    RealmList<RealmLong> list = new RealmList<>();
                    // A value that isn't an array, such as an object, makes beginArray throw and
                    // fails the whole parse.
                    in.beginArray();
                    while (in.hasNext()) {
                        // [1, 5] becomes two RealmLong holding 1 and 5; an element that nextLong
                        // can't read as a long throws.
                        list.add(new RealmLong(in.nextLong()));
                    }
                    in.endArray();
                    return list;
                }
            }.nullSafe())
            .registerTypeAdapter(new TypeToken<RealmList<RealmString>>() {
            }.getType(), new TypeAdapter<RealmList<RealmString>>() {
                @Override
                public void write(JsonWriter out, RealmList<RealmString> list) throws IOException {
                    out.beginArray();
                    for (RealmString item : list) {
                        out.value(item.getValue());
                    }
                    out.endArray();
                }

                @Override
                public RealmList<RealmString> read(JsonReader in) throws IOException {
                    RealmList<RealmString> list = new RealmList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        // nextString also accepts numbers as their text, so ["a", 2] gives "a" and
                        // "2".
                        list.add(new RealmString(in.nextString()));
                    }
                    in.endArray();
                    return list;
                }
            }.nullSafe())
            .create();

    public static Gson getGson() {
        return GSON;
    }
}
