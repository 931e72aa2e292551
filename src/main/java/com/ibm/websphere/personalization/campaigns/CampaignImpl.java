package com.ibm.websphere.personalization.campaigns;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>This data access object represents all the attributes for an campaign in the
 * Faces Personalization repository</p>
 *
 * @ibm-private
 */
public class CampaignImpl implements Campaign, Serializable {
    // properties
    private String campaignName;
    private int priority;
    private int campaignSplit;
    private Date campaignStart;
    private Date campaignStop;
    /**
     * Set only through setCampaignState; both constructors leave it null, and the Campaign
     * interface does not expose it.
     */
    private String state;


    /**
     * Campian constuctor
     *
     * @param campaignName campaign name
     * @param priority campaign priority
     * @param campaignSplit share of traffic for this campaign
     * @param campaignStart campaign start date/time
     * @param campaignStop campaign stop date/time
     */
    public CampaignImpl(java.lang.String campaignName,
                        int priority,
                        int campaignSplit,
                        Date campaignStart,
                        Date campaignStop)
    {
        this.campaignName = campaignName;
        this.priority = priority;
        this.campaignSplit = campaignSplit;
        // The Date arguments are stored as passed, not copied, so later changes to the caller's
        // Date objects show through the getters.
        this.campaignStart = campaignStart;
        this.campaignStop = campaignStop;
    }

    /**
     * Campian constuctor
     *
     * @param campaignName campaign name
     */
    public CampaignImpl(java.lang.String campaignName) {
        // Priority and split stay 0 and both dates stay null, so isValid returns false until both
        // dates are set.
        this.campaignName = campaignName;
    }

    /**
     * Getter for property campaignName.
     *
     * @return Value of property campaignName.
     */
    public java.lang.String getCampaignName() {
        return this.campaignName;
    }

    /**
     * Getter for property priority.
     *
     * @return Value of property priority.
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * Setter for property priority.
     *
     * @param priority New value of property priority.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Getter for property campaignSplit.
     *
     * @return Value of property campaignSplit.
     */
    public int getCampaignSplit() {
        return this.campaignSplit;
    }

    /**
     * Setter for property campaignSplit.
     *
     * @param campaignSplit New value of property campaignSplit.
     */
    public void setCampaignSplit(int campaignSplit) {
        this.campaignSplit = campaignSplit;
    }

    /**
     * Getter for property campaignStart.
     *
     * @return Value of property campaignStart.
     */
    public java.util.Date getCampaignStart() {
        return this.campaignStart;
    }

    /**
     * Setter for property campaignStart.
     *
     * @param campaignStart New value of property campaignStart.
     */
    public void setCampaignStart(java.util.Date campaignStart) {
        this.campaignStart = campaignStart;
    }

    /**
     * Getter for property campaignStop.
     *
     * @return Value of property campaignStop.
     */
    public java.util.Date getCampaignStop() {
        return this.campaignStop;
    }

    /**
     * Setter for property campaignStop.
     *
     * @param campaignStop New value of property campaignStop.
     */
    public void setCampaignStop(java.util.Date campaignStop) {
        this.campaignStop = campaignStop;
    }


    public boolean isValid() {

        // Both dates must be non-null because filterCampaigns calls before and after on them. The
        // order of start and stop, the priority and the split are not checked.
        return ( campaignName != null && campaignName.length() > 0 &&
                 campaignStart != null &&
                 campaignStop != null);
    }


    /**
	 * Indicates whether some other object is "equal to" this one.
	 * Overrides the standard Object.equals() because campaignName is the
	 * key and must be unique.
	 **/
	public boolean equals (Object obj)
	{
		boolean b = false;
        if (obj instanceof CampaignImpl) {
            CampaignImpl vobj = (CampaignImpl)obj;
            // The name alone decides equality: two campaigns with the same name are equal whatever
            // their dates or priority, and two null names are equal through the == test. Only
            // CampaignImpl instances can match.
            b = (this.campaignName == vobj.getCampaignName()) ||
                (this.campaignName != null && this.campaignName.equals(vobj.getCampaignName()));
        }
		return b;
	}


	/**
	 * Returns a hash code value for this object.
	 * Overrides the standard Object.hashCode() because it uses
	 * equals() to filter duplicates.
	 */
	public int hashCode ()
	{
		// A null name hashes to 0, which keeps hashCode consistent with equals treating two null
		// names as equal.
		return this.campaignName == null ? 0 : this.campaignName.hashCode();
	}

    /**
     * diagnostics
     *
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("CampaignValue:  ");
        sb.append("campaignName=" + this.campaignName);
        sb.append(", priority=" + this.priority);
        sb.append(", split=" + this.campaignSplit);
        sb.append(", start=" + this.campaignStart);
        sb.append(", stop=" + this.campaignStop);
        sb.append(", state=" + this.state);
        return sb.toString();
    }

    /**
     * Getter for property state.
     *
     * @return Value of property state.
     */
    public String getCampaignState() {
        return this.state;
    }

    /**
     * Setter for property state.
     *
     * @param state New value of property state.
     */
    public void setCampaignState(String state) {
        this.state = state;
    }

}
