/*
 * Builds cache keys for converting between UUIDs and paths, with the key type marking which
 * direction the value belongs to.
 */
package com.ibm.websphere.personalization.resources.cache;

public class UuidPathConversionCacheIdGenerator 
{   
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
        "(C) Copyright IBM Corp. 2001, 2004 - " +
        "All Rights reserved. US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP Schedule " +
        "Contract with IBM Corp.";

    public static final String UUID = "u";
    public static final String PATH = "p";

    public static String getId(String keyType, String value)
    {
        // Any keyType string equal to "u" or "p" passes, and value is not checked. A null value is
        // appended as "null", and getId(PATH, "/a/b") gives "ibmpzn/upc/p//a/b".
        if (!UUID.equals(keyType) && !PATH.equals(keyType))
            throw new IllegalArgumentException("keyType must be either UuidPathConversionCacheIdGenerator.UUID " +
                "or UuidPathConversionCacheIdGenerator.PATH");

        // The key used has the format: ibmpzn/upc/$keyType/$value
        StringBuffer buf = new StringBuffer("ibmpzn/upc/");
        buf.append(keyType);
        buf.append("/");
        buf.append(value);
        return buf.toString();
    }
}
