/*
 * Finds the campaigns and rule mappings that are active at a given date, reading them from the
 * repository service through a cache that preview requests bypass. Both finders cache the full
 * repository result, so the date filtering runs on every call, whether the cache hits or misses.
 * Campaigns are then reordered by randomizeEqualCampaigns, which expects ascending priority and
 * falls back to sortCampaigns when it finds otherwise. Each run of campaigns with equal priority
 * is shuffled by weighted draws on the campaign split. Before their date check, rule mappings can
 * be swapped for preview copies held in a request attribute.
 */
package com.ibm.websphere.personalization.campaigns;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.FindByIdCacheIdGenerator;
import com.ibm.websphere.personalization.service.ServiceException;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * <p>
 * Finder for campaign objects associated with a selected state.
 * </p>
 *
 */
public class CampaignsFinder {

    private static final Logger log = LogFactory.getLog(CampaignsFinder.class);

    /**
     * A single static generator serves every instance and call; getRandomNumber is its only user.
     */
    private static Random randomGenerator = new Random();


    // Cache(s) enable flags
    protected final static boolean CAMPAIGNS_CACHE_ENABLED = CacheManager.isCacheEnabled("ibmpznnt:campaign");
    /**
     * Both flags are read once when the class loads, so a later change to the cache configuration
     * is not seen here.
     */
    protected final static boolean RULE_MAPPING_CACHE_ENABLED = CacheManager.isCacheEnabled("ibmpznnt:ruleMappings");


    /**
     * Find List of campaign objects associated with a state and a select date
     *
     * @param state for the campaigns
     * @param date select campaigns active on a given date
     *
     */
    public Campaign[] findActiveCampaignsByStateAndTime(String state, java.util.Date date, RequestContext requestContext){

        if (log.isEntryExitEnabled())
            log.entering(CampaignsFinder.class.getName(), "findActiveCampaignsByStateAndTime" ,new Object[] {state, date, requestContext});

        Campaign[] campaigns = null;
        // The key depends on state only and not on date, because the cached array holds every
        // campaign for the state and filterCampaigns applies the date afterwards.
        String cacheId = FindByIdCacheIdGenerator.getId("ibmpznnt:campaign", state);
        // Preview requests neither read nor write the cache, so preview results and live results
        // are never shared through it.
        if ( CAMPAIGNS_CACHE_ENABLED && !requestContext.isPreviewMode() ) {
            campaigns = (Campaign[])CacheManager.get(CacheManager.CAMPAIGN_CACHE_NAME, cacheId);
            if ( campaigns != null ) {
                if (log.isDebugEnabled()) {
                    log.debug("findActiveCampaignsByStateAndTime", "campaigns cache hit");
                }
                // filterCampaigns builds a new array, so the cached array itself is never narrowed
                // to one date.
                campaigns = filterCampaigns(campaigns, date);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("findActiveCampaignsByStateAndTime", "campaigns cache miss");
                }
            }
        }
        if ( campaigns == null ) {
            try {

                IRepositoryService repositoryService = (IRepositoryService) ServiceManager.getInstance().getService( IRepositoryService.class, requestContext );
                campaigns = repositoryService.findCampaigns(state, null, null, requestContext);

                if ( CAMPAIGNS_CACHE_ENABLED  && !requestContext.isPreviewMode() && campaigns != null ) {
                    int cachePriority = CacheManager.getCachePriority("ibmpznnt:campaign");
                    int cacheTimeout = CacheManager.getCacheTimeout("ibmpznnt:campaign");
                    // The array is cached before filtering so that later calls with other dates
                    // can reuse it.
                    CacheManager.put(CacheManager.CAMPAIGN_CACHE_NAME, cacheId, campaigns, cachePriority, cacheTimeout);
                }
                campaigns = filterCampaigns(campaigns, date);

            }
            catch (ServiceException e) {
                // On either failure the error is logged and campaigns stays null, so the method
                // returns null instead of throwing.
                log.error(CampaignsFinder.class.getName(), "findActiveCampaignsByStateAndTime", "error getting repository service", e);
            }
            catch (PersonalizationException pe) {
                log.error(CampaignsFinder.class.getName(), "findActiveCampaignsByStateAndTime", "error getting campaigns from repository", pe);
            }
        }

        if (campaigns != null) {
            // Arrays.asList gives a fixed-size list backed by the array; sortCampaigns only calls
            // set on it, which such a list allows.
            campaigns = randomizeEqualCampaigns(Arrays.asList(campaigns));
        }

        if (log.isEntryExitEnabled())
            log.exiting(CampaignsFinder.class.getName(), "findActiveCampaignsByStateAndTime", campaigns);

        return campaigns;
    }


    public List findRuleMappingsBySpotAndTime(String spot, String ruleSetId, String modeInstanceId, java.util.Date date, RequestContext requestContext) {

        if (log.isEntryExitEnabled())
            log.entering(CampaignsFinder.class.getName(), "findRuleMappingsBySpotAndTime" ,new Object[] {spot, modeInstanceId, date, requestContext});

        RuleMapping[] mappings = null;
        // The key is the plain concatenation of ruleSetId and modeInstanceId.
        String cacheId = FindByIdCacheIdGenerator.getId("ibmpznnt:ruleMappings", ruleSetId+modeInstanceId);
        if ( RULE_MAPPING_CACHE_ENABLED && !requestContext.isPreviewMode() ) {
            mappings = (RuleMapping[])CacheManager.get(CacheManager.RULE_MAPPING_CACHE_NAME, cacheId);
            if ( mappings != null ) {
                if (log.isDebugEnabled()) {
                    log.debug("findRuleMappingsBySpotAndTime", "rule mappings cache hit");
                }
                // Cache hits only happen outside preview mode, so the preview substitution in
                // filterRuleMappings takes effect only on the repository path.
                mappings = filterRuleMappings(mappings, date, requestContext);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("findRuleMappingsBySpotAndTime", "rule mappings cache miss");
                }
            }
        }
        if ( mappings == null ) {
            try {

                IRepositoryService repositoryService = (IRepositoryService) ServiceManager.getInstance().getService( IRepositoryService.class, requestContext );
                mappings = repositoryService.findRuleMappings(ruleSetId, modeInstanceId, null, null, requestContext);

                if ( RULE_MAPPING_CACHE_ENABLED && !requestContext.isPreviewMode() && mappings != null  ) {
                    int cachePriority = CacheManager.getCachePriority("ibmpznnt:ruleMappings");
                    int cacheTimeout = CacheManager.getCacheTimeout("ibmpznnt:ruleMappings");
                    CacheManager.put(CacheManager.RULE_MAPPING_CACHE_NAME, cacheId, mappings, cachePriority, cacheTimeout);
                }
                if ( mappings != null ) {
                    mappings = filterRuleMappings(mappings, date, requestContext);
                }

            }
            catch (ServiceException e) {
                log.error(CampaignsFinder.class.getName(), "findRuleMappingsBySpotAndTime", "error getting repository service", e);
            }
            catch (PersonalizationException pe) {
                log.error(CampaignsFinder.class.getName(), "findRuleMappingsBySpotAndTime", "error getting rule mappings from repository", pe);
            }
        }

        if (log.isEntryExitEnabled())
            log.exiting(CampaignsFinder.class.getName(), "findRuleMappingsBySpotAndTime", mappings);

        // Callers get a new, growable ArrayList, which is empty when the lookup failed or found
        // nothing.
        return mappings == null ? new ArrayList() : new ArrayList(Arrays.asList(mappings));

    }


	/**
	 * Keeps campaigns whose start is strictly before date and whose stop is strictly after it, in
	 * their original order. With start 09:00 and stop 17:00, a date of 12:00 is kept, while 17:00
	 * or 09:00 is dropped.
	 */
	public Campaign[] filterCampaigns(Campaign[] campaigns, java.util.Date date)
	{
		List list = new ArrayList(campaigns.length);
        for (int i=0; i<campaigns.length; i++) {
            if ( date.before(campaigns[i].getCampaignStop()) && date.after(campaigns[i].getCampaignStart())) {
                list.add(campaigns[i]);
            }
        }
        return (Campaign[])list.toArray(new Campaign[list.size()]);

	}

	public RuleMapping[] filterRuleMappings(RuleMapping[] mappings, java.util.Date date, RequestContext requestContext)
	{
		List list = new ArrayList(mappings.length);
        for (int i=0; i<mappings.length; i++) {
            RuleMapping mapping = mappings[i];
            // check for "preview" mode
            if (requestContext.isPreviewMode()) {
                // A preview copy with the same mapping id replaces the repository mapping; when
                // there is none, the original is checked.
                RuleMapping rm = getPreviewRuleMapping(mapping.getRuleMappingId(), requestContext);
                if (rm != null) {
                    mapping = rm;
                }
            }
            // Default mappings pass whatever their dates are; all others use the same strict start
            // and stop window as filterCampaigns.
            if ( mapping.isDefault() || ( date.before(mapping.getMappingStop()) && date.after(mapping.getMappingStart()) ) ) {
               list.add(mapping);
            }
        }
        return (RuleMapping[])list.toArray(new RuleMapping[list.size()]);
	}




    /**
     * Get preview rule mapping from preview request attribute map
     *
     * @param ruleMappingId mapping id
     * @return preview rule mapping
     */
    protected RuleMapping getPreviewRuleMapping(String ruleMappingId, RequestContext requestContext) {

        // Stays null when the attribute is missing, is not a Map, or holds no RuleMapping under
        // this id, so the caller keeps its own mapping.
        RuleMapping mapping = null;

        // check for preview map
        Object obj = requestContext.getRequestAttribute("pzn.previewArtifacts");
        if (obj instanceof Map) {

            // get preview artifact from map
            obj = ((Map)obj).get(ruleMappingId);
            if (obj instanceof RuleMapping) {

                // found preview artifact!
                mapping = (RuleMapping)obj;
                if (log.isDebugEnabled()) {
                    log.debug("getPreviewRule", "found artifact from preview artifact map", obj);
                }

            }
            else if (log.isDebugEnabled()) {
                log.debug("getPreviewRule", "artifact from preview artifact map is not of expected type", obj);
            }

        }

        return mapping;
    }




	/**
	 * Expects campaigns in ascending priority order. It walks each run of equal priority and
	 * writes that run into sortedCampaigns in weighted random order, while the runs themselves
	 * keep their ascending order. The result has the input's length.
	 */
	public Campaign[] randomizeEqualCampaigns(List campaigns)
	{

        if (log.isEntryExitEnabled())
            log.entering(CampaignsFinder.class.getName(), "randomizeEqualCampaigns" ,campaigns);
		Campaign[] sortedCampaigns = new Campaign[campaigns.size()];
		ArrayList splitList = new ArrayList();
		Campaign currentCampaign = null;
		ArrayList equalCampaigns = new ArrayList();

		int k = 0;
		int i = 0;
		while (i < campaigns.size())
		{
			splitList.clear();
			int totalSplit = 0;
			int campaignCount = 0;
			// A value of -1 means no priority has been read yet for this run; the first campaign
			// read sets it.
			int currentPriority = -1;
			do
			{
				if (i >= campaigns.size()) {
					break;
				}
				currentCampaign = (Campaign) campaigns.get(i);
				try
				{
					if (currentPriority == -1) {
						currentPriority = currentCampaign.getPriority();
					}
					if (currentPriority == currentCampaign.getPriority())
					{
						// campaignCount is the position within the run, so equalCampaigns and
						// splitList stay parallel.
						equalCampaigns.add(campaignCount, currentCampaign);
						int split = currentCampaign.getCampaignSplit();
						splitList.add(campaignCount, new Integer(split));
						i++;
						campaignCount++;
						totalSplit += split;
						continue;
					}
					// A smaller priority after a larger one means the input was not ascending.
					// sortCampaigns sorts the list in place, and the method restarts on it,
					// dropping the work done so far.
					if (currentPriority > currentCampaign.getPriority())
					{
						// Campaign priority is before current it is an error
						// Recursive call to fix it
						List restList = sortCampaigns(campaigns);
						return randomizeEqualCampaigns(restList);
					}
					// A larger priority ends the run, and i is left on that campaign so that it
					// opens the next run.
					break;
				} catch (Exception ex)	{
					// An exception while reading a campaign advances i past it, so the scan can
					// continue.
					i++;
				}
			}
			while (true);

			// Creating a list of equal priority campaigns
			try
			{
				// Each pass picks one campaign with a probability proportional to its split and
				// removes it; the last one left takes the next slot without a draw.
				while (equalCampaigns.size() > 1)
				{
					// the interval we choose in - 0...totalSplit
                    int campaignCursor = 0;
                    int choice;

					// When the splits in the run add up to zero, the cursor stays at 0 and the
					// campaigns keep their list order.
					if (totalSplit != 0)
					{
                        choice = getRandomNumber(totalSplit);
                        // now we have to find from what campaign to start looking for
                        // TotalSplit    campaign.Split    TotalSplit-campaign.Split
                        //     150              100              50
                        //      50               50                0
                        //       0              100              -100  NOT FIT
                        int runningSplit = 0;
                        campaignCursor = 0;
                        // let's find in what interval the choice falls
                        while (campaignCursor < splitList.size())
                        {
                            // With splits [100, 50], totalSplit is 150. For a choice of 120, the
                            // runningSplit of 100 is not above it, so the cursor moves to 1; 150
                            // is above it, so the second campaign is chosen. Choices 0 to 99 pick
                            // the first campaign and 100 to 149 the second, which gives odds of
                            // 2:1.
                            runningSplit += ((Integer)splitList.get(campaignCursor)).intValue();
                            // Now this is a correct campaigns if choice < runningSplit
                            //
                            if (runningSplit > choice) {
                                break;
                            }
                            else {
                                // let's go to the next campaign in the list
                                if (campaignCursor<(splitList.size()))
                                  campaignCursor++;
                            }
                        };
					}

					Campaign chosenCampaign = (Campaign) equalCampaigns.remove(campaignCursor);
					splitList.remove(campaignCursor);
					sortedCampaigns[k] = chosenCampaign;

					// Reducing totalSplit by the chosen split keeps the draw range equal to the
					// sum of the remaining splits.
					totalSplit -= chosenCampaign.getCampaignSplit();
					k++;
				}

				Campaign lastCampaign = (Campaign) equalCampaigns.remove(0);
				sortedCampaigns[k] = lastCampaign;
				k++;
			} catch (Exception ex) {
				// On any failure, k skips ahead by the number of campaigns still in the run.
				k += equalCampaigns.size();
			}
		}

        if (log.isEntryExitEnabled())
            log.exiting(CampaignsFinder.class.getName(), "randomizeEqualCampaigns", sortedCampaigns);

        return sortedCampaigns;
	}

	static private int getRandomNumber(int totalSplit) {
		// nextDouble lies in [0, 1), so scaling and truncating it gives values from 0 to
		// totalSplit minus 1 when totalSplit is positive. For example, 0.73 times 150 is 109.5,
		// which gives 109.
		int interval = new Double(randomGenerator.nextDouble() * totalSplit).intValue();
		return interval;
	}

	/**
	 * Bubble sort by ascending priority, done in place through List.set. It swaps only on a
	 * strictly greater priority, so campaigns with equal priority keep their relative order, and
	 * the same list is returned.
	 */
	private List sortCampaigns(List campaigns)
	{

        if (log.isEntryExitEnabled())
            log.entering(CampaignsFinder.class.getName(), "sortCampaigns" ,campaigns);
    	int size = campaigns.size();
        for (int i = 0; i < size - 1; i++)
        {
            for (int j = 0; j < size - 1 - i; j++)
            {
            	Campaign value1 = (Campaign)campaigns.get(j);
            	Campaign value2 = (Campaign)campaigns.get(j+1);
                if (value1.getPriority() > value2.getPriority())
                {
                    campaigns.set(j, value2);
                    campaigns.set(j+1, value1);
                }
            }
        }
        if (log.isEntryExitEnabled())
            log.exiting(CampaignsFinder.class.getName(), "sortCampaigns", campaigns);
		return campaigns;
	}

}
