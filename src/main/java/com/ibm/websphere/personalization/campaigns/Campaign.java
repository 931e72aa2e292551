package com.ibm.websphere.personalization.campaigns;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * This value da represents all the attributes for an campaign in the
 * Faces Personalization repository
 * </p>
 *
 * @ibm-spi
 */
public interface Campaign extends Serializable {

    /**
     * Campaign name
     *
     * @return string campaign name
     */
    String getCampaignName();

    /**
     * Campaign priority
     *
     * @return cmapaign priority
     */
    int getPriority();

    /**
     * Campaign split
     *
     * @return campaign split
     */
    int getCampaignSplit();

    /**
     * Campaign start date/time
     *
     * @return campaign start date/time
     */
    Date getCampaignStart();

    /**
     * Campaign stop date/time
     *
     * @return campaign stop date/time
     */
    Date getCampaignStop();

}
