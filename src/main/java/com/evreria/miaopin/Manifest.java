/*
 * Declares the name of the app's custom Getui service permission.
 */
package com.evreria.miaopin;

public final class Manifest {

    public static final class permission {
        public static final String miaopin = "getui.permission.GetuiService.com.evreria.miaopin";
    }
}
