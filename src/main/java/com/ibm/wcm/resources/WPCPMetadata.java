package com.ibm.wcm.resources;

import com.ibm.wcm.WPCPData;
import com.ibm.wcm.resources.gen.WpcpmetadataGen;
import com.ibm.websphere.personalization.resources.PortalAvailabilityException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.utils.XMLUtility;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents the WPCPMetadata object that wraps WPCP item metadata. It is
 * used to put/get WPCP item metadata to/from a resource.
 * 
 * @see com.ibm.wcm.resources.WPCPGuid
 */
public class WPCPMetadata
        extends WpcpmetadataGen
        implements Resource, WPCPData
{

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + 
    "5724-E76 and 5724-E77, " + 
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + 
    "US Government Users Restricted Rights - Use, " + 
    "duplication or disclosure restricted by " + 
    "GSA ADP Schedule Contract with IBM Corp.";  
    /** Constants that define resource properties */
    public static final String METADATA_DYN_PROP_KEY = "WPCPMETADATA";

    /**
     * Every property name below is this prefix plus the field name, for example
     * "wpcpmetadata.title".
     */
    public static final String METADATA_PREFIX = "wpcpmetadata.";

    public static final String ACTIVATIONDATE_PROPERTY_NAME = METADATA_PREFIX
            + "activationDate";
    public static final String CONFIGFIELD1_PROPERTY_NAME = METADATA_PREFIX
            + "configField1";
    public static final String CONFIGFIELD10_PROPERTY_NAME = METADATA_PREFIX
            + "configField10";
    public static final String CONFIGFIELD2_PROPERTY_NAME = METADATA_PREFIX
            + "configField2";
    public static final String CONFIGFIELD3_PROPERTY_NAME = METADATA_PREFIX
            + "configField3";
    public static final String CONFIGFIELD4_PROPERTY_NAME = METADATA_PREFIX
            + "configField4";
    public static final String CONFIGFIELD5_PROPERTY_NAME = METADATA_PREFIX
            + "configField5";
    public static final String CONFIGFIELD6_PROPERTY_NAME = METADATA_PREFIX
            + "configField6";
    public static final String CONFIGFIELD7_PROPERTY_NAME = METADATA_PREFIX
            + "configField7";
    public static final String CONFIGFIELD8_PROPERTY_NAME = METADATA_PREFIX
            + "configField8";
    public static final String CONFIGFIELD9_PROPERTY_NAME = METADATA_PREFIX
            + "configField9";
    public static final String CREATIONDATE_PROPERTY_NAME = METADATA_PREFIX
            + "creationDate";
    public static final String CREATOR_PROPERTY_NAME = METADATA_PREFIX
            + "creator";
    public static final String DELETED_PROPERTY_NAME = METADATA_PREFIX
            + "deleted";
    public static final String DESCRIPTION_PROPERTY_NAME = METADATA_PREFIX
            + "description";
    public static final String EXPIRATIONDATE_PROPERTY_NAME = METADATA_PREFIX
            + "expirationDate";
    public static final String WPCPGUID_PROPERTY_NAME = METADATA_PREFIX
            + "WPCPGuid";
    public static final String KEYWORDS_PROPERTY_NAME = METADATA_PREFIX
            + "keywords";
    public static final String LANGUAGE_PROPERTY_NAME = METADATA_PREFIX
            + "language";
    public static final String LASTMODIFIED_PROPERTY_NAME = METADATA_PREFIX
            + "lastModified";
    public static final String MODIFIER_PROPERTY_NAME = METADATA_PREFIX
            + "modifier";
    public static final String PROJECTID_PROPERTY_NAME = METADATA_PREFIX
            + "projectID";
    public static final String RESOURCECOLLECTION_PROPERTY_NAME = METADATA_PREFIX
            + "resourceCollection";
    public static final String TITLE_PROPERTY_NAME = METADATA_PREFIX
            + "title";
    public static final String TYPE_PROPERTY_NAME = METADATA_PREFIX
            + "type";
    public static final String VERSIONID_PROPERTY_NAME = METADATA_PREFIX
            + "versionID";
    public static final String WORKSPACE_PROPERTY_NAME = METADATA_PREFIX
            + "workspace";
    public static final String PARENT_RESOURCE_ID = "wcp.parentResourceId";
    public static final String PUBLISHABLE_PROPERTY_NAME = "PUBLISHABLE";

    public static final String BEAN_NAME = "com.ibm.wcm.resources.WPCPMetadata";
    public static final int TITLE_LEN = 128;
    /**
     * Static and shared by all instances. The class is only loaded when a GUID is first generated,
     * so setting a bad name fails late.
     */
    private static String guidFactoryClassName = "com.ibm.wcm.resources.PortalGuidFactory";

    /**
     * Resource key holding a plain GUID string, separate from METADATA_DYN_PROP_KEY, which holds
     * the metadata object itself.
     */
    private static final String WPCPGUID = "WPCPGUID";

    public static void setGuidFactoryClassName(String fqClassName) {
        guidFactoryClassName = fqClassName;
    }

    /** Member variables */
    protected WPCPGuid            WPCPGuidObject = null;

    protected boolean             lastModifiedSetByUser = false;

    protected boolean             modifierSetByUser = false;

    private String                resourceType = null;

    public WPCPMetadata(String id) {
        WPCPGuidObject = new WPCPGuid(id);
    }

    /**
     * Records the resource's class name so that later GUID generation can use it as the resource
     * type.
     */
    private WPCPMetadata(Resource resource) {
        this.resourceType = resource.getClass().getName();
        String id = (String) resource.get(WPCPGUID);
        if (id != null) {
            WPCPGuidObject = new WPCPGuid(id);
        }
    }

    /**
     * The boolean is not read. It only separates this overload from the public String constructor,
     * which treats its argument as an id.
     */
    private WPCPMetadata(String beanName, boolean ignore) {
        this.resourceType = beanName;
    }

    public boolean isGuidSet() {
        return (WPCPGuidObject != null) ? true : false;
    }

    /**
     * Returns the GUID associated with this metadata object; If the GUID
     * is not already set, this call will create a new GUID object. The
     * Guid object is used to represent this WPCPMetadata object in a
     * resource object.
     */
    public synchronized WPCPGuid getWPCPGuidAsGUID()
            throws PortalAvailabilityException {
        return getWPCPGuidAsGUID(resourceType);
    }

    /**
     * Returns the GUID associated with this metadata object; If the GUID
     * is not already set, this call will create a new GUID object. The
     * Guid object is used to represent this WPCPMetadata object in a
     * resource object. The GUID will be generated from the specified
     * resourceType
     */
    public synchronized WPCPGuid getWPCPGuidAsGUID(String p_resourceType)
            throws PortalAvailabilityException {
        // The GUID is generated once and then cached. If the factory returns null, the field stays
        // null and the next call tries again. Any failure, including a missing class or a class
        // that is not an IGuidFactory, becomes PortalAvailabilityException.
        if (WPCPGuidObject == null) {
            try {
                Class clazz = Class.forName(guidFactoryClassName);
                if (clazz == null)
                    throw new PortalAvailabilityException(
                            "Guid factory is unavailable outside the authoring environment.");
                IGuidFactory factory = (IGuidFactory) clazz.newInstance();
                WPCPGuidObject = factory.getGuid(p_resourceType);
            } catch (Exception ae) {
                ae.printStackTrace();
                throw new PortalAvailabilityException(
                        "Guid factory is unavailable outside the authoring environment.");
            }
        }
        return WPCPGuidObject;
    }

    /**
     * Swallows generation failures and returns null, so callers must handle a null id.
     */
    public String getWPCPGuid() {
        WPCPGuid guid = null;
        try {
            guid = getWPCPGuidAsGUID();
        } catch (PortalAvailabilityException ae) {
            ae.printStackTrace();
        }
        if (guid == null) {
            return null;
        } else {
            return guid.toString();
        }
    }

    public String getWPCPGuid(String p_resourceType) {
        WPCPGuid guid = null;
        try {
            guid = getWPCPGuidAsGUID(p_resourceType);
        } catch (PortalAvailabilityException ae) {
            ae.printStackTrace();
        }
        if (guid == null) {
            return null;
        } else {
            return guid.toString();
        }
    }

    public String getId() {
        return getWPCPGuid();
    }

    /**
     * Clears the GUID so the next request creates a new one for the given type.
     */
    public void nullOutGUID(String p_resourceType) {
        resourceType = p_resourceType;
        WPCPGuidObject = null;
    }

    public void setGuid(WPCPGuid p_guid) {
        WPCPGuidObject = p_guid;
    }

    /**
     * A null time means now. The user flag is set in both cases.
     */
    public void setLastModified(Timestamp time) {
        if (time == null) {
            Date d1 = new Date();
            time = new Timestamp(d1.getTime());
        }
        super.setLastModified(time);
        lastModifiedSetByUser = true;
    }

    /**
     * Returns 0 when no timestamp is set.
     */
    public long getLastModifiedAslong() {
        Timestamp ts = getLastModified();
        if (ts == null)
            return 0;
        else
            return ts.getTime();
    }

    public boolean getLastModifiedFlag() {
        return lastModifiedSetByUser;
    }

    public void resetLastModifiedFlag(boolean flag) {
        lastModifiedSetByUser = flag;
    }

    public void setModifier(String modifier) {
        super.setModifier(modifier);
        modifierSetByUser = true;
    }

    public boolean getModifierFlag() {
        return modifierSetByUser;
    }

    public void resetModifierFlag(boolean flag) {
        modifierSetByUser = flag;
    }

    /**
     * Gets the metadata object associated with the resource. If the resource does
     * not have metadata object associated with it, it will create a new
     * metadata instance and associate that with the resource object.
     */
    public static synchronized WPCPMetadata getWPCPMetadataFromResource(
            Resource resource) {
        if (resource != null) {
            // The metadata object is cached on the resource under METADATA_DYN_PROP_KEY. Any other
            // type stored under that key causes a ClassCastException here.
            WPCPMetadata metadata = (WPCPMetadata) resource.get(METADATA_DYN_PROP_KEY);
            if (metadata == null) {
                metadata = new WPCPMetadata(resource);
                resource.put(METADATA_DYN_PROP_KEY, metadata);
            }
            // A GUID string stored on the resource replaces the metadata's GUID on every call,
            // including one that was generated or set earlier.
            String id = (String) resource.get(WPCPGUID);
            if (id != null) {
                metadata.WPCPGuidObject = new WPCPGuid(id);
            }
            return metadata;
        } else {
            return null;
        }
    }

    /**
     * Returns a new metadata object whose resource type is the given
     * bean name, or null if the bean name is null.
     */
    public static synchronized WPCPMetadata getWPCPMetadataFromBeanName(
            String beanName) {
        if (beanName != null) {
            return new WPCPMetadata(beanName, false);
        } else {
            return null;
        }
    }

    /**
     * Utility method to get the default expiration date: Dec 5, 3076.
     */
    public static Timestamp getDefaultExpirationDate() {
        Timestamp expiresDate = null;
        try {
            String s_date = "12/05/3076 00:00";
            // The date is parsed in the default time zone, so the exact instant depends on the
            // server. On a ParseException this returns null.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm");
            Date d1 = sdf.parse(s_date);
            expiresDate = new Timestamp(d1.getTime());
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return expiresDate;
    }

    /**
     * Check if the resource should be deleted.
     * 
     * @param resource,
     *            the resource
     * @return true, if the input resource should be treated as deleted.
     */
    public static boolean isResourceDeleted(Resource resource) {
        if (resource == null)
            return false;
        WPCPMetadata metadata = WPCPMetadata.getWPCPMetadataFromResource(resource);
        if (metadata == null)
            return false;
        else
            return isResourceDeleted(metadata);
    }

    /**
     * Check if the resource should be deleted.
     * 
     * @param metadata,
     *            defines the resource
     * @return true, if resource is flagged as deleted or today is
     *         after the expirationDate.
     */
    public static boolean isResourceDeleted(WPCPMetadata metadata) {
        // A null metadata counts as not deleted.
        if (metadata == null) {
            return false;
        }

        String deletedStr = metadata.getDeleted();
        Timestamp expiresDate = metadata.getExpirationDate();

        // check if the resource is flagged as deleted.
        if ((deletedStr != null) && (deletedStr.equals("Y"))) {
            return true;
        }

        // if not, then check its expires date.
        if (expiresDate != null) {
            Date d1 = new Date();
            // Strictly before now; a date equal to now, or no expiration date at all, counts as
            // live.
            if (expiresDate.before(new Timestamp(d1.getTime()))) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Selects the starting metadata. For a new resource it uses the existing metadata unless
     * overwrite is set, in which case it starts from none. For an existing resource without
     * overwrite, a fresh object keeps only the current GUID and all other fields are dropped.
     * Otherwise it starts from none.
     */
    public static void addNewMetadataToResource(Resource resource,
            InputStream xmiInput, boolean newResource, boolean overwrite) {
        WPCPMetadata metadata = null;
        if (newResource) {
            //use the resource's metadata unless overwrite is true
            if (!overwrite)
                metadata = getWPCPMetadataFromResource(resource);
        } else {
            // This call also attaches metadata to the resource if it had none. The resource must
            // not be null.
            WPCPMetadata currentMetadata = getWPCPMetadataFromResource(resource);
            //keep the current guid if one is set, unless overwrite is true
            if (!overwrite && (currentMetadata.isGuidSet())) {
                metadata = new WPCPMetadata(currentMetadata.getWPCPGuid());
            }
        }
        //get metadata from input xml file
        if (xmiInput != null) {
            try {
                // The XML is read as UTF-8 and the result replaces the starting metadata. The
                // stream is not closed here.
                metadata = XMLUtility.readMetadata(new InputStreamReader(
                        xmiInput, "UTF-8"), metadata, resource, resource.getClass().getClassLoader());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // If nothing was built, the resource keeps whatever metadata it already had.
        if (metadata != null) {
            resource.put(METADATA_DYN_PROP_KEY, metadata);
        }
    }

}
