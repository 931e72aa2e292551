package com.ibm.websphere.personalization;

/**
 * contains constants used throughout the rules engine
 */
public class PznConstants
{
    private final static String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";

    /**
     * Every constant here is only a key string. Changing a value breaks properties and request or
     * session attributes already stored under the old string.
     */
    public static final String PZN_RESOURCE_COLLECTION_CM_TYPE_PROPERTY = "pzn/cmNodeType";
    
    /** Property naming the content management system utility class 
     * or classes to used to do content management.
     */
    public static final String PZN_CM_UTILITY_PROPERTY = "pzn/cmUtility";
    
    /**
     * Specifies whether or not returned content from within
     * the runtime content management system should be considered "dynamic" in nature. Otherwise
     * the content is considered static.
     */
    public static final String PZN_CM_COLLECTION_CONTENT_CLASSIFICATION_PROPERTY = "pzn/contentClassification";
    
    /**
     * This session variable denotes the current (rendered) portlet.
     */
    public static final String CURRENT_PORTLET = "pzn.ao.portlet";

    /**
     * If this attribute is set to true on the request object
     * it requests a transformation of the rendered content.
     */
    public static final String PZN_TRANSFORMATION_REQUEST = "pzn/transform.request";

}
