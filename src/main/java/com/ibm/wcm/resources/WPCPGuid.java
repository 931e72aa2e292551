/*
 * Wraps an identifier string in its own GUID type; toString returns the wrapped string unchanged,
 * including null.
 */
package com.ibm.wcm.resources;

public class WPCPGuid
{
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + 
    "5724-E76 and 5724-E77, " + 
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + 
    "US Government Users Restricted Rights - Use, " + 
    "duplication or disclosure restricted by " + 
    "GSA ADP Schedule Contract with IBM Corp.";
    protected String id = null;
    /**
     * Does no validation: any string, null or empty, is stored as given.
     */
    public WPCPGuid(String s_id){id = s_id;}
    public String toString(){return  id; }
}
