package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.campaigns.Campaign;

import java.io.Serializable;

/**
 * Object to contain campaigns within a scope.
 */
public class ScopedCampaignList implements Serializable {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    /**
     * Scope identifier
     */
    protected java.lang.String scopeId;

    /**
     * Campaigns within this scope.
     */
    protected Campaign[] campaigns;

    /**
     * Default constructor
     */
    public ScopedCampaignList() {
    }

    /**
     * Constructor with scopeId and campaigns.
     * 
     * @param scopeId
     * @param campaigns
     */
    public ScopedCampaignList(String scopeId, Campaign[] campaigns) {
        // Both values are stored as given. The campaigns array is shared with the caller, not
        // copied.
        this.scopeId = scopeId;
        this.campaigns = campaigns;
    }

    /**
     * Gets the scopeId value for this ScopedCampaignList.
     * 
     * @return scopeId
     */
    public java.lang.String getScopeId() {
        return scopeId;
    }

    /**
     * Sets the scopeId value for this ScopedCampaignList.
     * 
     * @param scopeId
     */
    public void setScopeId(java.lang.String scopeId) {
        this.scopeId = scopeId;
    }

    /**
     * Gets the campaigns value for this ScopedCampaignList.
     * 
     * @return campaigns
     */
    public Campaign[] getCampaigns() {
        // Returns the stored array itself, so changes made by a caller alter this list. It is null
        // until set.
        return campaigns;
    }

    /**
     * Sets the campaigns value for this ScopedCampaignList.
     * 
     * @param campaigns
     */
    public void setCampaigns(Campaign[] campaigns) {
        this.campaigns = campaigns;
    }
}
