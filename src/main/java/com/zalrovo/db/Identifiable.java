package com.zalrovo.db;

/**
 * Identifiable pojo.
 *
 * <pre>
 * public class User implements Identifiable{
 *     public long id;
 *     public String name;
 *
 *     public long getId() {
 *        return id;
 *     }
 *
 *     public User(long id, String name) {
 *         this.id = id;
 *         this.name = name;
 *     }
 * }
 * </pre>
 */
public interface Identifiable {

    /**
     * Database row ID; a new StoredCookie returns -1 until it is added.
     */
    long getId();

}
