package com.ibm.websphere.personalization;

import com.ibm.wcp.runtime.ScopeManager;
import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.CampaignsFinder;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.personalization.rules.PznOrderComparator;
import com.ibm.websphere.personalization.service.ServiceException;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.ServiceNotFoundException;
import com.ibm.websphere.personalization.service.feedback.IFeedbackService;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.util.trace.PznRuntimeLogger;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.SelectQuery;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @ibm-api
 *
 * Runtime access point for a Content Spot: finds the rule mapped to the spot
 * through the active campaigns of the current scope, fires that rule and
 * exposes its results as content or profiles.
 * <p>
 * The <b>getContent</b> and <b>getProfiles</b> methods fire the rule
 * if it has not fired already.
 */
public class RuleTrigger implements Serializable {
	
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 
  
  private static final Logger log = LogFactory.getLog(RuleTrigger.class);

  /**
   * can be set to filter rule results 
   */
  protected RuleExit ruleExit;
  
  /**
   * Can be set to pass additional query parameters to the rule executor.
   */
  protected Query additionalQuery=null;

  /**
   * can be set to filter rule results for all content spots
   */
  protected static RuleExit defaultRuleExit;
  
  static {
    // A missing, blank or unloadable class name leaves defaultRuleExit null. Every failure,
    // including errors, is caught so the class still loads. The named class needs a public
    // no-argument constructor.
    String clazz = "";
    try {
      clazz = PersConfig.getString("rulesEngine.defaultRuleExit");
      if ((clazz!=null) && (clazz.trim().length()>0)) {
        defaultRuleExit = (RuleExit) Class.forName(clazz).newInstance();
        if ( log.isDebugEnabled() ) {
          log.debug("static init", "loaded default rule exit", new Object[] { clazz, defaultRuleExit });
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  /**
   *   when true, results from the runtime portion of a preview operation are included in preview.
   *   This property can be set via the system property includeRuntimeResultsInPreview,   default value is true
   */
  public static boolean includeRuntimeResultsInPreview = System.getProperty("includeRuntimeResultsInPreview")==null || !System.getProperty("includeRuntimeResultsInPreview").equalsIgnoreCase(Boolean.FALSE.toString());
  
  /**
   *   when true, rule trigger will try the remaining rule mappings of the campaigns
   *   until a rule returns non empty results.
   *   This property can be set via the system property useCascadingCampaigns, default is true
   */
  public boolean useCascadingCampaigns = System.getProperty("useCascadingCampaigns")==null || !System.getProperty("useCascadingCampaigns").equalsIgnoreCase(Boolean.FALSE.toString());
    
  private int _pageRetrieved = -1;
  private int _retrievedItems = 0;
  private int _maxAvailableItems = -1;
  private boolean _allItemsRetrieved = false;
  
  /**
   * Returns the name of the campaign that contains the rule mapping that drives
   * the rule (content spot) whose results are accessed here.
   * @return the campaignName
   */
  public String getCampaignName() {
    return campaignName;
  }
  /**
   * sets the name of the campaign for this instance of RuleTrigger
   * 
   * @param campaignName the campaignName to set
   */
  protected void setCampaignName(String campaignName) {
    this.campaignName = campaignName;
  }
  /**
   * Save the mapping for this RuleTrigger
   * @param ruleMapping
   */
  protected void setRuleMapping(RuleMapping ruleMapping) {
    this.ruleMapping = ruleMapping;
    // The mapping's context id replaces any rule name set earlier.
    setRuleName(ruleMapping.getRuleContextId());
  }
  
  /**
   * Get the mapping for this RuleTrigger
   * @return ruleMapping
   */
  protected RuleMapping getRuleMapping() {
    return this.ruleMapping;
  }

  protected String scopeId = null;

  protected static final CampaignsFinder CAMPAIGNS_FINDER = new CampaignsFinder();

  /** the "name" of the resource collection that was loaded as a result of this rule */
  protected String resourceCollectionName = null;

  /** the ordering used to categorize the results */
  protected PznOrderComparator categorizationOrder = null;
  
  /**
   * Constructor.
   */
  public RuleTrigger() {
    // Each trigger takes the default exit present at construction. The one default instance is
    // shared by every trigger created afterwards.
    ruleExit = defaultRuleExit;
  }

  /**
   * Constructor with the display name of the RuleTrigger
   * @param displayName
   */
  RuleTrigger(String displayName) {
    this();
    setDisplayName(displayName);
  }
  /**
   * Return the name of the context for the rule being fired.
   * @return
   */
  public String getRuleName() {
	  if ( log.isDebugEnabled() ) {
		log.debug("getRuleName", "getting rule name for ruleMapping",   ruleMapping );
	  }
    return this.ruleName;
  }
  /**
   * sets the rule name  Typcally set at runtime by the Content Spot
   * @param ruleName
   */
  public void setRuleName(String ruleName) {
    this.ruleName = ruleName;
  }

  /**
   * Return the UUID of the context for the rule being fired.
   * @return
   */
  public String getRuleId() {
    return this.ruleUuid;
  }
  /**
   * sets the rule UUID  Typcally set at runtime by the Content Spot
   * @param ruleUuid
   */
  public void setRuleId(String ruleUuid) {
    this.ruleUuid = ruleUuid;
  }

  protected String ruleName;
  protected String ruleUuid;
  protected String campaignName;
  protected String displayName;
  protected List ruleMappingsList;
  protected RuleMapping ruleMapping;
  
  public String getDisplayName() {
    if (displayName != null) {
    	return displayName; 
    }
    return this.getClass().getName();
  }
  
  public void setDisplayName(final String displayName) {
     this.displayName = displayName;
  }
  
  /**
   * Return the name of the Content Spot.
   * @return The name of the Content Spot.
   */
  public String getContentSpotName() {
  	// Without an explicit name, the spot name is the scope path joined with the display name,
  	// which itself defaults to the class name.
  	if (contentSpotName == null)
  		return PathUtil.combinePaths(getScopeId(), getDisplayName());
  	return contentSpotName;
  }
  
  /**
   * Sets the name to use for the Content Spot.
   */
  public void setContentSpotName(String contentSpotName) {
  	this.contentSpotName = contentSpotName;
  }
  
  public void setName(String name) {
  	this.displayName = name;
  }
  private String contentSpotName;
	protected String contentSpotUuid;
  
  /**
   * Returns the UUID for the rule context associated with the displayName and scope.
   * This value is usually set by the Content Spot code.
   * @return The contentSpotUuid
   */
  public String getContentSpotId() {
      return contentSpotUuid;
  }
  
  /**
   * Used by the Content Spot to set the Uuid of the rule context.
   * @param contentSpotId
   */
  public void setContentSpotId(String contentSpotId) {
      this.contentSpotUuid = contentSpotId;
  }
  
  /**
   * Clearing both attributes makes the next trigger in this session re-query the active campaigns
   * and draw a new weighted number.
   */
  public static void resetContext(RequestContext context) {
    context.removeSessionAttribute(TRIGGER_NUMBER_KEY);
    context.removeSessionAttribute(CAMPAIGN_LIST_KEY);
  }

  private static String trimExtension(String str){
  	if (str != null){
  		// Only the last dot counts; for example "a.b.gif" becomes "a.b".
  		int startOfExtension = str.lastIndexOf('.');
  		if(startOfExtension != -1){
  			str = str.substring(0,startOfExtension);
  		}
  	}
	return str;
  }
  
  private static String getExtension(String str){
  	String extension = null;
  	if (str != null){
  		
  		extension = "";
  		// Strings of 4 characters or fewer yield "" even if they contain a dot. The returned
  		// extension keeps its dot; for example "logo.gif" gives ".gif".
  		if(str.length() > 4){
  			int startOfExtension = str.lastIndexOf(".");
  			if (startOfExtension >= 0){
  				extension = str.substring(startOfExtension, str.length());
  			}
  		}
  	}
	return extension;
  }
  
  protected Object[] content = null;
  
  /**
   *Constant for timestamp of profiles captured.
   *TIMESTAMP_PATTERN_352 is used for OS other than OS/400
   */
  private final static String TIMESTAMP_PATTERN_352 = "yyyy-MM-dd HH:mm:ss";

  /**
   *Constant for timestamp of profiles captured.
   *TIMESTAMP_PATTERN_OS400_352 is used for OS/400
   */
  private final static String TIMESTAMP_PATTERN_OS400_352 = "yyyy-MM-dd-HH.mm.ss";
  
  /**
   *Constant for name of GIF used for placeholders in preview mode.
   */
  private final static String CONTENT_SPOT_GIF_NAME = "placeholder.gif";  

  private final static String ACTIVATE_SPOT_IFRAME_ID = "wcp_activateSpotIFrame";
  
  protected String name = null;
  /**
   *  date used for "as of" processing; used for auditing when longer than 8 characters
   */
  protected String asOfDate = null;
  
  /**
   * the start index where to start searching for content. Used for scrolling/paging thru 
   * a result list.
   */
  protected String startIndex = null; 
  /**
   * Should errors during trigger be thrown
   */
  protected boolean showErrors = false; 
  /**
   * Should audit data be written
   */
  protected boolean audit = false; 

  /**
   * Used to override the limit value for the search results from the rule runtime
   */
  protected String limit;
  
  /**
   * the context of the current request
   */
  protected RequestContext requestContext;
  protected HttpServletRequest req = null;
  private static final String RESOURCE_COLLECTION_NAMES_KEY =
      "com.ibm.wcp.resourceCollectionNames";
  /**
   * the name of attribute that tracks campaignList associated with a session
   */
  private static final String CAMPAIGN_LIST_KEY = 
      "com.ibm.wcp.campaignList";
  /**
   * the name of attribute that tracks the rule mapping test approach selected
   */
  private static final String TRIGGER_NUMBER_KEY = 
      "com.ibm.wcp.triggerNumber";

  /**
   * Returns the as-of date if set, otherwise the request date (or now) formatted.
   */
  protected String dateUsed() {
    // An as-of value of 8 characters or fewer is ignored in favour of the request time.
    if (asOfDate != null && asOfDate.length() > 8) {
      return asOfDate;
    }
    Date date = requestContext.getRequestDate();
    if (date == null) {
      date = new Date(System.currentTimeMillis());
    }
    return new SimpleDateFormat("yyyy-MM-dd-HH.mm").format(date);
  }
  
  private String getFormattedDateString(Date date) {
    String pattern = RuleTrigger.TIMESTAMP_PATTERN_352;
    // Only an exact "OS/400" os.name selects the dash-and-dot pattern.
    if (System.getProperty( "os.name").equals("OS/400")) {
      pattern = RuleTrigger.TIMESTAMP_PATTERN_OS400_352;
    }
		return new SimpleDateFormat(pattern).format(date);
	}

  public boolean getAudit() {
    return audit;
  }

  /**
   * Returns the name of the ContentResourceCollection that was the result of the rule.
   * If the rule isn't defined with a ContentResourceCollection as a result, 
   * this will return an empty string.
   * Fires the rule if no name is known yet.
   * @return Name of the ContentResourceCollection that was the result of the rule.
   * @throws Throwable
   */
  public String getContentResourceCollectionName() throws Throwable {
      if (resourceCollectionName == null) {
          trigger();
      }
      return resourceCollectionName;
  }

  /**
   * Sets the name of the ContentResourceCollection that is the result of the rule.
   * @param contentResourceCollectionName
   */
  public void setContentResourceCollectionName(String contentResourceCollectionName) {
      this.resourceCollectionName = contentResourceCollectionName;
  }

  /**
   * Sets the categorization for the results: the results are ordered on the
   * given keyword, ascending when categorizationOrder is true, otherwise descending.
   * The categorizationUnMatchedFlag is not used.
   * @param categorizationKeywords
   * @param categorizationUnMatchedFlag
   * @param categorizationOrder
   */
  public void setCategorization(String categorizationKeywords, boolean categorizationUnMatchedFlag, boolean categorizationOrder) {
	  this.categorizationOrder = new PznOrderComparator();
	  this.categorizationOrder.addCondition(categorizationKeywords, categorizationOrder ? "ascending" : "descending");
  }
  
  /** returns a single classification  for getClassification(i) ie. ["low" ] */
  public String getClassification(int i) throws ArrayIndexOutOfBoundsException {
	  if (log.isEntryExitEnabled()) {
		  log.entering(RuleTrigger.class.getName(), "getClassification"); 
	  }
  	// Any firing failure, or a missing result, is reported as an index error. A non-String element
  	// fails the cast below.
  	try {
    	if ( content == null  ) trigger();
  	}  catch ( Throwable t ) {
  		throw new ArrayIndexOutOfBoundsException();
  	}
    if ( content == null   ) throw new ArrayIndexOutOfBoundsException();
    if (log.isEntryExitEnabled()) {
    	log.exiting(RuleTrigger.class.getName(), "getClassification", content[i]); 
    }
    return (String)content[i]; 
  }		
  
  /** returns a classificatios[i] for getClassifications() ie. ["low ", "very low"] */
  public String[] getClassifications() {
	  if (log.isEntryExitEnabled()) {
		  log.entering(RuleTrigger.class.getName(), "getClassifications"); 
	  }
		String[] ret = null;
  	try {
    	// Firing errors are swallowed here. The result is null when there are no results or the
    	// first element is not a String, and every element is then cast to String.
    	if ( content == null   ) trigger();
  	}  catch ( Throwable t ) {
  	}
  	if ( content != null   && content.getClass().isArray() && content.length > 0 &&
  			((content[0] instanceof String)) )  {
  		ret = new String[content.length];
  		for (int i=0; i<content.length; i++) {
  			ret[i]= (String)content[i]; 
  		}
  	}  	
    if (log.isEntryExitEnabled()) {
    	log.exiting(RuleTrigger.class.getName(), "getClassifications", ret); 
    }
    return ret;
  }		
 
  /** returns a single profile  for getProfiles(i) ie. "low" */
  public String getProfile(int i) throws Throwable {
	  if (log.isEntryExitEnabled()) {
		  log.entering(RuleTrigger.class.getName(), "getProfile"); 
	  }
  	String ret = ""; 
    if ( content == null  ) trigger();
    if ( content == null  ) throw new ArrayIndexOutOfBoundsException();
    // An index at or past the length returns "" instead of throwing. A negative index still throws
    // from the array access.
    if ( content.length > i  && (content[i] instanceof String) ) ret=  (String)content[i]; 
  	if (log.isEntryExitEnabled()) {
    	log.exiting(RuleTrigger.class.getName(), "getProfile", ret); 
  	}
    return ret;
		}		
  /**
   * returns an array of strings that identifies how a request is classified. (Administrator defined)
   * ie. ["123 ", "low"]
   * @return - a string array of profiles
   * @throws Throwable - if cannot be determined
   */
	public String[] getProfiles() throws Throwable {
		if (log.isEntryExitEnabled()) {
			log.entering(RuleTrigger.class.getName(), "getProfiles");
		}
		String[] ret = null;
		// Unlike getClassifications, firing errors propagate to the caller here.
		if (content == null)
			trigger();
		if (content != null && ((content.getClass()).isArray())
				&& content.length > 0
				&& (content[0] instanceof String)) {
			ret = new String[content.length];
			for (int i = 0; i < content.length; i++) {
				ret[i] = (String) content[i];
			}
		}
		if (log.isEntryExitEnabled()) {
			log.exiting(RuleTrigger.class.getName(), "getProfiles", ret);
		}
		return ret;
	}
  
  /**
   * Returns the value of any rule results from the rule specified for this RuleTrigger.  
   * If the rule hasn't run yet, it will be fired via this call.
   * @return an array of Objects.
   */
	public Object[] getContent() {
		if (log.isEntryExitEnabled()) {
			log.entering(RuleTrigger.class.getName(), "getContent");
		}
		// Errors are only printed. Content may stay null, in which case the next call fires again.
		try {
			if (content == null)
				trigger();
		}  catch (Throwable t) {
			t.printStackTrace();
		}
		if (log.isEntryExitEnabled()) {
			log.exiting(RuleTrigger.class.getName(), "getContent", content);
		}
		return content;
  }

	/**
	 * Returns the value of a specific element of the results associated with this
	 * rule firing.
	 * 
	 * @param i -
	 *            the index of the result (starting at 0)
	 * @return a result/value at element index of a set of array elements, or null
	 *             if there are no results
	 */
	public Object getContent(int i) {
		if (log.isEntryExitEnabled()) {
			log.entering(RuleTrigger.class.getName(), "getContent");
		}
		Object ret = null;
		try {
			if (content == null)
				trigger();
		}  catch (Throwable t) {
			t.printStackTrace();
		}
		if (content != null && content.length > 0) {
			ret = content[i];
		}
		if (log.isEntryExitEnabled()) {
			log.exiting(RuleTrigger.class.getName(), "getContent", ret);
		}
		return ret;
	}

  /**
   * Returns the value of any rule results from the rule specified for this RuleTrigger.  
   * If the rule hasn't run yet, it will be fired via this call.
   * @return an array of Objects.
   * @throws Throwable
   */
	public Object[] getRuleResults()  throws Throwable {
		if (log.isEntryExitEnabled()) {
			log.entering(RuleTrigger.class.getName(), "getRuleResults");
		}
    if ( content == null ) trigger();
    if (log.isEntryExitEnabled()) {
    	log.exiting(RuleTrigger.class.getName(), "getRuleResults", content);
    }
    return content;
  }
  
	/**
	 * Returns the value of a specific element of the results associated with this
	 * rule firing.
	 * 
	 * @param i -
	 *            the index of the result (starting at 0)
	 * @return a result/value at element index of a set of array elements
	 * @throws Throwable
	 *             - if cannot be determined
	 */
	public Object getRuleResults(int i) throws Throwable {
		if (log.isEntryExitEnabled()) {
			log.entering(RuleTrigger.class.getName(), "getRuleResults");
		}
		getRuleResults();
		if (log.isEntryExitEnabled()) {
			if (content != null) {
				log.exiting(RuleTrigger.class.getName(), "getRuleResults",
						content[i]);
			} else {
				log.exiting(RuleTrigger.class.getName(), "getRuleResults");
			}
		}
		return content[i];
	}
  
  /**
   * Returns a hyperlinked anchor tag used to preview this Content Spot.
   * This implementation returns an empty string; it can be overridden
   * by subclass implementations.
   * 
   * @return A string representation of a hyperlinked anchor tag used to preview this
   * Content Spot.
   * @throws Throwable - if the preview link could not be generated
   */
  public String getPreviewAnchorTag() throws Throwable {
    return getPreviewAnchorTag(null);
  }
  
  /**
   * Returns a hyperlinked anchor tag used to preview this Content Spot.
   * This implementation returns an empty string; it can be overridden
   * by subclass implementations.
   * 
   * @param response A HttpServletResponse object that can be used to encode the target URL.
   * Can be null.
   * 
   * @return A string representation of a hyperlinked anchor tag used to preview this
   * Content Spot.  
   * @throws Throwable - if the preview link could not be generated
   */
  public String getPreviewAnchorTag(HttpServletResponse response) throws Throwable {
      return "";
  }
  
  /**
   * Select the rule mapping from within a campaign
   * per the following rules:
   * 
   * 1) use the mappings of the campaign that comes first in the campaign list.
   * 2) if there are multiple mappings within the selected campaign,
   *    pick one at random, weighted by mapping split.
   *   
   * @param campaigns
   * @param tryThese
   * @return ruleMapping to use
   */
  protected RuleMapping selectRule(Campaign[] campaigns, List tryThese) {
	  if (log.isEntryExitEnabled()) {
		  log.entering(RuleTrigger.class.getName(), "selectRule", 
				  new Object[] {(campaigns != null ? Arrays.asList(campaigns) : null), 
				                tryThese}); 
	  }
	  RuleMapping rm = null;
	  try {
		  int split = 0;
		  int keyIndex = 0;
		  List vals = new ArrayList();
		  List keys = new ArrayList();
		  // The first mapping's campaign is only a starting point. Any mapping whose campaign sits
		  // earlier in the list replaces it. A campaign not in the list gets index
		  // campaigns.length, so it ranks after every listed one. An empty tryThese throws here
		  // and the method returns null.
		  int campaignIndex = getCampaignIndex(campaigns, ((RuleMapping)tryThese.get(0)).getCampaignName());
		  /*
		   * collect the mappings and their splits for the campaign
		   * with the lowest index in the campaign list.
		   */
		  for (Iterator i=tryThese.iterator(); i.hasNext();) {
			  rm = (RuleMapping)i.next();
			  int nextCampaignIndex = getCampaignIndex(campaigns, rm.getCampaignName());
			  // An earlier campaign discards everything gathered so far. Only mappings of the
			  // lowest-index campaign compete, in the order they appear in tryThese.
			  if (nextCampaignIndex < campaignIndex ) {
				  campaignIndex = nextCampaignIndex;
				  vals.clear();
				  keys.clear();
				  split = 0;
				  keyIndex = 0;
			  }
			  if (nextCampaignIndex == campaignIndex) {
				  keys.add(keyIndex, rm);
				  int ms = rm.getMappingSplit();
				  vals.add(keyIndex, new Integer(ms));
				  keyIndex++;
				  split += ms;
			  }
		  }
		  if (keys.size() > 1) {
			  if ( log.isDebugEnabled() ) {
				  log.debug("selectRule","Competing Rule mappings size="+keys.size());
				  log.debug("selectRule","Competing Rule mappings List", keys);
			  }			      
			  /*
			   * If we get here, there is more than one rule 
			   * mapping for the selected campaign.
			   */
			  int keyUsed = 0;
			  // When every competing mapping has a split of 0, keyUsed stays 0 and the first
			  // collected mapping wins.
			  if (split != 0) {
				  // rand falls in 0..split-1 because the stored fraction is below 1 and the
				  // product is truncated.
				  int rand=getTriggerNumber(split);
				  int found = 0;
				  keyUsed=0;
				  // This walks the cumulative splits until they pass rand. For example, with
				  // splits 20, 30 and 50 the total is 100. A stored fraction of 0.35 gives rand
				  // 35. The running sum 20 is not above 35, but 50 is, so the second mapping is
				  // chosen.
				  while (keyUsed<vals.size()){
					  found+=((Integer)vals.get(keyUsed)).intValue();
					  if (found > rand) break;
					  if (keyUsed < vals.size()) keyUsed++;
				  }
			  }
			  rm = (RuleMapping)keys.get(keyUsed);
		  } else if (keys.size()>0) {
			  rm = (RuleMapping)keys.get(0);
		  }
	  } catch ( Throwable t ) {
		  t.printStackTrace();
	  }
	  if (log.isEntryExitEnabled()) {
		  log.exiting(RuleTrigger.class.getName(), "selectRule", rm); 
	  }
	  return rm;

  }
  
  /**
   * Get all campaigns and the list of RuleMappings that point to the 
   * "location" (here the ContentSpot)  that we want to trigger.  
   * Search through the list of campaigns based on the scope and find a campaign.
   * The mapping is chosen by selectRule.
   */
  protected void findRule() {
  	if (log.isEntryExitEnabled()) {
  		log.entering(RuleTrigger.class.getName(), "findRule"); 
  	}
    // Lookup happens only when no rule name is known. A name set directly or taken from a mapping
    // skips campaign search entirely.
    if ( ruleName == null  ) {
      if ( log.isDebugEnabled() ) {
  	log.debug("findRule","creating rule access info");
      }
      Date date = requestContext.getRequestDate();
      Campaign[] campaigns = getCampaigns();
      if ((campaigns != null) && (campaigns.length > 0)) {
        try {
          if ( log.isDebugEnabled() ) {
        	log.debug("findRule","found campaigns="+campaigns.length);
          }
          // The full mapping list is kept in the field so trigger can cascade to the remaining
          // mappings when the chosen one returns nothing.
          ruleMappingsList = CAMPAIGNS_FINDER.findRuleMappingsBySpotAndTime(getScopeId(), 
              getContentSpotId(), getContentSpotName(), date, requestContext);
          if ((ruleMappingsList != null) && (ruleMappingsList.size() > 0)) {
            if (log.isDebugEnabled()) {
              log.debug("findRule", "found rulemappings=" + ruleMappingsList.size());
            }
            RuleMapping rm = selectRule(campaigns, ruleMappingsList);
            setRuleMapping(rm);
            if (rm != null) {
            	Campaign campaign = getCampaign(campaigns, rm.getCampaignName());
            	if (campaign != null) {
                    setCampaignName(campaign.getCampaignName());
              }
            }
          }
        } catch (RuntimeException w) {
          w.printStackTrace();
        }
    	}
  	}
  	if (log.isEntryExitEnabled()) {
  		log.exiting(RuleTrigger.class.getName(), "findRule", ruleName); 
  	}
  }

  
  /*
   * set the RuleExit instance used by this trigger to filter 
   * the results from the associated rule.
   * 
   * @param ruleExit the instance to use
   */
  public void setRuleExit(final RuleExit ruleExit) {
    this.ruleExit = ruleExit;
  }
  

  /**
   * return whether showErrors is true. If true, errors during trigger
   * are thrown as IllegalStateException.
   * 
   * @return true if showErrors is set to true
   */
  public boolean getShowError() {
    return showErrors;
  }

  protected Campaign[] getCampaigns() {
    Campaign[] campaigns = null;
    ScopedCampaignList sessionEntry = (ScopedCampaignList) 
        requestContext.getSessionAttribute(CAMPAIGN_LIST_KEY);    
    // The session list is reused only outside preview mode and only for the same scope. It is not
    // checked against the request date, so it stays until resetContext or a scope change.
    if ((!requestContext.isPreviewMode()) &&
        sessionEntry != null && 
        sessionEntry.getScopeId().
        equals(getScopeId())) {
      campaigns = sessionEntry.getCampaigns();
    }
    if (campaigns == null) {
      try {
        Date date = requestContext.getRequestDate();
        campaigns = CAMPAIGNS_FINDER.findActiveCampaignsByStateAndTime(getScopeId(), date, 
            requestContext);
        // The fresh list is stored even in preview mode, replacing any list cached for another
        // scope.
        requestContext.setSessionAttribute(CAMPAIGN_LIST_KEY, 
            new ScopedCampaignList(getScopeId(), campaigns));
      } catch (RuntimeException w) {
        w.printStackTrace();
      }
    }
    return campaigns;
  }

  protected String getScopeId() {
    // The scope is resolved once per instance and cached in this field. A later change to the
    // session attribute is not seen by this trigger.
    if (scopeId == null) {
      scopeId = (String) requestContext.getSessionAttribute("wcp.scopeId");
      if (log.isDebugEnabled()) {
        log.debug("getScopeId", "scopeId from session", new Object[]{scopeId});
      }
      if (scopeId == null || scopeId.length() == 0)
      {
      	// The servlet context is consulted only when a servlet request was set through setRequest.
      	// Otherwise ScopeManager supplies the application scope.
      	if (req != null)
      	{
          scopeId = (String) req.getSession().getServletContext().getAttribute("wcp.scopeId");
          if (log.isDebugEnabled()) {
            log.debug("getScopeId", "scopeId from application", new Object[]{scopeId});
          }
      	}
      	else
      	{
          scopeId = ScopeManager.getApplicationScope(requestContext);
          if (log.isDebugEnabled()) {
            log.debug("getScopeId", "scopeId from ScopeManager", new Object[]{scopeId});
          }
      	}
        // The empty string is the final fallback, so the method never returns null.
        if (scopeId == null || scopeId.length() == 0)
        {
          scopeId = "";
          if (log.isDebugEnabled()) {
            log.debug("getScopeId", "using default scope id", new Object[]{scopeId});
          }
        }
      }
    }
    return scopeId;
  }
  
  protected Campaign getCampaign(final Campaign[] campaigns, final String target) {
  	Campaign campaign = null;
  	int ix = getCampaignIndex(campaigns, target);
  	if ((ix >= 0) &&  (ix < campaigns.length)) {
  		campaign = campaigns[ix];
  	}
  	return campaign;
  }		
  
  /**
   * Returns the index of the named campaign, or campaigns.length if not found.
   */
  protected int getCampaignIndex(final Campaign[] campaigns, final String target) {
    if (log.isEntryExitEnabled()) {
      log.entering(RuleTrigger.class.getName(), "getCampaignIndex", 
      		new Object[] { campaigns, target }); 
    }
    boolean ret = false;
  	int i = 0;
    while (i < campaigns.length) {
    	String camName = campaigns[i].getCampaignName();
    	if (camName.equals(target)) {
    		ret = true;
        if ( log.isDebugEnabled() ) {
        	log.debug("getCampaignIndex", "found campaign");
        }
        break;
    	}
    	i++;
    }
    if (log.isEntryExitEnabled()) {
      log.exiting(RuleTrigger.class.getName(), "getCampaignIndex", new Integer(i)); 
    }
    return i;
  }
  
  /**
   * Helper method to do random generation
   * for getting a double between 0 and 1 
   * for use with the cumulative probability.
   * The number is kept in the session so the choice stays stable.
   */
  private int getTriggerNumber(int split) {
    if (log.isEntryExitEnabled()) {
      log.entering(RuleTrigger.class.getName(), "getTriggerNumber"); 
    }
    // The fraction is drawn once per session and reused, so one visitor keeps landing on the same
    // weighted mapping across requests. It is only redrawn after resetContext removes it.
    Double trigger = (Double)requestContext.getSessionAttribute(TRIGGER_NUMBER_KEY);
	if (trigger == null) {
    	Random gen = new Random();
    	double temp = gen.nextDouble();
    	trigger = new Double(temp);
    	requestContext.setSessionAttribute(TRIGGER_NUMBER_KEY, trigger);
    }
    if (log.isEntryExitEnabled()) {
    	log.exiting(RuleTrigger.class.getName(), "getTriggerNumber", new Double(trigger.doubleValue()*split)); 
    }
    // The session fraction is scaled to the total split and truncated. For example, 0.999 * 100
    // gives 99.
    return (new Double(trigger.doubleValue()*split)).intValue();
  }
  
  /** find out the ID (username) of the current request, "anonymous" if none */
  protected String idOfUser() {
    String theId = requestContext.getRequestUsername();
    if ( theId == null  ) {
      theId =  "anonymous";
    }
    return theId;
  }
  
  /**
   * returns whether you can access to the classification identified
   * 
   * @return - true or false if it matches the classification
   * @throws Throwable
   *             - a runtime exception if it cannot be decided
   */
  public boolean isClassifiedAs(String aClassification)
      throws Throwable {
    return isProfiledAs(aClassification);
  }

  /**
   * returns whether you can access to the profile identified
   * 
   * @return - true or false if it matches the classification
   * @throws Throwable
   *             - a runtime exception if it cannot be decided
   */
  public boolean isProfiledAs(String aProfile)
      throws Throwable {
    boolean ret = false;
    if (content == null)
      trigger();
    // Only the first element's type is checked, and every element is then cast to String.
    if (content != null && content.getClass().isArray()
        && content.length > 0
        && (content[0] instanceof String)) {
      for (int i = 0; i < content.length; i++) {
        // makes a string compare for a match in any strings
        if (((String) content[i]).equals(aProfile)) {
          ret = true;
        }
      }
    }
    return ret;
  } 

  /**
   * returns whether you can access to the profiles identified. This
   * method assumes that all specified profiles must 
   * match the profiles
   * 
   * @return - true or false if it matches the classification
   * @throws Throwable
   *             - a runtime exception if it cannot be decided
   */
	public boolean isProfiledAsAll(String[] aProfiles) throws Throwable {
		boolean ret = true;
		if (content == null)
			trigger();
		// Every asked profile must be among the results; a null or empty aProfiles leaves ret true.
		if (content != null && content.getClass().isArray()
				&& (aProfiles != null)
				&& (aProfiles.length > 0)) {
			exitloop:
					for (int j = 0; j < aProfiles.length; j++) {
						// makes a string compare for a match in any strings
						if (!Arrays.asList(content).contains(aProfiles[j])) {
							ret = false;
							break exitloop;
						}
					}
		}
		return ret;
	}
   
  /**
   * returns whether you can access to the profiles specified. This
   * method assumes that any of the specified profiles must
   * match the profiles
   * 
   * @return - true or false if it matches the classification
   * @throws Throwable
   *             - a runtime exception if it cannot be decided
   */
	public boolean isProfiledAsAny(String[] aProfiles) throws Throwable {
		boolean ret = false;
		if (content == null)
			trigger();
		// A null or empty aProfiles, or an empty result, leaves ret false.
		if (content != null && content.getClass().isArray()
				&& content.length > 0
				&& (content[0] instanceof String)
				&& (aProfiles != null)
				&& (aProfiles.length > 0)) {
			exitloop:
				for (int i = 0; i < content.length; i++) {
					for (int j = 0; j < aProfiles.length; j++) {
						// makes a string compare for a match in any strings
						if (((String) content[i]).equals(aProfiles[j])) {
							ret = true;
							break exitloop;
						}
					}
				}
		}
		return ret;
	}

  /**
   * sets the date used by the rule
   * @param asOfDate
   */
	public void setAsOfDate(String asOfDate) {
		this.asOfDate = asOfDate;
	}

	public void setAudit(boolean audit) {
		this.audit = audit;
	}

  /**
   * setContext - for internal API use
   * @param context
   */
public void setContext(RequestContext context) {
		// A null context is ignored and the previous one is kept.
		if ((context != null) && (!context.equals(this.requestContext)))
			this.requestContext = context;
}

public RequestContext getContext() {
    return requestContext;
}

public void setLimit(String limit) {
	this.limit = limit;
}

public void setRequest(PznRequestObjectInterface requestObject) {
    if ( log.isDebugEnabled() ) {
      log.debug("setRequest", "setting request based on PznRequestObjectInterface");
    }
  RequestContext context = PersonalizationContext.getRequestContext(requestObject, this);
  setContext(context);
}

public void setRequest(PznPortletRequestObjectInterface portletRequestObject) {
  if ( log.isDebugEnabled() ) {
    log.debug("setRequest", "setting request based on PznPortletRequestObjectInterface");
  }
  RequestContext context = PersonalizationContext.getRequestContext(portletRequestObject, this);
  setContext(context);
}

/**
 * Sets the servlet request and derives the request context from it.
 * @param req
 */
public void setRequest(HttpServletRequest req) {
  if (log.isDebugEnabled()) {
    log.debug("setRequest", "setting request based on HttpServletRequest");
  }
  // Only this overload records the servlet request. The scope fallback and feedback logging depend
  // on it.
  this.req = req;
  RequestContext context = PersonalizationContext.getRequestContext(req, this);
  requestContext = context;
}

public void setRequest( Object req ) {
  if (log.isDebugEnabled()) {
    log.debug("setRequest", "setting request using object", req);
  }
  // Servlet requests are routed through the typed overload so req is recorded too.
  if ( HttpServletRequest.class.isInstance(req)) {
    setRequest((HttpServletRequest) req );
  } else {
    RequestContext context = PersonalizationContext.getRequestContext(req, this);
    requestContext = context;
  }
}

/**
 * sets the switch that will cause errors during trigger
 * to be thrown as IllegalStateException.
 @param showErrors 
*/
public void setShowError(boolean showErrors) {
	this.showErrors = showErrors;
}

	/**
	 * 
	 * @param startIndex
	 *            0 based start index value for search scroll retrieval
	 */
	public void setStartIndex(String startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * return the first page cached in the most recent trigger, -1 if unknown.
	 * @return
	 */
public int getFirstPageRetrieved() {
	return _pageRetrieved;
}

	/**
	 * return the actual number of items most recently retrieved and cached from
	 * the query
	 * 
	 * @return
	 */
public int getCachedItems() {
	return _retrievedItems;
}

	/**
	 * return true if the items of the most recent trigger were all cached.
	 * 
	 * @return -
	 */
	public boolean getAllItemsCached() {
		return _allItemsRetrieved;
	}

	/**
	 * return the max available results recorded by the rule executor,
	 * -1 if unknown.
	 * 
	 * @return
	 */
public int getMaxAvailableItems() throws Throwable {
	if ( _maxAvailableItems == -1 ) {
		trigger(true);
	} 
	return _maxAvailableItems;
}

/**
 * Triggers the rule assigned to this content spot with the results used to display in the content spot
 * 
 * @throws RuntimeException - if a runtime restriction was violated
 * @throws PersonalizationException - if there is no request context
 */
	public void trigger() throws Throwable {
		trigger(false); // do not request the max available count
	}
	
	/**
	 * Triggers the rule assigned to this content spot
	 * 
	 * @param maxOnly true to request the max available items count
	 * @throws RuntimeException
	 *             - if a runtime restriction was violated
	 * @throws PersonalizationException
	 *             - if there is no request context
	 */
	private void trigger(boolean maxOnly) throws Throwable {
	  if (log.isEntryExitEnabled()) {
		  log.entering(RuleTrigger.class.getName(), "trigger"); 
	  }
		if (requestContext == null)
			throw new PersonalizationException(
					"RequestContext not found on ContentSpot");
		String currentRuleName = null;
    currentRuleName = getRuleName();
    String currentRuleId = null;
    currentRuleId = getRuleId();
		// findRule runs only when no rule name, rule id or mapping is set, so a rule assigned by
		// the caller always takes precedence over campaign lookup.
		if (currentRuleName == null && currentRuleId == null && getRuleMapping() == null) {
			findRule();
		}
		// The exit runs before the rule name and id are read again below, so it can still change
		// which rule fires.
		if (ruleExit != null) {
			ruleExit.aboutToExecuteRule(this, requestContext);
		}
		// These are re-read because findRule or the rule exit may have set them.
		currentRuleName = getRuleName();
		currentRuleId = getRuleId();
    if ( audit ) {
		PznRuntimeLogger.writeAuditLog(currentRuleName, dateUsed(), idOfUser());
    }
		try {
			AbstractRuleExecutor executor = new RuleExecutorRuntime();
			// With neither a name nor an id, nothing fires and content keeps its value. If it was
			// null it stays null, so every lazy getter will try to fire again.
			if ((currentRuleName != null && currentRuleName.trim().length() > 0) || ((currentRuleId != null && currentRuleId.trim().length() > 0))){

			  Map props = new HashMap();
			  props.put("ibmpersonalization:scopeId" ,getScopeId());
			  props.put("ibmpersonalization:ruleExecutor", executor);
			  props.put("ibmpersonalization:categorizationOrder" , categorizationOrder);
			  // In count-only mode, the executor is expected to replace this flag with an Integer
			  // count under the same key, which is read back after fire.
			  if ( maxOnly ) props.put("ibmpersonalization:maxAvailableItems", Boolean.TRUE);
			  if (this.additionalQuery != null) {	//add the query "override", if set
				  props.put("ibmpersonalization:addtionalQueryParams", this.additionalQuery);
			  }
			  Object theResults = executor.fire(requestContext, props, currentRuleId, currentRuleName);

			  // reset the paging state, then read it back from the props
			  _maxAvailableItems = -1;
			  _retrievedItems = 0;
			  _pageRetrieved = -1;
			  _allItemsRetrieved = false;
			  
			  // A count-only fire leaves the cached-item, page and all-cached values at their
			  // reset defaults, and the content, the mapping and the cascade as they were.
			  if ( maxOnly ) {
				  _maxAvailableItems = ((Integer)props.get("ibmpersonalization:maxAvailableItems")).intValue();
				  return;
			  } else {
				  if ( props.containsKey("ibmpersonalization:cachedItems") ) {
					  _retrievedItems = ((Integer)props.get("ibmpersonalization:cachedItems")).intValue();
	 			  }
				  if ( props.containsKey("ibmpersonalization:firstPageRetrieved") ) {
					  _pageRetrieved = ((Integer)props.get("ibmpersonalization:firstPageRetrieved")).intValue();
	 			  }
				  if ( props.containsKey("ibmpersonalization:allItemsCached") ) {
					  _allItemsRetrieved = ((Boolean)props.get("ibmpersonalization:allItemsCached")).booleanValue();
	 			  }
			  }
			  // The executor's result must be an Object[] or this cast fails. The rule exit then
			  // gets the final say on the array.
			  content = (Object[])theResults;
			  if (ruleExit != null) {
					content = ruleExit.getFilteredResults(this, requestContext, content);
				}
			  String currentResourceCollectionName = 
			      getContentResourceCollectionName(currentRuleName, 
			          requestContext);
			  // Storing "" rather than null matters. getContentResourceCollectionName() fires the
			  // rule whenever the name is null, so "" prevents a second firing.
			  if (currentResourceCollectionName == null) {
			    currentResourceCollectionName = "";
			  }
			  setContentResourceCollectionName(currentResourceCollectionName);
	      try {
	          IFeedbackService feedbackService = (IFeedbackService) ServiceManager.getInstance().getService(IFeedbackService.class, getContext());
              // Feedback is logged only for content rules fired from a servlet request outside
              // preview mode. Without a servlet request set through setRequest, nothing is logged.
              if (executor.isContentRule() && req != null && (!requestContext.isPreviewMode()) && feedbackService.queryRuleInterest()) {
                  feedbackService.logRuleInfo(req, getRuleName(), getCampaignName(), getContentResourceCollectionName(), content);
              }
          } catch (ServiceNotFoundException e) {
            if (log.isDebugEnabled()) {
              log.debug("trigger", "Feedback service is unavailable.  " +
              	"In order to use feedback, pznanalytics.jar must be on your classpath.", e);
            }                  
          } catch (ServiceException e) {
            if (log.isDebugEnabled()) {
              log.debug("trigger", "Could not log rule information", e);
            }                 
            throw e;
          }
			}
			// Cascading happens only when the result is empty and at least one other mapping
			// remains. It also requires either a content rule or no rule name at all.
			if ( ( currentRuleName == null || currentRuleName.trim().length() == 0 || executor.isContentRule() ) 
							&& isUsingCascadingCampaigns() == true && (content == null || content.length == 0) // === no results
							&& ruleMappingsList != null && ruleMappingsList.size() > 1) { // === and have old rule mappings to try
				Campaign[] campaigns = this.getCampaigns();
				// remove current that failed
				ruleMappingsList.remove(this.getRuleMapping());
				this.setRuleMapping(selectRule(campaigns, ruleMappingsList));
				if ((this.getRuleMapping() != null)) {
					Campaign campaign = getCampaign(campaigns, this.getRuleMapping().getCampaignName());
					if (campaign != null) {
						this.setCampaignName(campaign.getCampaignName());
			      if ( log.isDebugEnabled() ) {
			        log.debug("trigger","Cascading: ruleTrigger="+this);
			      }
					} else {
						log.error(RuleTrigger.class.getName(), "trigger", "Campaign not found"+this,null);
					}
					// The recursive call always fires in normal mode, not count-only mode.
					this.trigger(); // just keep trying
				} else {
			      if ( log.isDebugEnabled() ) {
			        log.debug("trigger","Cascading: skip cascading, null RuleMapping: ruleTrigger="+this);
			      }
				}
			}
		} catch (Exception e) {
			// Content becomes an empty array rather than staying null, so the lazy getters do not
			// fire the failing rule again on every call.
			if (content == null) content = new Object[] {};
      PznRuntimeLogger.handleException(e, "ruleTrigger", 
              getContext());
			String msg = "RuleTrigger(" + currentRuleName + ")" + e.getMessage();
			// With showErrors set, every failure, checked or not, surfaces as an
			// IllegalStateException carrying the rule name. Otherwise runtime exceptions are
			// rethrown and checked exceptions are only logged.
			if (showErrors) {
			      throw new IllegalStateException(msg);
			} else if (RuntimeException.class.isAssignableFrom(e.getClass())) {
			      throw (RuntimeException)e;
			}
		}
    if (log.isEntryExitEnabled()) {
        log.exiting(RuleTrigger.class.getName(), "trigger"); 
    }
	}

  public static String getContentResourceCollectionName(String ruleName, RequestContext context) {
    String resourceCollectionName = null;
    Hashtable collectionNames = 
        (Hashtable)context.getRequestAttribute(
            RESOURCE_COLLECTION_NAMES_KEY);
    // A null rule name yields null without touching the table.
    if (collectionNames != null && ruleName != null) {
      resourceCollectionName = (String)collectionNames.get(ruleName);
    }
    return resourceCollectionName;
  }
  
  public static void addContentResourceCollectionName(String name, 
      String ruleName, RequestContext context) {
    // Null or empty collection names are not recorded. The table lives in a request attribute, so
    // it only spans the current request.
    if (name != null && name.length() > 0) {
      Hashtable collectionNames = 
          (Hashtable)context.getRequestAttribute(
              RESOURCE_COLLECTION_NAMES_KEY);       
      if (collectionNames == null) {
        collectionNames = new Hashtable();
        context.setRequestAttribute(RESOURCE_COLLECTION_NAMES_KEY, 
            collectionNames);
      }
      if (log.isDebugEnabled()) {
        log.debug("addContentResourceCollectionName",
            "adding rule to collection mapping", 
            new Object[]{ruleName, name});
      }
      // Hashtable rejects null keys, so a null ruleName throws here.
      collectionNames.put(ruleName, name);
    }
  }
	/**
	 * should the remaining rule mappings be tried if no results are found?
	 * 
	 * @return true if cascading through campaigns is enabled
	 */
	public boolean isUsingCascadingCampaigns() {
		return useCascadingCampaigns;
	}

	/**
	 * set this to TRUE if you want to cascade through rules if no result found
	 */
	public void setUseCascadingCampaigns(boolean useCascade) {
		this.useCascadingCampaigns = useCascade;
	}

	/**
	 * @ibm-api Convenience method for retrieving a list of ids of objects stored in a particular collection.
	 * @param collectionId - internal collection name
	 * @return ids - ids of objects within the collection
	 * @throws Exception
	 */
	public String [] getIds(String collectionId) throws Exception {
		// An empty SelectQuery asks the domain for every resource in the collection.
		Enumeration resources = ResourceCollectionRegistry.getResourceCollection(collectionId, getContext())
				.getResourceDomain(this.requestContext).findResourcesByQuery(new SelectQuery(), getContext());
		ArrayList ids = new ArrayList();
		while (resources.hasMoreElements()){
			ids.add(((Resource)resources.nextElement()).getId());
		}
		return (String [])ids.toArray(new String [(ids.size())]);
	}

	/**
	 * @ibm-api Convenience method for grabbing a Resource stored in a ContentResourceCollection
	 * 
	 * @param itemId
	 * @param collectionId
	 * @return the Resource with the specified id in the collection
	 */
	public Resource getResource(String itemId, String collectionId) {
		return ResourceCollectionRegistry.getResourceCollection(collectionId, this.getContext())
				.getResourceDomain(this.getContext()).findById(itemId, requestContext);
	}

	
}
