package com.ibm.websphere.personalization.log;

/**
 * Hands out the runtime's loggers: one per class, named after it, and two shared ones for
 * profiling (timings) and rule evaluation traces.
 */
public class LogFactory {

    private static final String PROFILING_LOG_NAME = "com.ibm.websphere.personalization.profiling";

    private static final String EVALUATION_LOG_NAME = "com.ibm.websphere.personalization.evaluation";

    private LogFactory() {
    }

    public static Logger getLog(Class clazz) {
        return new Logger(clazz.getName());
    }

    public static Logger getProfilingLog() {
        return new Logger(PROFILING_LOG_NAME);
    }

    public static Logger getEvaluationLog() {
        return new Logger(EVALUATION_LOG_NAME);
    }
}
