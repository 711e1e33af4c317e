/*
 * Gson fills and writes these public fields by name. FreeVipActivity compares vipEnd with
 * System.currentTimeMillis(); token and access go into server requests.
 */
package com.dradarix.nuobei.model;

/**
 * The logged-in user as the server sends it and as it is stored (JSON) under cur_user_key.
 * vipEnd is the membership end in milliseconds.
 */
public class UserModel {
    public String name;
    public String icon;
    public String token;
    public String access;
    public String inviteCode;
    public String otherCode;
    public long vipEnd;
    public int warnCount;
    public boolean isDeleted;

    public String getToken() {
        return token;
    }

    public String getAccess() {
        return access;
    }
}
