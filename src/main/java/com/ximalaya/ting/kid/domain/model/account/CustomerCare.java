/*
 * Immutable holder of a single group string, set once at construction.
 */
package com.ximalaya.ting.kid.domain.model.account;

import java.io.Serializable;

public class CustomerCare implements Serializable {
    public final String group;

    public CustomerCare(String group) {
        this.group = group;
    }
}
