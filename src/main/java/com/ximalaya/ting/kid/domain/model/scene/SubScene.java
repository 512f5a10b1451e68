package com.ximalaya.ting.kid.domain.model.scene;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

/**
 * 二级场景. Equality and hash use the id only, so a SubScene built from an id alone finds the
 * same map entry as the full one.
 */
public class SubScene extends Name implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String icon;

    public SubScene(long id, String name, String icon) {
        super(id, name);
        this.icon = icon;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SubScene && id == ((SubScene) obj).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "SubScene{" +
                "icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }
}
