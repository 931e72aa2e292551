/*
 * Declares a serializable lookup that returns a resource's property value by name as a plain
 * Object, which callers must cast themselves.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;

import java.io.Serializable;

public interface PropertyDomain extends Serializable {
  static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  Object findPropertyByName(Resource resourceToLookupOn, String name);
  /**
   * Same lookup, but it also receives the current request context.
   */
  Object findPropertyByName(Resource resourceToLookupOn, String name, RequestContext reqCtx);
}
