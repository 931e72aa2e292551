package com.ibm.websphere.personalization.rules.manager;

import com.ibm.wcp.runtime.ScopeManager;
import com.ibm.websphere.personalization.AbstractRuleExecutor;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleExecutorRuntime;
import com.ibm.websphere.personalization.rules.RuntimeRuleExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Answers profile-membership questions by firing profiler rules for the current scope, and returns
 * the resources that match one or more profiles.
 */
public class ProfilerManager
{
  private static final String COPYRIGHT="Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, (C) Copyright Acme Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Inc.";
  private static final String copyright =
    "Licensed Materials - Property of Acme\n\n" +
    "5724-B88\n\n" +
    "© Copyright Acme Inc.  2001, 2002";
  private RuntimeRuleExecutor ruleExecutor = new RuntimeRuleExecutor();

  public ProfilerManager()
  {
  }

  /**
   * Returns true if the user associated with the current session is profiled
   * as the specified profile.
   */
  public boolean isProfiledAs(String profilerFolder, String profileName, RequestContext context)
                              throws Exception
  {
    // Rule based solution.
    boolean profiledAs=false;
    AbstractRuleExecutor ruleExec=new RuleExecutorRuntime();
    HashMap rulecontext=new HashMap();
    // The fired rules receive the scope ID and this same executor instance under these keys.
    rulecontext.put("ibmpersonalization:scopeId", getScopeId(context));
    rulecontext.put("ibmpersonalization:ruleExecutor", ruleExec);
    Object resultObj=ruleExec.fire(context, rulecontext, profilerFolder);
    // Only a non-empty array whose first element is a String is read as profile names. Null or any
    // other result leaves the answer false.
    if(resultObj != null && resultObj.getClass().isArray() && ((Object[])resultObj).length > 0 && ((Object[])resultObj)[0] instanceof String)
    {
      for(int i=0; i < ((Object[])resultObj).length; i++)
      {
        // The match ignores case and the loop does not stop early, so a result of
        // {"Gold","Silver"} with "gold" gives true.
        if(((String)((Object[])resultObj)[i]).equalsIgnoreCase(profileName))
          profiledAs=true;
      }
    }
    return profiledAs;
  }

  /**
   * Returns true if the user associated with the current session is profiled
   * as all of the specified profiles.
   */
  public boolean isProfiledAsAll(String profilerFolder, String[] profileNames, RequestContext context)
                                 throws Exception
  {
    // Rules based solution.
    boolean profiledAsAll=(profileNames == null || profileNames.length == 0);
    AbstractRuleExecutor ruleExec=new RuleExecutorRuntime();
    Map rulecontext=new HashMap();
    rulecontext.put("ibmpersonalization:scopeId", getScopeId(context));
    rulecontext.put("ibmpersonalization:ruleExecutor", ruleExec);
    Object resultObj=ruleExec.fire(context, rulecontext, profilerFolder);
    // Returns false as soon as a requested name is not among the returned names, ignoring case.
    // For example, a result {"Gold","Silver"} with names {"gold","SILVER"} gives true, and names
    // {"Gold","Bronze"} give false. Null or empty profileNames give true; otherwise a result that
    // is not a non-empty String array gives false.
    if(resultObj != null && resultObj.getClass().isArray() && ((Object[])resultObj).length > 0 && ((Object[])resultObj)[0] instanceof String)
    {
      if(profileNames != null && profileNames.length > 0)
      {
        profiledAsAll=true;
        for(int j=0; j < profileNames.length; j++)
        {
          boolean found=false;
          for(int i=0; i < ((Object[])resultObj).length; i++)
            found |= ((String)((Object[])resultObj)[i]).equalsIgnoreCase(profileNames[j]);
          if(!found)
            return false;
        }
      }
    }
    return profiledAsAll;
  }

  /**
   * Returns true if the user associated with the current session is profiled
   * as any of the specified profiles.
   */
  public boolean isProfiledAsAny(String profilerFolder, String[] profileNames, RequestContext context)
                                 throws Exception
  {
    // Rules based solution.
    boolean profiledAsAny=false;
    AbstractRuleExecutor ruleExec=new RuleExecutorRuntime();
    HashMap rulecontext=new HashMap();
    rulecontext.put("ibmpersonalization:scopeId", getScopeId(context));
    rulecontext.put("ibmpersonalization:ruleExecutor", ruleExec);
    Object resultObj=ruleExec.fire(context, rulecontext, profilerFolder);
    // Returns true on the first case-insensitive match. Null or empty profileNames, or a result
    // that is not a String array, give false.
    if(resultObj != null && resultObj.getClass().isArray() && ((Object[])resultObj).length > 0 && ((Object[])resultObj)[0] instanceof String)
    {
      if(profileNames != null && profileNames.length > 0)
      {
        for(int i=0; i < ((Object[])resultObj).length; i++)
        {
          for(int j=0; j < profileNames.length; j++)
          {
            if(((String)((Object[])resultObj)[i]).equalsIgnoreCase(profileNames[j]))
              return true;
          }
        }
      }
    }
    return profiledAsAny;
  }

  /**
   * Returns the group of members who are profiled as the
   * specified profile.
   */
  public Object[] getGroupMembers(String collection, String profilerFolder, String profileName, RequestContext context)
       throws PersonalizationException
  {
    // A single profile is wrapped in a one-element array and combined with "and", so it takes the
    // same path as getGroupMembersAll.
    String[] profiles=new String[1];
    profiles[0]=profileName;
    Object[] results = performGetGroupMembers(collection, profilerFolder, profiles, context, "and");
    return results;
  }

  /**
   * Returns the group of members who are profiled as all of the
   * specified profiles.
   */
  public Object[] getGroupMembersAll(String collection, String profilerFolder, String[] profileNames, RequestContext context)
       throws PersonalizationException
  {
    Object[] results = performGetGroupMembers(collection, profilerFolder, profileNames, context, "and");
    return results;
  }

  /**
   * Returns the group of members who are profiled as any of the
   * specified profiles.
   */
  public Object[] getGroupMembersAny(String collection, String profilerFolder, String[] profileNames, RequestContext context)
       throws PersonalizationException
  {
    Object[] results=performGetGroupMembers(collection, profilerFolder, profileNames, context, "or");
    return results;
  }

  private Object[] performGetGroupMembers(String collection, String profilerFolder, String[] profileNames, RequestContext context, String combiningOperation)
       throws PersonalizationException
  {
    Object[] results=null;
    try
    {
      // A profilerFolder that begins with an XML declaration is taken as inline profiler XML and
      // interpreted here. Any other value names a rule run through the shared ruleExecutor. A null
      // profilerFolder throws NullPointerException, which the catch below does not handle.
      if(!profilerFolder.startsWith("<?xml"))
      {
        // Set the scope ID (folder) in the executor.
        this.ruleExecutor.setScopeFolder(getScopeId(context));
        results=(Object[])this.ruleExecutor.runRule(profilerFolder, new Object[] { profileNames, combiningOperation, collection }, context,
                                                    "com.ibm.websphere.personalization.rules.PznXMLProfilerActionInterpreter");
      }
      else
      {
        PznXMLProfilerActionInterpreter profilerInterpreter=new PznXMLProfilerActionInterpreter();
        // These keys are the ones evaluateXML reads back from its action parameters.
        profilerInterpreter.init("ibmpzn.profiler", profilerFolder);
        Map context2=new HashMap();
        context2.put(PznXMLProfilerActionInterpreter.PROFILER_NAMES_KEY, profileNames);
        context2.put(PznXMLProfilerActionInterpreter.COMBINING_OPERATION_KEY, combiningOperation);
        context2.put(PznXMLProfilerActionInterpreter.RESOURCE_COLLECTION_KEY, collection);
        results=(Object[])profilerInterpreter.fire(context, context2);
      }
    }
    catch(PersonalizationException pex)
    {
    }
    // A PersonalizationException leaves results null, so callers get null instead of an exception.
    return results;
  }

  /**
   * Returns the profiles that match the pattern.
   */
  public String[] getProfilesLike(String profilerFolder, String pattern)
  {
    // TBD
    return null;
  }

  /**
   * Returns the profiles in the specified set of folders that match the pattern.
   */
  public String[] getProfilesLike(String[] profilerFolders, String pattern)
  {
    Vector results=new Vector();
    if(profilerFolders != null && profilerFolders.length > 0)
    {
      for(int i=0; i < profilerFolders.length; i++)
      {
        String[] profilerResults=getProfilesLike(profilerFolders[i], pattern);
        if(profilerResults != null)
        {
          for(int j=0; j < profilerResults.length; j++)
          {
            results.add(profilerResults[j]);
          }
        }
      }
    }
    // Always returns an array, which is empty when profilerFolders is null or empty or nothing
    // matched.
    String[] returnResults = new String[results.size()];
    for(int i=0; i < results.size(); i++)
    {
      returnResults[i]=(String)results.elementAt(i);
    }
    return returnResults;
  }

  /**
   * Resolves the scope in order: session attribute "wcp.scopeId", then the application scope from
   * ScopeManager, then "". It never returns null, and a null context yields "".
   */
  protected String getScopeId(RequestContext context)
  {
    String scopeId=context != null ? (String)context.getSessionAttribute("wcp.scopeId") : null;
    if(context != null && (scopeId == null || scopeId.length() == 0))
      scopeId=ScopeManager.getApplicationScope(context);
    if(scopeId == null || scopeId.length() == 0)
      scopeId="";
    return scopeId;
  }
}
