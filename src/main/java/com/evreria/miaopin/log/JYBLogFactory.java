/*
 * Hands out loggers cached by name and builds missing ones through getExecuteLogger for the
 * current log type. The cache is a static HashMap, and every method that touches it is
 * synchronized on the class. setLogType and destory both empty the cache, so the next getLogger
 * call builds a fresh logger.
 */
package com.evreria.miaopin.log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JYBLogFactory {
    
    public static final String TAG = "miaopin";
    
    public static final int LOGTYPE_CONSOLE = 0;
    public static final int LOGTYPE_FILE = 1;
    private static Map<String,IJYBLog> loggerMap = null;
    private static int logtype = LOGTYPE_CONSOLE;
    
    //日志开关
    public static boolean loggable = false;
    
    private JYBLogFactory(){
        
    }
    
    static {
        loggerMap = new HashMap<String, IJYBLog>();
    }
    
    
    /**
     * 
     *  description ：获取日志类型
     *
     * @return
     */
    public static int getLogType(){
        return logtype;        
    }
    
    /**
     * 
     *  description ：设置日志类型
     *
     * @param type
     */
    public static synchronized void setLogType(int type){
        logtype = type;
        // Clearing the cache makes later getLogger calls build loggers for the new type instead of
        // returning old ones.
        loggerMap.clear();
    }
    /**
     * 
     *  description ：获取Log实例
     *
     * @param name name
     * @return Log
     */
    public static synchronized IJYBLog getLogger(String name)
    {
        IJYBLog slogger = loggerMap.get(name);
        if (slogger == null) {
        	slogger = getExecuteLogger(logtype,TAG,name);
            loggerMap.put(name, slogger);
        }
        return slogger;
    }
    
    /**
     * The cache key is the name only. For example, getLogger("A") followed by getLogger("x", "A")
     * returns the first logger, which still uses the tag "miaopin".
     */
    public static synchronized IJYBLog getLogger(String tag, String name)
    {
        IJYBLog slogger = loggerMap.get(name);
        if (slogger == null) {
        	slogger = getExecuteLogger(logtype,tag,name);
            loggerMap.put(name, slogger);
        }
        return slogger;
    }
    
    /**
     * 
     *  description ：销毁Logger实例
     */
    public static synchronized void destory(){
        Collection<IJYBLog> loggers = loggerMap.values();
        Iterator<IJYBLog> iterator = loggers.iterator();
        while(iterator.hasNext()){
        	IJYBLog iLogger = iterator.next();
        	// Each cached logger gets destory before the map is cleared.
        	iLogger.destory();
        }
        loggerMap.clear();
    }
    
    private static IJYBLog getExecuteLogger(int type, String tag, String name){
    	IJYBLog logger;       
        // Both branches build a JYBConsoleLog, so LOGTYPE_FILE and any unknown type also log to
        // the console.
        switch(type)
        {
        case LOGTYPE_CONSOLE:
        	logger = new JYBConsoleLog(tag,name);
            break;
        default:
        	logger = new JYBConsoleLog(tag,name);
        }
        return logger;
    
    }
    
    
}
