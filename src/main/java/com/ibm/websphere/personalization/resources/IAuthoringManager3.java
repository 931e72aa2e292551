/*
 * Merges the ResourceDomain3 and ResourceManager3 contracts into a single type without adding
 * methods.
 */
package com.ibm.websphere.personalization.resources;

public interface IAuthoringManager3 extends ResourceDomain3, ResourceManager3 {

  static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

}
