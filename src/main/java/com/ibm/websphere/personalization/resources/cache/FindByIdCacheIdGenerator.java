/*
 * Builds the cache id for a single resource found by id, in the form
 * "ibmpzn/<pathOrCampaignId>/r/<uuid>". CacheManager.invalidate uses it to build the entry key it
 * removes before clearing the collection's cache.
 */
package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

public class FindByIdCacheIdGenerator {
		private static final String COPYRIGHT = "Licensed Materials - Property of Example Ltd., "
			+ "5724-E76 and 5724-E77, (C) Copyright Example Ltd. 2001, 2004 - All "
			+ "Rights reserved. US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Ltd.";
	
		private static final Logger log = LogFactory.getLog(FindByIdCacheIdGenerator.class);
		private FindByIdCacheIdGenerator() {
		}

		public static String getId(String pathOrCampaignId, String uuid){
			final String method = "getId";
			if(log.isEntryExitEnabled())log.entering(FindByIdCacheIdGenerator.class.getName(), method, new Object[]{pathOrCampaignId, uuid});
			StringBuffer id = null;
			if(id==null){
				id = new StringBuffer();
			}
			// For example, "rules" and "123" give "ibmpzn/rules/r/123". Neither part is escaped,
			// and a null part appears as "null".
			id.append("ibmpzn/").append(pathOrCampaignId).append("/r/").append(uuid);
			String result = id.toString();
			if(log.isEntryExitEnabled())log.exiting(FindByIdCacheIdGenerator.class.getName(), method, result);
			return result;
		}

}
