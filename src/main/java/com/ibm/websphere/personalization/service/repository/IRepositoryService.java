/*
 * Declares repository lookups for campaigns, rule mappings, rules, resource collections, events
 * and application objects. Each lookup takes a RequestContext and declares
 * PersonalizationException. The find-all and search calls return arrays, and the named lookups
 * return a single object. Rules, resource collections, single application objects and rule
 * mappings are scoped by a campaign name.
 */
package com.ibm.websphere.personalization.service.repository;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObject;
import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.rules.Rule;
import com.ibm.websphere.personalization.scheduler.Event;

import java.util.Date;

public interface IRepositoryService {

   /**
    * Interface fields are implicitly public static final, so every implementing class inherits
    * this constant.
    */
   public  static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " +
      "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
      "US Government Users Restricted Rights - " + 
      "Use, duplication or disclosure restricted by GSA ADP " + 
      "Schedule Contract with Example Corp.";

   /**
    * Filters by name and by a start and end date, and returns an array because more than one
    * campaign can match.
    */
   public Campaign[] findCampaigns(String name, Date startDate, Date endDate, RequestContext request)
      throws PersonalizationException;

   /**
    * Takes the same date window as findCampaigns, narrowed by both a campaign name and a mapping
    * name.
    */
   public RuleMapping[] findRuleMappings(String campaignName, String ruleMappingName, 
      Date startDate, Date endDate, RequestContext request) throws PersonalizationException;

   public Rule findRule(String campaignName, String ruleName, RequestContext request)
      throws PersonalizationException;

   public ResourceCollection findResourceCollection(String campaignName, String name, RequestContext request) 
      throws PersonalizationException;

   public ResourceCollection[] findAllResourceCollections(RequestContext request) 
      throws PersonalizationException;

   /**
    * Events are looked up by name alone, with no campaign scope, unlike rules and application
    * objects.
    */
   public Event findEvent(String name, RequestContext requestContext) 
      throws PersonalizationException;

   public ApplicationObject[] findAllApplicationObjects(RequestContext requestContext)  
       throws PersonalizationException;

   public ApplicationObject findApplicationObject(String campaignName, String applicationObjectName,
      RequestContext requestContext) throws PersonalizationException;
}
