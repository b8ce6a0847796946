/*
 * Plain bean that holds a token string and a long expire value, read and written only through
 * getters and setters.
 */
package com.alvalin.common.network.bean;

public class BaasToken {
    private String token;
    private long expire;

    public String getToken() {
        return token;
    }

    public long getExpire() {
        return expire;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
