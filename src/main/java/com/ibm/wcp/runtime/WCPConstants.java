/*
 * Shared string constants for the runtime. Interface fields are implicitly public, static and
 * final, and compile-time constants like these are copied into each class that uses them, so a
 * changed value takes effect there only after that class is recompiled.
 */
package com.ibm.wcp.runtime;

public interface WCPConstants
{
    static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
                                    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
                                    "Schedule Contract with IBM Corp.";

    /**
     * Each of these constants is a literal, or a literal joined to one, so each counts as a
     * compile-time constant.
     */
    static final String PZN_VERSION                     = "6.0";
    //Used to identify transient dynamic properties
    static final String TRANSIENT_DYNAMIC_PROPERTY_PREFIX    = "ibmpersonalization:dyn.";
    //transient dynamic property to set collection name.
    static final String COLLECTION_NAME_PROPERTY_KEY    = TRANSIENT_DYNAMIC_PROPERTY_PREFIX + "collection";
    /**
     * This key lacks the trailing dot of TRANSIENT_DYNAMIC_PROPERTY_PREFIX, so a startsWith check
     * against that prefix does not match it.
     */
    static final String DEPRECATED_COLLECTION_NAME_PROPERTY_KEY    = "ibmpersonalization:dynCollName";
    static final String SCOPEID_KEY                     = "wcp.scopeId";
    static final String CACHE_KEY                       = "ibm.wcp.cache.user.key";
    static final String DEFAULT_SCOPEID                 = "";
    /**
     * Six distinct recurrence labels; String.equals against them is case-sensitive.
     */
    static final String NON_REPEATING                   = "NoRepeat";
    static final String DAILY                           = "Daily";
    static final String WEEKLY                          = "Weekly";
    static final String MONTHLY                         = "Monthly";
    static final String QUARTERLY                       = "Quarterly";
    static final String YEARLY                          = "Yearly";
    static final String TRANSACTIONCONN_KEY             = "WCP.TRANSACTIONCONN";
    //vvvvvvvvvvvvvvvvvvvvvvvvv DO NOT CHANGE THESE VALUES vvvvvvvvvvvvvvvvvvvvvvvvv
    static final String WCP_STREAM_FORMAT               = "IBMWCP";
    /**
     * A Java charset name; the stream format and deleted flag below are plain single strings.
     */
    static final String XML_ENCODING                    = "UTF-8";  
    static final String DELETED_YES                     = "Y";  
    //^^^^^^^^^^^^^^^^^^^^^^^^ DO NOT CHANGE THESE VALUES ^^^^^^^^^^^^^^^^^^^^^^^^^
    static final String RESOURCES_TRACE_LABEL           = "IBM WebSphere Portal Personalization";
}
