/*
 * Reads Source rows from Realm and works out which source is current. Each query opens a Realm,
 * copies the matches out with copyFromRealm and closes the Realm, so callers get detached objects
 * that stay readable after close but whose changes are not written back.
 */
package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.Source;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class SourceModel extends BaseModel<Source> {

    public SourceModel(Context context) {
        super(Source.class, context);
    }

    public Source findOneByMsId(Integer msid) {
        Realm realm = getRealm();
        Source entity = realm.where(Source.class).equalTo("msid", msid).findFirst();
        // The copy must be taken before realm.close() below, since a managed object can no longer
        // be read once its Realm is closed.
        Source entityDetach = entity == null ? null : realm.copyFromRealm(entity);
        realm.close();
        return entityDetach;
    }

    public List<Source> findByName(String key) {
        Realm realm = getRealm();
        // Matches any name containing the key in any case, so "toon" finds "MangaToon"; no match
        // gives an empty list.
        RealmResults<Source> entities = realm.where(Source.class).contains("name", key, Case.INSENSITIVE).findAll();
        List<Source> entitiesDetach = realm.copyFromRealm(entities);
        realm.close();
        return entitiesDetach;
    }


    public Source getCurrentSource(boolean isDevelopment) {
        // With isDevelopment true the msid is parsed from the CONFIG_CURRENT_SOURCE config value,
        // otherwise 71 is used; a non-numeric config value throws NumberFormatException, and an
        // msid with no stored row yields a new unsaved Source carrying msid 71.
        Source source = findOneByMsId(Integer.parseInt(ValidatorUtil.validBoolean(isDevelopment) ? ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE").getValue() : "71"));
        if (source == null) {
            source = new Source();
            source.setMsid(71);
        }
        return source;
    }

}
