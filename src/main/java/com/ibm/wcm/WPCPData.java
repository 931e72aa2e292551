/*
 * Declares a read-only view of a content item's metadata: its identity, descriptive text,
 * authorship and timestamps, project, version and workspace placement, ten generic configuration
 * strings, a deletion marker, and activation and expiration times. Only getters are declared, so
 * implementing classes decide how these values are set.
 */
package com.ibm.wcm;

import java.sql.Timestamp;

public interface WPCPData 
{

    static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + 
    "5724-E76 and 5724-E77, " + 
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + 
    "US Government Users Restricted Rights - Use, " + 
    "duplication or disclosure restricted by " + 
    "GSA ADP Schedule Contract with IBM Corp.";        

    public String getId();

    public String getTitle();

    public String getDescription();

    public String getType();

    public String getCreator();

    public Timestamp getCreationDate();

    public String getModifier();

    public Timestamp getLastModified();

    public String getKeywords();

    public String getLanguage();

    public String getProjectID();

    public String getVersionID();

    public String getConfigField1();

    public String getConfigField2();

    public String getConfigField3();

    public String getConfigField4();

    public String getConfigField5();

    public String getConfigField6();

    public String getConfigField7();

    public String getConfigField8();

    public String getConfigField9();

    public String getConfigField10();

    /**
     * Kept as a String; WPCPMetadata, which implements this interface, treats only the exact value
     * "Y" as deleted.
     */
    public String getDeleted();

    public Timestamp getExpirationDate();

    public String getWorkspace();

    public String getResourceCollection();

    public Timestamp getActivationDate();

}
