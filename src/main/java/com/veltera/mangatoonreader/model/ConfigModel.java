package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.util.ModelUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class used for manipulate type entity {@link Config} of items in Realm database.
 * It store all app config.
 */
public class ConfigModel extends BaseModel<Config> {

    /**
     * Instantiates a new Config model.
     *
     * @param context the context
     */
    public ConfigModel(Context context) {
        super(Config.class, context);
    }

    /**
     * Find config entity by key.
     *
     * @param key the key
     * @return the config
     */
    public Config findOne(String key) {
        Realm realm = getRealm();

        // Configs are found by "key", not by "id"; an unknown key gives null.
        final Config entity = realm.where(Config.class).equalTo("key", key).findFirst();
        final Config result = (entity == null) ? null : realm.copyFromRealm(entity);

        realm.close();

        return result;
    }

    /**
     * Delete config entity.
     *
     * @param key the key
     */
    public void deleteConfig(String key) {
        // Get realm instance
        Realm realm = this.getRealm();

        // Start transaction
        realm.beginTransaction();

        // Find and delete the items with the given key in database
        RealmResults<Config> deleteEntities = realm.where(Config.class)
                .equalTo("key", key)
                .findAll();
        if (deleteEntities != null && deleteEntities.size() > 0) {
            deleteEntities.deleteAllFromRealm();
        }

        // Commit transaction and close realm.
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Get default data from entity type Config have key value is {@code CONFIG_DEFAULT_DATA}. This
     * data mean the manga ids which we need show to user.
     *
     * @return the default data array of Long mean list of manga id
     */
    public Long[] getDefaultData() {
        // Reads through the shared ConfigModel from ModelUtil. A missing CONFIG_DEFAULT_DATA entry
        // throws NullPointerException. Each comma-separated item is trimmed and parsed, e.g. "12,
        // 7,30" gives [12, 7, 30]; any non-numeric item, an empty value included, throws
        // NumberFormatException.
        Config config = ModelUtil.getConfigModel().findOne("CONFIG_DEFAULT_DATA");
        String values[] = config.getValue().split(",");
        Long mangaIds[] = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            mangaIds[i] = Long.parseLong(values[i].trim());
        }
        return mangaIds;
    }

    /**
     * Get boolean config.
     *
     * @param key the key config
     * @return the boolean value, false if not found
     */
    public Boolean getBooleanConfig(String key) {
        Config config = findOne(key);
        // A missing key reads as false; Boolean.valueOf gives true only for "true" in any letter
        // case, so any other stored text is false as well.
        String valueStr = config == null ? "false" : config.getValue();
        return Boolean.valueOf(valueStr);
    }

    /**
     * Get long config.
     *
     * @param key the key config
     * @return the long value, -1 if not found
     */
    public Long getLongConfig(String key) {
        Config config = findOne(key);
        // A missing key gives -1; a stored value that is not a whole number throws
        // NumberFormatException.
        String valueStr = config == null ? "-1" : config.getValue();
        return Long.parseLong(valueStr);
    }

    /**
     * Get int config.
     *
     * @param key the key config
     * @return the integer value, -1 if not found
     */
    public Integer getIntegerConfig(String key) {
        Config config = findOne(key);
        // A missing key gives -1; a stored value that is not a whole number within int range
        // throws NumberFormatException.
        String valueStr = config == null ? "-1" : config.getValue();
        return Integer.parseInt(valueStr);
    }

    /**
     * Get String config.
     *
     * @param key the key config
     * @return String value
     */
    public String getStringConfig(String key) {
        Config config = findOne(key);
        // A missing key gives an empty string, the same result as a stored empty value.
        return config == null ? "" : config.getValue();
    }

    /**
     * Get list integer config.
     *
     * @param key the key config
     * @return the list value
     */
    public List<Integer> getListIntConfig(String key) {
        Config config = findOne(key);
        List<Integer> datas = new ArrayList<>();
        if (config != null) {
            // Items that do not parse are dropped, e.g. "3, x,5" gives [3, 5]; a missing key gives
            // an empty list.
            for (String data : config.getValue().split(",")) {
                try {
                    datas.add(Integer.parseInt(data.trim()));
                } catch (NumberFormatException e) {
                    // Continue add next values
                }
            }
        }
        return datas;
    }

    /**
     * Get List String config.
     *
     * @param key the key config
     * @return the list value
     */
    public List<String> getListStringConfig(String key) {
        Config config = findOne(key);
        List<String> datas = new ArrayList<>();
        if (config != null) {
            // Items are trimmed but kept even when empty, e.g. "a, ,b" gives ["a", "", "b"], and
            // an empty stored value gives [""].
            for (String data : config.getValue().split(",")) {
                datas.add(data.trim());
            }
        }
        return datas;
    }
}
