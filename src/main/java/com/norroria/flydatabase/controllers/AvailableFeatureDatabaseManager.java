/*
 * Keeps one feature JSON string in the available-features table under the fixed id "0" and reads
 * it back. Each write replaces the earlier value, a read returns an empty string when no row
 * exists, and deleteAll empties the table.
 */
package com.norroria.flydatabase.controllers;

import androidx.annotation.Keep;

import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.dao.AvailableFeaturesDao;
import com.norroria.flydatabase.model.AvailableFeatures;

import java.util.List;

@Keep
public final class AvailableFeatureDatabaseManager {
    public void insertOrUpdateAvailableFeatureList(String featureJson) {
        // insertOrReplace on the fixed key "0" overwrites the single row instead of adding a
        // second one.
        FlyDatabase.getDaoSession().getAvailableFeaturesDao().insertOrReplace(new AvailableFeatures("0", featureJson));
    }
    public String getAvailableFeature() {
        String availableFeatureList = "";
        List<AvailableFeatures> availableFeature = FlyDatabase.getDaoSession()
                .queryBuilder(AvailableFeatures.class)
                .where(AvailableFeaturesDao.Properties.Id.eq("0"))
                .list();
        if (availableFeature != null && !availableFeature.isEmpty()) {
            // Only the row with id "0" is queried, so the first element is the stored JSON.
            availableFeatureList = availableFeature.get(0).getFeatureData();
        }
        return availableFeatureList;
    }
    public void deleteAll() {
        FlyDatabase.getDaoSession().getAvailableFeaturesDao().deleteAll();
    }
}
