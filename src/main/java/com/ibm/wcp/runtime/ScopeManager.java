/*
 * Maps a web application's context path to an application scope id in one static table shared by
 * all callers. Setting and reading both derive the key the same way, so a scope stored through the
 * HttpServletRequest overload can be read back through the RequestContext overload, and the
 * reverse, when the context paths match.
 */
package com.ibm.wcp.runtime;

import com.ibm.websphere.personalization.RequestContext;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the application scope id for each web application context path.
 */

public class ScopeManager 
{
  private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
                                   "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
                                   "Schedule Contract with IBM Corp.";
  private static final String copyright = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";
  /**
   * Hashtable synchronizes each call; entries are only ever overwritten, never removed.
   */
  private static Hashtable scopeTable = new Hashtable();
 
  private static String getScopeKey(HttpServletRequest req){    
    String contextRoot = req.getContextPath();
    
    // Hashtable rejects null keys, so a null context path is turned into an empty key.
    if( contextRoot == null )
      contextRoot = "";
    
    return contextRoot;  
  }

  private static String getScopeKey(RequestContext req){    
    String contextRoot = req.getContextPath();
    
    if( contextRoot == null )
      contextRoot = "";
    
    return contextRoot;  
  }


  public static void setApplicationScope(String scopeId,HttpServletRequest req){
    String key = getScopeKey(req);
    // Hashtable also rejects null values, so a null scopeId throws NullPointerException here.
    scopeTable.put(key,scopeId);
  }

  public static String getApplicationScope(HttpServletRequest req){
    String key = getScopeKey(req);    
    // Null when no scope was set for this context path.
    String scopeId = (String)scopeTable.get(key);
    
    return scopeId;
  }
    
  public static void setApplicationScope(String scopeId,RequestContext req){
    String key = getScopeKey(req);
    scopeTable.put(key,scopeId);
  } 
  
  public static String getApplicationScope(RequestContext req){
    String key = getScopeKey(req);    
    String scopeId = (String)scopeTable.get(key);
    
    return scopeId;
  }    
  


}
