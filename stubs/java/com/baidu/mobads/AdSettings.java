// Stand-in for the ad network's settings class: there is no ad server here, so nothing is sent.
package com.baidu.mobads;

public class AdSettings {
    public static void setKey(String[] keys) {
    }
}
