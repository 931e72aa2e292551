/*
 * Declares helper operations that move multi-valued properties between an IMVResource and their
 * stored form. convertSQLtoMultiValue turns one String into an Enumeration of values; the fillin,
 * assign, populate and sync methods each act on an IMVResource, either for one named property or
 * for all. Several overloads differ only by taking or omitting a ResourceContext, while the
 * joined-property methods take a RequestContext.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public interface IMultiValueUtils {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
		
	public Enumeration convertSQLtoMultiValue(String value);
	
	/**
	 * The joined-property methods declare plain Exception, so callers must catch broadly.
	 */
	public void syncJoinedProperty(IMVResource r, String propertyName, List mvPropertyValues, RequestContext requestCtx) throws Exception;
	
	public void assignMultiValueProperty(IMVResource r, String propertyName, Vector mvPropertyValues);
	
	public void assignMultiValueProperty(IMVResource r, String propertyName, Vector mvPropertyValues, ResourceContext ctx);
		
	public void populateJoinedProperties(IMVResource r, RequestContext requestContext) throws Exception;
	
	public void fillinMultiValueProperties(IMVResource r);

	public void fillinMultiValueProperties(IMVResource r, ResourceContext ctx);

	public void populateJoinedProperty(IMVResource r, String propertyName, RequestContext requestCtx) throws Exception;
	
	public void fillinMultiValueProperty(IMVResource r, String propertyName);
	
	public void fillinMultiValueProperty(IMVResource r, String propertyName, ResourceContext ctx);
		
	/**
	 * Receives an Object[][] map, an int index and an ICmcontent, linking the helper to a content
	 * store.
	 */
	public void init(Object[][] map, int markIndex, ICmcontent cm);

	}
