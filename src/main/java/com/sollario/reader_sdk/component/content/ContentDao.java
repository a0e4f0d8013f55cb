/*
 * Stores editions in SQLite keyed by id, in four tables. insertEdition writes one edition row, its
 * sections and its pages of a single page type in one transaction. insertArticles replaces an
 * edition's articles, and getEditionWithPages puts the stored rows back together into a
 * ReaderEdition. Pages of different types live side by side under one edition, while sections are
 * shared by every type. Articles are read back only for the "popup" type.
 */
package com.sollario.reader_sdk.component.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderSection;

import java.util.ArrayList;
import java.util.List;

/** Stores editions with their sections, pages (by page type) and articles. */
public class ContentDao extends SQLiteOpenHelper {
    public ContentDao(Context context) {
        // Database version 1. SQLiteOpenHelper calls onUpgrade when this number rises on an
        // existing install, so a schema change here has to bump it.
        super(context, "reader_content.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only editions has a primary key, so CONFLICT_REPLACE in insertEdition replaces the row
        // for an id. The other tables have no key, and they avoid duplicates only because their
        // rows are deleted before being inserted again.
        db.execSQL("CREATE TABLE editions (id TEXT PRIMARY KEY, guid TEXT, name TEXT, popup_list_url TEXT,"
                + " bookmarked INTEGER, downloaded INTEGER)");
        db.execSQL("CREATE TABLE sections (edition_id TEXT, name TEXT, start_page INTEGER)");
        db.execSQL("CREATE TABLE pages (edition_id TEXT, page_type TEXT, page_num INTEGER)");
        db.execSQL("CREATE TABLE articles (edition_id TEXT, page_num INTEGER, parent_page INTEGER, title TEXT, html TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored edition with its pages of pageType (and, for "popup", its articles), or null. */
    public ReaderEdition getEditionWithPages(String id, String pageType) {
        SQLiteDatabase db = getReadableDatabase();
        String[] byId = {id};
        ReaderEdition edition;
        // With no editions row for the id, null comes back and sections, pages and articles are
        // not read at all.
        try (Cursor c = db.rawQuery("SELECT guid, name, popup_list_url, bookmarked, downloaded FROM editions WHERE id = ?", byId)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // Sections and pages start as new empty lists, so an edition with no stored pages of
            // pageType comes back with an empty page list, not a null one.
            edition = new ReaderEdition(id, c.getString(0), c.getString(1), c.getString(2), new ArrayList<>(), new ArrayList<>());
            // ContentValues stores the booleans as 1 or 0, and any nonzero value reads back as
            // true.
            edition.setIsBookmarked(c.getInt(3) != 0);
            edition.setIsDownloaded(c.getInt(4) != 0);
        }
        // Sorting by start_page keeps sections in page order whatever order they were inserted in.
        try (Cursor c = db.rawQuery("SELECT name, start_page FROM sections WHERE edition_id = ? ORDER BY start_page", byId)) {
            while (c.moveToNext()) {
                edition.getSections().add(new ReaderSection(c.getString(0), c.getInt(1)));
            }
        }
        // Only pages of the requested type come back, in ascending page number, for example 1, 2,
        // 3 even if stored as 3, 1, 2.
        try (Cursor c = db.rawQuery("SELECT page_num FROM pages WHERE edition_id = ? AND page_type = ? ORDER BY page_num",
                new String[]{id, pageType})) {
            while (c.moveToNext()) {
                edition.getPages().add(new BaseReaderPage(c.getInt(0)));
            }
        }
        // For any other page type, setArticles is never called, so getArticles stays null.
        if ("popup".equals(pageType)) {
            List<ReaderPage> articles = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT page_num, parent_page, title, html FROM articles WHERE edition_id = ? ORDER BY page_num", byId)) {
                while (c.moveToNext()) {
                    articles.add(new ReaderPage(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3)));
                }
            }
            edition.setArticles(articles);
        }
        return edition;
    }

    /** Stores the edition, replacing its sections and its pages of pageType. */
    public void insertEdition(ReaderEdition edition, List<BaseReaderPage> pages, String pageType) {
        SQLiteDatabase db = getWritableDatabase();
        String[] byId = {edition.getId()};
        // If any insert throws, endTransaction runs without setTransactionSuccessful and rolls
        // back, so the previous edition row, sections and pages all remain.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("id", edition.getId());
            values.put("guid", edition.getEditionGuid());
            values.put("name", edition.getName());
            values.put("popup_list_url", edition.getPopupListUrl());
            values.put("bookmarked", edition.isBookmarked());
            values.put("downloaded", edition.isDownloaded());
            // The whole row is replaced, so bookmarked and downloaded take the edition object's
            // current values, not the stored ones.
            db.insertWithOnConflict("editions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // Sections have no page_type column, so storing any page type rewrites the edition's
            // sections for all types.
            db.delete("sections", "edition_id = ?", byId);
            for (ReaderSection section : edition.getSections()) {
                values = new ContentValues();
                values.put("edition_id", edition.getId());
                values.put("name", section.name);
                values.put("start_page", section.startPage);
                db.insertOrThrow("sections", null, values);
            }
            // Only this type's pages are cleared. Storing "popup" pages leaves the edition's
            // "normal" rows in place.
            db.delete("pages", "edition_id = ? AND page_type = ?", new String[]{edition.getId(), pageType});
            for (BaseReaderPage page : pages) {
                values = new ContentValues();
                values.put("edition_id", edition.getId());
                values.put("page_type", pageType);
                values.put("page_num", page.getPageNumber());
                db.insertOrThrow("pages", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the edition's articles. */
    public void insertArticles(String editionId, List<ReaderPage> articles) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Passing an empty list clears all of the edition's articles, and the transaction
            // makes the delete and the inserts take effect together.
            db.delete("articles", "edition_id = ?", new String[]{editionId});
            for (ReaderPage article : articles) {
                ContentValues values = new ContentValues();
                values.put("edition_id", editionId);
                values.put("page_num", article.getPageNumber());
                values.put("parent_page", article.getParentPage());
                values.put("title", article.getTitle());
                values.put("html", article.getHtml());
                db.insertOrThrow("articles", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
