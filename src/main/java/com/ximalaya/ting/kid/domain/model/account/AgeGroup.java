/*
 * Named age bracket with a display label and an optional second identifier, newId. Equality
 * compares only the id inherited from Name, and the string form is the display label.
 */
package com.ximalaya.ting.kid.domain.model.account;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

public class AgeGroup extends Name implements Serializable {
    /**
     * These newId codes do not follow age order: 9–12 is 4 while 6–9 is 5.
     */
    public static final int NEW_ID_0_2 = 1;
    public static final int NEW_ID_2_4 = 2;
    public static final int NEW_ID_4_6 = 3;
    public static final int NEW_ID_6_9 = 5;
    public static final int NEW_ID_9_12 = 4;
    private static final long serialVersionUID = -8540455157685088368L;
    private String displayName;
    /**
     * Stays -1 when a constructor gets a null newId or does not take one.
     */
    public Long newId = -1L;

    public AgeGroup(long id, Long newId, String name) {
        super(id, name);
        if (newId != null) {
            this.newId = newId;
        }
    }

    public AgeGroup(long id, Long newId, String name, String displayName) {
        super(id, name);
        this.displayName = displayName;
        if (newId != null) {
            this.newId = newId;
        }
    }

    /**
     * This constructor never sets newId, so it stays -1.
     */
    public AgeGroup(long id, String name, String displayName) {
        super(id, name);
        this.displayName = displayName;
    }

    public boolean equals(Object obj) {
        // newId, name and displayName are ignored, so two groups with the same id are equal even
        // if their labels differ.
        return obj != null && (obj instanceof AgeGroup) && this.id == ((AgeGroup) obj).id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String toString() {
        // May return null when no display name was given.
        return this.displayName;
    }
}
