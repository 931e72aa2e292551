/*
 * Builds cache id strings for application objects by appending the caller's value to the fixed
 * prefix "ibmpzn/appobj" plus a marker: "/p/" for a path and "/k/" for a key. Because the markers
 * differ, a path id and a key id never produce the same string. Both static methods log entry and
 * exit when enabled, and the private constructor prevents instances.
 */
package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

public class ApplicationObjectCacheIdGenerator {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Ltd., " +
	"5724-E76 and 5724-E77, (C) Copyright Example Ltd. 2001, 2004 - All " + 
	"Rights reserved. US Government Users Restricted Rights - Use, duplication or " +
	"disclosure restricted by GSA ADP Schedule Contract with Example Ltd.";
	
		private static final Logger log = LogFactory.getLog(ApplicationObjectCacheIdGenerator.class);
		private ApplicationObjectCacheIdGenerator() {
		}

		public static String getPathId(String path){
			final String method = "getPathId";
			if(log.isEntryExitEnabled())log.entering(ApplicationObjectCacheIdGenerator.class.getName(), method, path);
			StringBuffer id = null;
			if(id==null){
				id = new StringBuffer();
			}
			// For example, path "a/b" yields "ibmpzn/appobj/p/a/b". A null path is appended as the
			// text "null".
			id.append("ibmpzn/appobj").append("/p/").append(path);
			String result = id.toString();
			if(log.isEntryExitEnabled())log.exiting(ApplicationObjectCacheIdGenerator.class.getName(), method, result);
			return result;
		}

		public static String getKeyId(String key){
			final String method = "getKeyId";
			if(log.isEntryExitEnabled())log.entering(ApplicationObjectCacheIdGenerator.class.getName(), method, key);
			StringBuffer id = null;
			if(id==null){
				id = new StringBuffer();
			}
			// For example, key "x" yields "ibmpzn/appobj/k/x". The "/k/" marker keeps this id
			// apart from path ids built with "/p/".
			id.append("ibmpzn/appobj").append("/k/").append(key);
			String result = id.toString();
			if(log.isEntryExitEnabled())log.exiting(ApplicationObjectCacheIdGenerator.class.getName(), method, result);
			return result;
		}

}
