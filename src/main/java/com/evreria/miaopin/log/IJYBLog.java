/*
 * Defines a logging API with verbose, debug, info, warn and error levels, each with an optional
 * Throwable, plus destory to release the logger.
 */
package com.evreria.miaopin.log;

/**
 * 日志接口：JYBConsoleLog 实现它，JYBLogFactory 按名称返回它。
 */
public interface IJYBLog {
    void v(String msg);

    void v(String msg, Throwable t);

    void d(String msg);

    void d(String msg, Throwable t);

    void i(String msg);

    void i(String msg, Throwable t);

    void w(String msg);

    void w(String msg, Throwable t);

    void e(String msg);

    void e(String msg, Throwable t);

    void destory();
}
