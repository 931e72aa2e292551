package com.ibm.websphere.personalization.log;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * The runtime's trace logger, written on java.util.logging. Entry and exit are logged at FINER,
 * debug at FINE, warnings at WARNING and errors at SEVERE, so the levels of the
 * java.util.logging configuration (e.g. "com.ibm.websphere.personalization.level = FINE")
 * decide what is written.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    Logger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    public boolean isEntryExitEnabled() {
        return logger.isLoggable(Level.FINER);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isWarningEnabled() {
        return logger.isLoggable(Level.WARNING);
    }

    public void entering(String className, String methodName) {
        logger.entering(className, methodName);
    }

    /** An Object[] is logged as the method's parameters, anything else as its one parameter. */
    public void entering(String className, String methodName, Object parameters) {
        if (parameters instanceof Object[]) {
            logger.entering(className, methodName, (Object[]) parameters);
        } else {
            logger.entering(className, methodName, parameters);
        }
    }

    public void exiting(String className, String methodName) {
        logger.exiting(className, methodName);
    }

    public void exiting(String className, String methodName, Object result) {
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER, className, methodName, "RETURN " + text(result));
        }
    }

    public void debug(String methodName, String message) {
        logger.logp(Level.FINE, logger.getName(), methodName, message);
    }

    /** A Throwable is logged with its stack trace; other data, arrays included, as text. */
    public void debug(String methodName, String message, Object data) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        if (data instanceof Throwable) {
            logger.logp(Level.FINE, logger.getName(), methodName, message, (Throwable) data);
        } else {
            logger.logp(Level.FINE, logger.getName(), methodName, message + " " + text(data));
        }
    }

    public void warning(String methodName, String message) {
        logger.logp(Level.WARNING, logger.getName(), methodName, message);
    }

    public void error(String className, String methodName, String message, Throwable t) {
        logger.logp(Level.SEVERE, className, methodName, message, t);
    }

    public void throwing(String className, String methodName, Throwable t) {
        logger.throwing(className, methodName, t);
    }

    private static String text(Object o) {
        return (o instanceof Object[]) ? Arrays.deepToString((Object[]) o) : String.valueOf(o);
    }
}
