/*
 * Holds compile-time switches; DEBUG is true only when DEVELOP is true.
 */
package com.evreria.miaopin.util;

public interface SystemUtils {
    public final static boolean DEVELOP = false;
    public final static boolean DEBUG = DEVELOP && true;
}
