package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.service.feedback.beans.IAction;

import javax.servlet.http.HttpServletRequest;

/**
 * Retrieves the count of the number of times a particular action occurred during the session.
 */
public class ActionCountApplicationObject 
    extends DynamicApplicationObject
    implements SelfInitializingApplicationObject, Resource
{

  private static final Logger log = LogFactory.getLog(ActionCountApplicationObject.class);

  public ActionCountApplicationObject() {
    super();
  }

  /*
   * @see com.ibm.websphere.personalization.applicationObjects.AbstractApplicationObject#init(com.ibm.websphere.personalization.RequestContext)
   */
  @Override
  public void init(RequestContext context) {
    // The parent is initialised before this object is published as a request attribute under its
    // class name. Anything that finds it there therefore gets an initialised object.
    super.init(context);
    
    // Register this object as a request attribute under its class name.
    context.setRequestAttribute(getClass().getName(), this);
  }
  
  /**
   * Gets the count of the number of times the action named by key occurred during the session,
   * including the current request. 
   * 
   * @param key The key of the action for which to return the count
   */
  public Object get(String key) {

    if (log.isEntryExitEnabled())
      log.entering(ActionCountApplicationObject.class.getName(), "get", new Object[] {key});

    // Stays null, not zero, when there is no action bean or no servlet request. Callers must
    // handle a missing count separately from a count of 0.
    Integer count = null;
    IAction actionBean = (IAction) context.getSessionAttribute("actionBean");
    if (actionBean != null) {
      
      // The request object must be an HttpServletRequestObjectWrapper, or this throws
      // ClassCastException.
      HttpServletRequest request = ((HttpServletRequestObjectWrapper) context.getPznRequestObjectInterface()).getServletRequest();
      if (request != null) {
        // The int count is boxed because get returns Object.
        count = new Integer(actionBean.getActionCount(request, key));
      } else {
        if (log.isDebugEnabled())
          log.debug("get", "HttpServletRequest not found on requestObjectWrapper.  Cannot get action count without HttpServletRequest.", new Object[] {key});
      }
    } else {
      if (log.isDebugEnabled())
        log.debug("get", "Action bean not found on session", new Object[] {key});
    }
    
    if (log.isEntryExitEnabled())
      log.exiting(ActionCountApplicationObject.class.getName(), "get", count);

    return count;
  }
}
