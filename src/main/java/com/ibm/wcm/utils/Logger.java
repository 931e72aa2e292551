package com.ibm.wcm.utils;

import java.util.logging.Level;

/**
 * Static trace of the content management classes, written on java.util.logging under the logger
 * "com.ibm.wcm". Trace level L3 is the most detailed one and is logged at FINEST.
 */
public class Logger {

    public static final int L3 = 3;

    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.ibm.wcm");

    private Logger() {
    }

    public static boolean isTraceEnabled(int level) {
        return logger.isLoggable(toLevel(level));
    }

    public static void trace(int level, String className, String methodName, String message) {
        logger.logp(toLevel(level), className, methodName, message);
    }

    private static Level toLevel(int level) {
        return level <= 1 ? Level.FINE : (level == 2 ? Level.FINER : Level.FINEST);
    }
}
