/*
 * Keys of the application's analytics tracker cache; APP_TRACKER is the only one.
 */
package com.tallevel.voicechanger;

public enum TrackerName {
    APP_TRACKER
}
