/*
 * Holds one compile-time switch, DEBUG, which is set to false.
 */
package com.valvalio.android.sjb4g;

public final class AppConfig {

    public static final boolean DEBUG = false;

}
