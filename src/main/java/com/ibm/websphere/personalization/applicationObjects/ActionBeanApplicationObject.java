/*
 * Exposes to personalization the action names that a session-scoped action bean reports for the
 * current servlet request. init must store the request context before getActionNames is called,
 * because the lookup reads both the session attribute and the wrapped servlet request through that
 * context.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.service.feedback.beans.IAction;

import javax.servlet.http.HttpServletRequest;

/**
 * Retrieves data from an action bean used for action feedback.
 */
public class ActionBeanApplicationObject implements SelfInitializingApplicationObject {

  private static final Logger log = LogFactory.getLog(ActionBeanApplicationObject.class);

  RequestContext persContext;

  /**
   * Constructor.
   */
  public ActionBeanApplicationObject() {
    super();
  }

  /**
   * Initialize.
   * 
   * @param persContext RequestContext
   */
  public void init(RequestContext persContext) {
    this.persContext = persContext;
  }

  /**
   * Retrieves the list of all action keys for actions submitted during the session.
   * 
   * @return String[] array of action keys.
   */
  public String[] getActionNames() {

    if (log.isEntryExitEnabled())
      log.entering(ActionBeanApplicationObject.class.getName(), "getActionNames");
    
    String[] actionNames = null;

    // Null is returned when there is no action bean on the session or when the wrapper holds no
    // servlet request; only the missing-bean case is logged.
    IAction actionBean = (IAction) persContext.getSessionAttribute("actionBean");
    if (actionBean != null) {
    
      // The request interface is cast to HttpServletRequestObjectWrapper, so this works only when
      // the context wraps a servlet request.
      HttpServletRequest request = ((HttpServletRequestObjectWrapper) persContext.getPznRequestObjectInterface()).getServletRequest();
      if (request != null) {
        actionNames = actionBean.getActionNames(request);
      }
    } else {
      if (log.isDebugEnabled())
        log.debug("getActionNames", "Action bean not found on session");
    }
    
    if (log.isEntryExitEnabled())
      log.exiting(ActionBeanApplicationObject.class.getName(), "getActionNames", actionNames);

    return actionNames;
  }
}
