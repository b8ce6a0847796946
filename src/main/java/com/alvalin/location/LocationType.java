/*
 * Names the two location providers, each with the lowercase tag that getName returns, such as
 * "baidu".
 */
package com.alvalin.location;

/**
 * Provider a WorkLocation came from.
 */
public enum LocationType {
    BAIDU("baidu"),
    GOOGLE("google");

    private final String name;

    LocationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
