/*
 * Mutable child profile with setters that chain. Identity rests on id alone: equals and hashCode
 * both use only it. clone builds a new Child field by field.
 */
package com.ximalaya.ting.kid.domain.model.account;

import java.io.Serializable;

public class Child implements Serializable {
    private AgeGroup ageGroup;
    private String avatar;
    /**
     * Kept as the raw string supplied, with no parsing or format check.
     */
    private String birthday;
    private long id;
    private String name;
    private Sex sex;

    /**
     * A Child whose sex was never set holds null, not Unknown.
     */
    public enum Sex {
        Unknown,
        Male,
        Female
    }

    public boolean equals(Object obj) {
        return obj != null && (obj instanceof Child) && this.id == ((Child) obj).id;
    }

    public int hashCode() {
        // Folds the 64-bit id into 32 bits; for example id 4294967301 (2^32 + 5) gives 4294967301
        // ^ 1 = 4294967300, whose low 32 bits are 4.
        return (int) (this.id ^ (this.id >>> 32));
    }

    public AgeGroup getAgeGroup() {
        return this.ageGroup;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Sex getSex() {
        return this.sex;
    }

    public Child setAgeGroup(AgeGroup ageGroup) {
        this.ageGroup = ageGroup;
        return this;
    }

    public Child setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public Child setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public Child setId(long id) {
        this.id = id;
        return this;
    }

    public Child setName(String name) {
        this.name = name;
        return this;
    }

    public Child setSex(Sex sex) {
        this.sex = sex;
        return this;
    }

    public String toString() {
        return "Child{ageGroup=" + this.ageGroup + ", id=" + this.id + ", name='" + this.name + '\'' + ", avatar='" + this.avatar + '\'' + ", sex=" + this.sex + ", birthday='" + this.birthday + '\'' + '}';
    }

    /**
     * Shallow copy: ageGroup is shared by reference, not duplicated. It builds through new and the
     * setters rather than Object.clone.
     */
    public Child clone() {
        Child child = new Child();
        child.setName(this.name).setSex(this.sex).setAgeGroup(this.ageGroup).setBirthday(this.birthday).setAvatar(this.avatar).setId(this.id);
        return child;
    }
}
