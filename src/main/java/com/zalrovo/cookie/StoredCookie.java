/*
 * Copies a java.net.HttpCookie into a flat record with an id for storage, and rebuilds an
 * HttpCookie from it. The copy constructor turns the cookie's relative max-age in seconds into an
 * absolute expiry in epoch milliseconds, using -1 for no expiry. It also trims one trailing slash
 * from the path. toHttpCookie reverses the expiry step against the current clock, so a rebuilt
 * cookie's max-age shrinks as time passes, and isExpired compares the same absolute value with the
 * clock.
 */
package com.zalrovo.cookie;

import android.text.TextUtils;

import com.zalrovo.db.Identifiable;
import com.zalrovo.util.TimeUtils;

import java.net.HttpCookie;
import java.net.URI;

class StoredCookie implements Identifiable {

    /**
     * Starts at -1 so an object that has not been stored yet can be told apart from one that has
     * been given a database id.
     */
    private long cookieId = -1;
    private String uri;
    private String name;
    private String value;
    private String comment;
    private String commentUrl;
    private boolean discard;
    private String domain;
    /**
     * Absolute epoch milliseconds, or -1 for none; for example a max-age of 3600 read at clock T
     * becomes T + 3,600,000.
     */
    private long expiryTime;
    private String path;
    private String portList;
    private boolean secure;
    /**
     * Only the no-arg constructor keeps this 1; the copy constructor overwrites it with the
     * cookie's own version.
     */
    private int version = 1;

    /**
     * Leaves every field at its default, so the caller fills them through the setters.
     */
    public StoredCookie() {}

    /**
     * 从HttpCookie复制到StoredCookie。
     */
    public StoredCookie(URI uri, HttpCookie cookie) {
        // A null URI is stored as null rather than converted.
        this.uri = uri == null ? null : uri.toString();
        this.name = cookie.getName();
        this.value = cookie.getValue();
        this.comment = cookie.getComment();
        this.commentUrl = cookie.getCommentURL();
        this.discard = cookie.getDiscard();
        this.domain = cookie.getDomain();

        // 过期时间，就当前时间计算。
        final long maxAge = cookie.getMaxAge();
        // Zero and every negative max-age end up as -1, so isExpired treats such cookies as never
        // expiring.
        if (maxAge == -1 || maxAge <= 0) {
            // 默认是-1；不大于0时不记录过期时间。
            expiryTime = -1L;
        } else {
            // 把maxAge转为毫秒，然后与当前时间相加获得过期时间。
            expiryTime = System.currentTimeMillis() + (maxAge * 1000L);
            // 有可能溢出，直接取最大日期。
            if (expiryTime < 0) expiryTime = TimeUtils.getMaxTime();
        }

        this.path = cookie.getPath();
        // Removes exactly one trailing slash but keeps the root: "/a/b/" becomes "/a/b", "/" stays
        // "/", and "/a//" becomes "/a/".
        if (!TextUtils.isEmpty(path) && path.length() > 1 && path.endsWith("/")) {
            this.path = path.substring(0, path.length() - 1);
        }
        this.portList = cookie.getPortlist();
        this.secure = cookie.getSecure();
        // Replaces the default of 1 set on the field.
        this.version = cookie.getVersion();
    }

    /**
     * The stored CookieId, which used to identify StoredCookie in database. The new StoredCookie
     * object always has a -1 ID before adding into database.
     *
     * @return id ID.
     */
    @Override
    public long getId() {
        return cookieId;
    }

    public void setId(long id) {
        this.cookieId = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public boolean isDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPortList() {
        return portList;
    }

    public void setPortList(String portList) {
        this.portList = portList;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Check if the cookie has expired.
     *
     * @return true expired; otherwise not expired.
     */
    public boolean isExpired() {
        // -1 表示没有过期时间。
        return expiryTime != -1 && expiryTime < System.currentTimeMillis();
    }

    /**
     * Create an HttpCookie instance.
     *
     * @return instance of the {@link HttpCookie}.
     */
    public HttpCookie toHttpCookie() {
        HttpCookie httpCookie = new HttpCookie(name, value);
        httpCookie.setComment(comment);
        httpCookie.setCommentURL(commentUrl);
        httpCookie.setDiscard(discard);
        httpCookie.setDomain(domain);
        // The no-expiry marker maps back to a max-age of -1 instead of being measured against the
        // clock.
        if (expiryTime == -1) {
            httpCookie.setMaxAge(-1L);
        } else {
            // Remaining time in whole seconds, truncated: 2,500 ms left gives 2, and an expiry
            // 5,000 ms in the past gives -5.
            long maxAge = (expiryTime - System.currentTimeMillis()) / 1000L;
            httpCookie.setMaxAge(maxAge);
        }
        // Hands back the trimmed path, so a cookie stored with "/a/b/" comes back with "/a/b".
        httpCookie.setPath(path);
        httpCookie.setPortlist(portList);
        httpCookie.setSecure(secure);
        httpCookie.setVersion(version);
        return httpCookie;
    }

}
