/*
 * Builds the cache key for a node-type lookup by UUID, refusing null or blank UUIDs.
 */
package com.ibm.websphere.personalization.resources.cache;

public class UuidNodeTypeCacheIdGenerator 
{   
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
        "(C) Copyright IBM Corp. 2001, 2004 - " +
        "All Rights reserved. US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP Schedule " +
        "Contract with IBM Corp.";

    public static String getId(String uuid)
    {
        // A whitespace-only UUID is rejected, but a valid one is appended untrimmed, so " ab "
        // gives "ibmpzn/unt/ ab ".
        if (uuid == null || "".equals(uuid.trim()))
            throw new IllegalArgumentException("Cannot have an empty UUID");

        // The key used has the format: ibmpzn/unt/$uuid
        StringBuffer buf = new StringBuffer("ibmpzn/unt/");
        buf.append(uuid);
        return buf.toString();
    }
}
