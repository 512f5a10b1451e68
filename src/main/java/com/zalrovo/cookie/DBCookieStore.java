/*
 * Implements java.net.CookieStore on a SQLite table opened through CookieDBHelper. add replaces
 * any cookie with the same name, domain and path, and does not store expired ones. Every read goes
 * through queryAll, which also purges expired rows. All public operations are synchronized on the
 * store, so database work from concurrent requests runs one at a time. NetworkExecutor wraps this
 * store in a CookieManager for each request.
 */
package com.zalrovo.cookie;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrovo.db.DatabaseHelper;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Cookie store kept in a database, one StoredCookie row per cookie. While disabled it keeps
 * nothing and returns no cookies.
 */
public class DBCookieStore implements CookieStore {
    /**
     * The table name is shared by the CREATE statement in the helper and by every query here.
     */
    private static final String TABLE = "cookie_table";

    private final CookieDBHelper helper;
    /**
     * Each public operation checks this flag first. While it is false, add and the removes do
     * nothing and the getters return empty lists.
     */
    private boolean enable = true;

    public DBCookieStore(Context context) {
        this.helper = new CookieDBHelper(context.getApplicationContext());
    }

    public DBCookieStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (!enable || cookie == null) return;
        StoredCookie stored = new StoredCookie(uri, cookie);
        SQLiteDatabase db = helper.getWritableDatabase();
        // A cookie with the same name, domain and path replaces the old one.
        db.delete(TABLE, "name=? AND domain IS ? AND path IS ?",
                new String[]{stored.getName(), stored.getDomain(), stored.getPath()});
        // The old row is already deleted, so an expired cookie, such as one with Max-Age 0, works
        // as a deletion and is not stored.
        if (stored.isExpired()) return;
        // Booleans are stored as 0 or 1 integers; queryAll turns them back with == 1.
        ContentValues values = new ContentValues();
        values.put("uri", stored.getUri());
        values.put("name", stored.getName());
        values.put("value", stored.getValue());
        values.put("comment", stored.getComment());
        values.put("comment_url", stored.getCommentUrl());
        values.put("discard", stored.isDiscard() ? 1 : 0);
        values.put("domain", stored.getDomain());
        values.put("expiry", stored.getExpiryTime());
        values.put("path", stored.getPath());
        values.put("port_list", stored.getPortList());
        values.put("secure", stored.isSecure() ? 1 : 0);
        values.put("version", stored.getVersion());
        stored.setId(db.insert(TABLE, null, values));
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = new ArrayList<>();
        if (!enable) return cookies;
        // A URI without a host, such as a relative one, gives null here. domainMatches then
        // returns false, and the fallback branch checks for null as well.
        String host = uri.getHost();
        for (StoredCookie stored : queryAll()) {
            String domain = stored.getDomain();
            // A cookie with a domain is matched by HttpCookie.domainMatches, so domain ".x.org"
            // matches host "a.x.org". A cookie without a domain matches only the host of the URI
            // it was stored for, compared case-insensitively. Path, port and the secure flag are
            // not checked.
            boolean match = domain != null ? HttpCookie.domainMatches(domain, host)
                    : stored.getUri() != null && host != null && host.equalsIgnoreCase(URI.create(stored.getUri()).getHost());
            if (match) cookies.add(stored.toHttpCookie());
        }
        return cookies;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        // Returns every unexpired cookie, whatever its host.
        List<HttpCookie> cookies = new ArrayList<>();
        if (!enable) return cookies;
        for (StoredCookie stored : queryAll()) {
            cookies.add(stored.toHttpCookie());
        }
        return cookies;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<>();
        if (!enable) return uris;
        for (StoredCookie stored : queryAll()) {
            // Duplicates are found with URI.equals, so many cookies from one URI give that URI
            // once.
            if (stored.getUri() != null && !uris.contains(URI.create(stored.getUri()))) {
                uris.add(URI.create(stored.getUri()));
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (!enable || cookie == null) return false;
        // The uri argument is ignored. Rows whose name, domain and path equal the cookie's are
        // deleted, and true means at least one row went.
        return helper.getWritableDatabase().delete(TABLE, "name=? AND domain IS ? AND path IS ?",
                new String[]{cookie.getName(), cookie.getDomain(), cookie.getPath()}) > 0;
    }

    @Override
    public synchronized boolean removeAll() {
        if (!enable) return false;
        // Deletes every row; returns false when the table was already empty.
        return helper.getWritableDatabase().delete(TABLE, null, null) > 0;
    }

    /**
     * All rows; expired ones are deleted on the way.
     */
    private List<StoredCookie> queryAll() {
        List<StoredCookie> list = new ArrayList<>();
        // A writable database is needed because expired rows are deleted during the read.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                StoredCookie stored = new StoredCookie();
                // Columns are found by name for each row, so the column order in the CREATE
                // statement does not matter.
                stored.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                stored.setUri(cursor.getString(cursor.getColumnIndex("uri")));
                stored.setName(cursor.getString(cursor.getColumnIndex("name")));
                stored.setValue(cursor.getString(cursor.getColumnIndex("value")));
                stored.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                stored.setCommentUrl(cursor.getString(cursor.getColumnIndex("comment_url")));
                stored.setDiscard(cursor.getInt(cursor.getColumnIndex("discard")) == 1);
                stored.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
                stored.setExpiryTime(cursor.getLong(cursor.getColumnIndex("expiry")));
                stored.setPath(cursor.getString(cursor.getColumnIndex("path")));
                stored.setPortList(cursor.getString(cursor.getColumnIndex("port_list")));
                stored.setSecure(cursor.getInt(cursor.getColumnIndex("secure")) == 1);
                stored.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                if (stored.isExpired()) {
                    db.delete(TABLE, "_id=?", new String[]{String.valueOf(stored.getId())});
                } else {
                    list.add(stored);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class CookieDBHelper extends DatabaseHelper {
        CookieDBHelper(Context context) {
            super(context, "_nohttp_cookies_db.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the autoincrement key that queryAll uses to delete single expired rows;
            // discard and secure hold 0 or 1, and expiry holds a long.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, name TEXT,"
                    + " value TEXT, comment TEXT, comment_url TEXT, discard INTEGER, domain TEXT, expiry INTEGER,"
                    + " path TEXT, port_list TEXT, secure INTEGER, version INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising the database version discards every stored cookie, because the table is
            // recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
