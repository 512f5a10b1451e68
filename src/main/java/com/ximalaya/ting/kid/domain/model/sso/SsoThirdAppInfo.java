/*
 * Plain holder for a third-party app's logo, name and description; each starts as an empty string,
 * and the setters store whatever they get, null included.
 */
package com.ximalaya.ting.kid.domain.model.sso;

public class SsoThirdAppInfo {

    private String logo = "";

    private String name = "";

    private String desc = "";

    public String getDesc() {
        return desc;
    }
    public String getLogo() {
        return logo;
    }
    public String getName() {
        return name;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public void setName(String name) {
        this.name = name;
    }
}
