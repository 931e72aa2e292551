package com.ibm.wcm.resources;

/**
 * Interface used by the WPCPMetadata object to obtain a
 * unique id (GUID) for the resource.
 */
public interface IGuidFactory {

    /**
     * WPCPMetadata creates implementations reflectively with newInstance, so each factory class
     * needs a public no-argument constructor.
     */
    static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + 
    "5724-E76 and 5724-E77, " + 
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + 
    "US Government Users Restricted Rights - Use, " + 
    "duplication or disclosure restricted by " + 
    "GSA ADP Schedule Contract with IBM Corp.";    
    /**
     * Generates and returns a GUID object for the given resource type.
     * The resource type is typically the fully qualified class name of
     * the resource object.
     */
    public WPCPGuid getGuid(String resourceType);
}
