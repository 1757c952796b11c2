// Stand-in for Crashlytics (not served by the registries): a kit that reports nowhere.
package com.crashlytics.android;

public class Crashlytics {
}
