package com.ibm.websphere.personalization.campaigns.web;

import java.io.Serializable;
import java.util.Date;

/**
 * Mutable value holder for a rule mapping. Identity rests on ruleMappingId alone, because equals
 * and hashCode ignore every other field. Changing the ID while the object is a HashMap key or sits
 * in a HashSet strands it there.
 */
public class RuleMappingImpl  implements RuleMapping, Serializable
{
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government " +
		"Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Corp.";

	private String ruleMappingId;
	private String campaignName;
	private String spotName;
	private String ruleContextId;
	private int mappingSplit;
	private Date mappingStart;
	private Date mappingStop;
	private boolean isDefault;

	/**
	 * Construct a Rule Mapping Information instance
	 * @param name the ID of this mapping
	 * @param campaignName the parent campaign name
	 * @param spotName the presentation spot associated with this mapping
	 * @param contextName the ID of the context contained in the rules project
	 * @param mappingSplit the split percentage for this mapping
	 * @param mappingStart the date that this mapping start to be used
	 * @param mappingStop the date that this mapping stop to be used
	 * @param isDefault whether this mapping mapping already is configured as default
	 */
	public RuleMappingImpl(String name, String campaignName, 
			String spotName, String contextName, int mappingSplit, 
			Date mappingStart, Date mappingStop, boolean isDefault)
	{
		// The dates are kept by reference. If a caller later mutates its Date, this mapping's
		// window changes too.
		this.ruleMappingId = name;
		this.campaignName = campaignName;
		this.spotName = spotName;
		this.ruleContextId = contextName;
		this.mappingSplit = mappingSplit;
		this.mappingStart = mappingStart;
		this.mappingStop = mappingStop;
		this.isDefault = isDefault;
	}
	
	/**
	 * Construction for an empty rule mapping that will be populated
	 * later with setter methods
	 * @param mappingName the name of the rule mapping
	 */
	public RuleMappingImpl(String mappingName)
	{
		// Only the ID is set here. The strings and dates stay null, the split is 0 and isDefault
		// is false until setters run. isValid returns false until the spot name, context ID and
		// both dates are filled in.
		ruleMappingId = mappingName;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.campaigns.web.RuleMapping#getRuleMappingId()
	 */
	public String getRuleMappingId() { return ruleMappingId; }
		
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.campaigns.web.RuleMapping#getCampaignName()
	 */
	public String getCampaignName() { return campaignName; }

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.campaigns.web.RuleMapping#getSpotName()
	 */
	public String getSpotName() { return spotName;	}

	/**
	 * Set the spot name for this mapping
	 * @param spotName the name of a spot
	 */
	public void setSpotName(String spotName) { this.spotName = spotName; }


	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.campaigns.web.RuleMapping#getRuleContextId()
	 */
	public String getRuleContextId() { return ruleContextId; }

	/**
	 * Set the context id for this mapping
	 * @param ruleContextId the name of the context
	 */
	public void setRuleContextId(String ruleContextId) { this.ruleContextId = ruleContextId; }


	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.campaigns.web.RuleMapping#getMappingSplit()
	 */
	public int getMappingSplit() { return mappingSplit; }

	/**
	 * Set the split percentage for this mapping
	 * @param mappingSplit the split percentage (0 - 100)
	 */
	public void setMappingSplit(int mappingSplit) { this.mappingSplit = mappingSplit; }


	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.campaigns.web.RuleMapping#getMappingStart()
	 */
	public Date getMappingStart() { return mappingStart; }

	/**
	 * Set the start date for this mapping
	 * @param mappingStart the start date
	 */
	public void setMappingStart(Date mappingStart) { this.mappingStart = mappingStart; }


	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.campaigns.web.RuleMapping#getMappingStop()
	 */
	public Date getMappingStop() {	return mappingStop;	}

	/**
	 * Set the stop date for this mapping
	 * @param mappingStop the stop date
	 */
	public void setMappingStop(Date mappingStop) { this.mappingStop = mappingStop; }

	/**
	 * Is this mapping valid (ie. can the context return spots)
	 * @return true if the mapping contains valid values false otherwise
	 */
	public boolean isValid()
	{
		// Both the start and stop dates are compared with the current time, so a mapping whose
		// start lies in the future is not valid. A start or stop equal to now is valid because
		// before() and after() are strict. The split and isDefault play no part.
		Date now = new Date();
		return (	(ruleContextId != null && ruleContextId.length() > 0) &&
				(spotName != null && spotName.length() > 0) &&
				(mappingStart != null) &&
				(mappingStop != null) &&
				(!now.before(mappingStart)) &&
				(!now.after(mappingStop)));
	}

	/**
	 * Equals method override
	 * Two mappings are equal if the have the same ID
	 */
	public boolean equals(Object obj)
	{
		boolean b = false;

		// instanceof is false for null, so equals(null) returns false. A RuleMapping from another
		// implementation never equals this one, even with the same ID.
		if(obj instanceof RuleMappingImpl)
		{
			RuleMappingImpl that = (RuleMappingImpl)obj;

			// The == test covers two null IDs and the same String instance. Past that, equals
			// needs a non-null ID on this side.
			b = (ruleMappingId == that.getRuleMappingId()) ||
				(ruleMappingId != null && ruleMappingId.equals(that.getRuleMappingId()));
		}

		return b;
	}

	/**
	 * HashCode method override
	 * The hash code is the hashcode of the ID
	 */
	public int hashCode()
	{
		// A null ID hashes to 0, which keeps this consistent with equals, where two null IDs are
		// equal.
		return ruleMappingId == null ? 0 : ruleMappingId.hashCode();
	}

	/**
	 * Get a string representation of this rule mapping
	 */
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer("RuleMappingValue:  ");
		sbuf.append("ruleMappingId=" + this.ruleMappingId);
		sbuf.append(", campaignName=" + this.campaignName);
		sbuf.append(", spotName=" + this.spotName);
		sbuf.append(", ruleContextId=" + this.ruleContextId);
		sbuf.append(", split=" + this.mappingSplit);
		sbuf.append(", start=" + this.mappingStart);
		sbuf.append(", stop=" + this.mappingStop);
		return sbuf.toString();
	}
	
	/**
     * Set the name of the campaign assigned to this mapping.
     * @param campaignName the campaign name
     */
    public void setCampaignName(String campaignName)
    {
    	this.campaignName = campaignName;
    }
    
    /**
     * Set the ruleMappingId assigned to this mapping.
     * @param ruleMappingId the ID of this mapping
     */
    public void setRuleMappingId(String ruleMappingId)
    {
    	// This changes equality and the hash code, so don't call it while the mapping is a hash
    	// key.
    	this.ruleMappingId = ruleMappingId;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.campaigns.web.RuleMapping#isDefault()
	 */
	public boolean isDefault()
	{
		return isDefault;
	}

	/**
	 * Set whether or not this is the default rule mapping
	 * @param isDefault true if this is the default mapping
	 */
	public void setDefault(boolean isDefault) 
	{
		this.isDefault = isDefault;
	}

}
