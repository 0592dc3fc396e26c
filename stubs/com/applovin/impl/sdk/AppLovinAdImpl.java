// Stand-in for the AppLovin SDK's ad: it carries only a name to tell ads apart.
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdImpl implements AppLovinAd {
    private final String name;

    public AppLovinAdImpl(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
