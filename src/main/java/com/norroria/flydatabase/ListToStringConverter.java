/*
 * Converts a list of strings to one column value and back for greenDAO, joining elements with a
 * fixed delimiter and splitting on it again.
 */
package com.norroria.flydatabase;

import androidx.annotation.Keep;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class ListToStringConverter implements PropertyConverter<List<String>, String> {
    /**
     * Serves as both the split pattern and the separator. It contains no regex metacharacters, so
     * split matches it literally.
     */
    private static String splitRegex = "#!&";
    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null || databaseValue.isEmpty()) {
            return new ArrayList<>();
        } else {
            // Because a separator follows every element, split's dropped trailing empty piece
            // turns "a#!&b#!&" back into [a, b]. Arrays.asList returns a fixed-size list, unlike
            // the growable ArrayList returned for null.
            return Arrays.asList(databaseValue.split(splitRegex));
        }
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        if (entityProperty == null) {
            // A null list is stored as null, and on reading it comes back as an empty list rather
            // than null.
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (String link : entityProperty) {
                sb.append(link);
                sb.append(splitRegex);
            }
            return sb.toString();
        }
    }
}
