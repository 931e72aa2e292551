/*
 * Works out, once, the JNDI prefix placed before data source names. The default is
 * "java:comp/env/jdbc/" on OS/390 and z/OS and "jdbc/" elsewhere, and a non-null
 * resourceEngine.datasourceContext setting replaces it. getDataSourceContext calls initialize on
 * first use, and initialize can also be called directly with the same result.
 */
package com.ibm.websphere.personalization.util.db;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

public class DBManager {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


    private static final Logger log = LogFactory.getLog(DBManager.class);

    private static final String copyright = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n© Copyright Example Corp.  2001, 2002, 2004";

    private static String dataSourceContext = null;

    /**
     * Set only after a successful initialize, so a failed attempt leaves it false and the next
     * call tries again.
     */
    private static boolean initialized = false;

    /**
     * Read once when the class loads; if the property is missing, the equals call in initialize
     * fails and is reported as a RuntimeException.
     */
    private static String osName = System.getProperty("os.name");

    public static final String getDataSourceContext() {
        if (!initialized) {
            initialize();
        }
        return dataSourceContext;
    }

    public static void initialize() {

        if (log.isEntryExitEnabled()) {
            log.entering(DBManager.class.getName(), "initialize");
        }

        if (!initialized) {

            try {

                if (osName.equals("OS/390") || osName.equals("z/OS")) {
                    dataSourceContext = "java:comp/env/jdbc/";
                } else {
                    dataSourceContext = "jdbc/";
                }

                String temp = PersConfig.getString("resourceEngine.datasourceContext");

                if (temp != null) {
                    dataSourceContext = temp;
                }

                if (log.isDebugEnabled()) {
                    log.debug("initialize", dataSourceContext);
                }

            } catch (Throwable t) {
                if (log.isDebugEnabled()) {
                    log.debug("initialize", "error initializing", t);
                }
                // Any failure is rethrown as a RuntimeException that carries the cause only as
                // text, and initialized stays false.
                throw new RuntimeException("Caught exception ( " + t + " ) during initialization");
            }

            initialized = true;
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(DBManager.class.getName(), "initialize");
        }
    }
}
