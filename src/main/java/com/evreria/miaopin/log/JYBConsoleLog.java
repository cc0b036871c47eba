/*
 * Writes log lines to Android logcat under the tag it was built with, putting the logger's name in
 * square brackets before each message. Every method checks the shared JYBLogFactory.loggable
 * switch on each call, so switching it also affects loggers that already exist.
 */
package com.evreria.miaopin.log;

import android.util.Log;

final class JYBConsoleLog implements IJYBLog {
    /**
     * Logcat tag. The factory passes either its own default tag or one given by the caller.
     */
    private String tag;
    private String name;
    
    public JYBConsoleLog(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }
    
    /**
     * No space follows the bracket. For example, name "Net" and msg "start" give "[Net]start".
     */
    public void v(String msg) {
        if(JYBLogFactory.loggable)
            Log.v(tag,"[" + name + "]" + msg);
    }

    public void v(String msg, Throwable t) {
        if(JYBLogFactory.loggable)
            Log.v(tag,"[" + name + "]" + msg,t);
    }

    public void d(String msg) {
        if(JYBLogFactory.loggable)
            Log.d(tag,"[" + name + "]" + msg);
    }

    public void d(String msg, Throwable t) {
        if(JYBLogFactory.loggable)
            Log.d(tag,"[" + name + "]" + msg,t);
    }

    public void i(String msg) {
        if(JYBLogFactory.loggable)
            Log.i(tag,"[" + name + "]" + msg);
    }

    public void i(String msg, Throwable t) {
        if(JYBLogFactory.loggable)
            Log.i(tag,"[" + name + "]" + msg,t);
    }

    public void w(String msg) {
        if(JYBLogFactory.loggable)
            Log.w(tag,"[" + name + "]" + msg);
    }

    public void w(String msg, Throwable t) {
        if(JYBLogFactory.loggable)
            Log.w(tag,"[" + name + "]" + msg,t);
    }

    public void e(String msg) {
        if(JYBLogFactory.loggable)
            Log.e(tag,"[" + name + "]" + msg);
    }

    public void e(String msg, Throwable t) {
        if(JYBLogFactory.loggable)
            Log.e(tag,"[" + name + "]" + msg,t);
    }

    /**
     * Empty body, so the factory's destory loop has nothing to release for console loggers.
     */
    public void destory() {
    }

}
