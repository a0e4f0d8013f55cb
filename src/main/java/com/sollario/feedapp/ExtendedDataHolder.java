package com.sollario.feedapp;

import java.util.HashMap;
import java.util.Map;

/** Holds extras too large for an Intent, such as the article data, until the screen reads them. */
public class ExtendedDataHolder {
    private static final ExtendedDataHolder INSTANCE = new ExtendedDataHolder();

    private final Map<String, Object> extras = new HashMap<>();

    public static ExtendedDataHolder getInstance() {
        return INSTANCE;
    }

    public void putExtra(String name, Object value) {
        extras.put(name, value);
    }

    public boolean hasExtra(String name) {
        return extras.containsKey(name);
    }

    public Object getExtra(String name) {
        return extras.get(name);
    }
}
