package com.ibm.websphere.personalization.campaigns.web;

import java.io.Serializable;
import java.util.Date;

/**
 * A serializable mapping that ties a rule context to a presentation spot within a campaign. It is
 * limited by a start and stop date and carries a split percentage. Every implementation and its
 * field values must be serializable.
 */
public interface RuleMapping extends Serializable 
{
	/**
	 * This is an interface constant, so implementing classes inherit it; RuleMappingImpl's private
	 * field of the same name hides it.
	 */
	public static final String COPYRIGHT = 
			"Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " +
			"(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government " +
			"Users Restricted Rights - Use, duplication or disclosure restricted by " +
			"GSA ADP Schedule Contract with Example Corp.";
			
	/**
	 * Returns the ID of this mapping.
	 * @return the ID of this mapping
	 */
	public String getRuleMappingId();
	/**
	 * Returns the name of the rule context for this mapping.
	 * The name of the context is relative to the targeting rule project.
	 * @return the name of the rule context for this mapping
	 */
	public String getRuleContextId();

	/**
	 * Returns the name of the presentation spot associated with this mapping.
	 * @return the name of the presentation spot associated with this mapping.
	 */
	public String getSpotName();

	/**
	 * Return the start date of this mapping.  This mapping is not valid
         * prior to the start date of the mapping
	 * @return the start of this mapping
	 */
	public Date getMappingStart();
	
	/**
	 * Return the stop date of this mapping.  This mapping is not valid
         * after the end date of the mapping
	 * @return the end of this mapping
	 */
	public Date getMappingStop();


	/**
	 * Return the split percentage of this mapping.  
         * @return the split percentage of this mapping.
	 */
	public int getMappingSplit();

	/**
	 * Returns the name of the campaign associated with this mapping.
	 * @return the name of the campaign associated with this mapping.
	 */
	 public String getCampaignName();	 
	 
	 /**
	  * Returns whether this rule mapping is a default mapping with
	  * respect to other mappings in the different campaigns
	  */
	 public boolean isDefault();

}
