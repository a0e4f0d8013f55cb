/*
 * Parses an edition feed's JSON into a ReaderEdition. The id and cache flag come from the Feed,
 * and the popup-list address is resolved against the feed's address. A missing "guid", a bad
 * section or a non-integer page throws, failing the whole parse. A missing "name" gives an empty
 * string and missing "sections" gives an empty list. The caller sets the Feed's id before parse
 * runs.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.parser.IParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an edition feed: {"guid", "name", "popupListUrl" (relative to the feed's address),
 * "sections": [{"name", "startPage"}], "pages": [page numbers]}. An edition without "pages" has
 * null pages.
 */
public class ReaderEditionParser implements IParser<ReaderEdition> {
    private final Feed mFeed;

    public ReaderEditionParser(Feed feed) {
        mFeed = feed;
    }

    @Override
    public ReaderEdition parse(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        List<ReaderSection> sections = new ArrayList<>();
        JSONArray sectionsJson = json.optJSONArray("sections");
        // The null check in the loop condition turns absent "sections" into an empty list. A
        // section without "name" or "startPage" throws.
        for (int i = 0; sectionsJson != null && i < sectionsJson.length(); i++) {
            JSONObject section = sectionsJson.getJSONObject(i);
            sections.add(new ReaderSection(section.getString("name"), section.getInt("startPage")));
        }
        List<BaseReaderPage> pages = null;
        JSONArray pagesJson = json.optJSONArray("pages");
        // Pages stay null rather than empty when the key is absent, which callers can tell apart
        // from a feed listing no pages.
        if (pagesJson != null) {
            pages = new ArrayList<>();
            for (int i = 0; i < pagesJson.length(); i++) {
                pages.add(new BaseReaderPage(pagesJson.getInt(i)));
            }
        }
        String popupListUrl = json.optString("popupListUrl", null);
        if (popupListUrl != null) {
            // A relative value such as popup/list.json is resolved against the directory of the
            // feed's address, and an absolute address is kept as it is. A feed address that is not
            // a valid URL throws here.
            popupListUrl = new URL(new URL(mFeed.getUrl()), popupListUrl).toString();
        }
        ReaderEdition edition = new ReaderEdition(mFeed.getId(), json.getString("guid"),
                json.optString("name"), popupListUrl, sections, pages);
        // Carries over whether the feed text came from the cache, so an edition parsed from a
        // cached download reports isFromCache().
        edition.setIsFromCache(mFeed.isFromCache());
        return edition;
    }
}
