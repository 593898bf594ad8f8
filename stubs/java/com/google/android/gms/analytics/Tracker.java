// Stand-in for the analytics tracker: nothing is sent.
package com.google.android.gms.analytics;

public class Tracker {
}
