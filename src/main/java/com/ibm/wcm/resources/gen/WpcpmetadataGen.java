/*
 * Holds one metadata row as a plain bean: an id fixed at construction, typed column values read
 * and written through accessors, and a separate table of named extra properties. As a Resource,
 * its id is the WPCPGUID, and get, put and keys reach only the extra properties, never the columns
 * or the id, so an extra property named like a column is a separate value. Null keys are ignored
 * and a null value deletes its entry, because the backing Hashtable accepts neither.
 */
package com.ibm.wcm.resources.gen;

import com.ibm.websphere.personalization.resources.Resource;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One row of the WPCPMETADATA table: the WPCPGUID key, read-only once the bean is made, the 26
 * column values that WpcpmetadataGenBeanInfo describes, and a store of dynamic properties (such as
 * "ibmpersonalization:dyn.collection") that are not columns.
 */
public class WpcpmetadataGen
	implements Resource
{
	/** The WPCPGUID value; null for a bean made without an id. */
	private String WPCPGuid;

	/** Dynamic properties by name. Putting a null value removes the name. */
	private final Hashtable dynamicProperties = new Hashtable();

	/** The column values, in the order of the manager's select list. */
	private Timestamp activationDate;
	/**
	 * The setters store values exactly as given, nulls included, with no check or conversion, so
	 * any format rule on a column is the caller's to keep.
	 */
	private String configField1;
	private String configField10;
	private String configField2;
	private String configField3;
	private String configField4;
	private String configField5;
	private String configField6;
	private String configField7;
	private String configField8;
	private String configField9;
	private Timestamp creationDate;
	private String creator;
	private String deleted;
	private String description;
	private Timestamp expirationDate;
	private String keywords;
	private String language;
	private Timestamp lastModified;
	private String modifier;
	private String projectID;
	private String resourceCollection;
	private String title;
	private String type;
	private String versionID;
	private String workspace;

	/**
	 * Makes a bean without an id; subclasses that keep their id elsewhere use this one.
	 */
	protected WpcpmetadataGen()
	{
	}

	/**
	 * Makes a bean for the row with the given WPCPGUID.
	 */
	public WpcpmetadataGen(String id)
	{
		// There is no setter for the id, so the key given here stays for the bean's life.
		WPCPGuid = id;
	}

	/**
	 * The resource id is the WPCPGUID.
	 */
	public String getId() { return getWPCPGuid(); }

	/**
	 * Null for a bean made by the protected constructor, and getId then returns null as well.
	 */
	public String getWPCPGuid() { return WPCPGuid; }

	/**
	 * A null key returns null here, because Hashtable.get would throw on it.
	 */
	public Object get(String key) { return key == null ? null : dynamicProperties.get(key); }

	public void put(String key, Object value)
	{
		// A null key is dropped silently rather than raising an exception.
		if( key == null ) return;
		// Removing on null keeps get consistent: a property set to null reads back null, the same
		// as one never set.
		if( value == null )
			dynamicProperties.remove(key);
		else
			dynamicProperties.put(key, value);
	}

	/**
	 * Enumerates only the extra property names; the column values and the id are not in this
	 * table.
	 */
	public Enumeration keys() { return dynamicProperties.keys(); }

	/**
	 * Timestamp getters return the stored object itself, so a caller who changes it changes the
	 * bean.
	 */
	public Timestamp getActivationDate() { return activationDate; }
	public void setActivationDate(Timestamp activationDate) { this.activationDate = activationDate; }

	public String getConfigField1() { return configField1; }
	public void setConfigField1(String configField1) { this.configField1 = configField1; }

	public String getConfigField10() { return configField10; }
	public void setConfigField10(String configField10) { this.configField10 = configField10; }

	/**
	 * The offers rule parses this value with Integer.parseInt to sort by price, so an offer with a
	 * null or non-numeric value here makes that rule throw.
	 */
	public String getConfigField2() { return configField2; }
	public void setConfigField2(String configField2) { this.configField2 = configField2; }

	public String getConfigField3() { return configField3; }
	public void setConfigField3(String configField3) { this.configField3 = configField3; }

	public String getConfigField4() { return configField4; }
	public void setConfigField4(String configField4) { this.configField4 = configField4; }

	public String getConfigField5() { return configField5; }
	public void setConfigField5(String configField5) { this.configField5 = configField5; }

	public String getConfigField6() { return configField6; }
	public void setConfigField6(String configField6) { this.configField6 = configField6; }

	public String getConfigField7() { return configField7; }
	public void setConfigField7(String configField7) { this.configField7 = configField7; }

	public String getConfigField8() { return configField8; }
	public void setConfigField8(String configField8) { this.configField8 = configField8; }

	public String getConfigField9() { return configField9; }
	public void setConfigField9(String configField9) { this.configField9 = configField9; }

	public Timestamp getCreationDate() { return creationDate; }
	public void setCreationDate(Timestamp creationDate) { this.creationDate = creationDate; }

	public String getCreator() { return creator; }
	public void setCreator(String creator) { this.creator = creator; }

	public String getDeleted() { return deleted; }
	public void setDeleted(String deleted) { this.deleted = deleted; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public Timestamp getExpirationDate() { return expirationDate; }
	public void setExpirationDate(Timestamp expirationDate) { this.expirationDate = expirationDate; }

	public String getKeywords() { return keywords; }
	public void setKeywords(String keywords) { this.keywords = keywords; }

	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }

	public Timestamp getLastModified() { return lastModified; }
	public void setLastModified(Timestamp lastModified) { this.lastModified = lastModified; }

	public String getModifier() { return modifier; }
	public void setModifier(String modifier) { this.modifier = modifier; }

	public String getProjectID() { return projectID; }
	public void setProjectID(String projectID) { this.projectID = projectID; }

	public String getResourceCollection() { return resourceCollection; }
	public void setResourceCollection(String resourceCollection) { this.resourceCollection = resourceCollection; }

	/**
	 * The page servlet prints each row as its id and this title.
	 */
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	public String getVersionID() { return versionID; }
	public void setVersionID(String versionID) { this.versionID = versionID; }

	/**
	 * Like the other columns, the workspace has no link to the dynamic properties, so
	 * put("workspace", x) leaves this field as it is.
	 */
	public String getWorkspace() { return workspace; }
	public void setWorkspace(String workspace) { this.workspace = workspace; }
}
