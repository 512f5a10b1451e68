/*
 * Plain holder for a scope and its description; both fields start null until set, and the setters
 * store whatever they get.
 */
package com.ximalaya.ting.kid.domain.model.sso;

public class SsoScopeInfo {

    private String scope;

    private String scope_desc;

    public String getScope() {
        return scope;
    }
    public String getScopeDesc() {
        return scope_desc;
    }
    public void setScope(String scope) {
        this.scope = scope;
    }
    public void setScopeDesc(String scopeDesc) {
        scope_desc = scopeDesc;
    }
}
