/*
 * Process-wide record of viewed print pages. Each page is stored as "edition guid:page number" in
 * a set, so repeats collapse and getMapLength counts distinct pages.
 */
package com.sollario.feedapp.metering;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/** The print pages viewed so far, by edition. */
public class MeteringSingleton {
    private static final MeteringSingleton INSTANCE = new MeteringSingleton();

    private final Set<String> mPagesViewed = new HashSet<>();

    public static MeteringSingleton getInstance() {
        return INSTANCE;
    }

    /** Adds {"editionguid", "pagesViewed": [page numbers]}. */
    public void addPagesViewed(JSONObject pages) {
        JSONArray viewed = pages.optJSONArray("pagesViewed");
        for (int i = 0; viewed != null && i < viewed.length(); i++) {
            // Example: {"editionguid":"e1","pagesViewed":[2,2,5]} adds "e1:2" and "e1:5", so the
            // length grows by 2.
            mPagesViewed.add(pages.optString("editionguid") + ":" + viewed.optInt(i));
        }
    }

    public int getMapLength() {
        return mPagesViewed.size();
    }
}
