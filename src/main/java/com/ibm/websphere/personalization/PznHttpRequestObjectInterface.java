package com.ibm.websphere.personalization;

import javax.servlet.http.HttpServletRequest;

/**
 * A request object that wraps a servlet request and hands it out.
 */
public interface PznHttpRequestObjectInterface extends PznRequestObjectInterface {

	public HttpServletRequest getServletRequest();
}
