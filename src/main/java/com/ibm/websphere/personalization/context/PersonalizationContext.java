/*
 * Builds a per-request personalization context that wraps a servlet or portlet request behind one
 * interface and answers keyed lookups for user names, user resources, application objects, the
 * request date and request or session attributes. The static getRequestContext overloads choose
 * the wrapper. When the nested helper can load the portlet API classes, portlet requests are
 * wrapped reflectively; otherwise the servlet request is wrapped. Each path ends in a constructor
 * that calls initialize. On a preview server, initialize loads any preview state from the session
 * or a cookie and merges a stored portlet request into this context once per preview session. The
 * resolved user name is cached in one field shared by the username methods, so the first
 * successful lookup fixes the name for the rest of the context's life.
 */
package com.ibm.websphere.personalization.context;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.PznPortletRequestObjectImplementor;
import com.ibm.websphere.personalization.PznPortletRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObject;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObjectRegistry;
import com.ibm.websphere.personalization.applicationObjects.SelfInitializingApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.preview.IPreviewState;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceContext;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.personalization.security.AuthIDTranslator;
import com.ibm.websphere.personalization.service.ServiceException;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.preview.IPreviewStateService;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.WSSecurityHelper;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.CredentialExpiredException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The PersonalizationContext is an implementation of the RequestContext 
 * interface used to hold context information across a request. It can
 * be used to wrap a servlet or portlet request.
 */
public class PersonalizationContext implements RequestContext {

	/**
	 * Indicates the source materials to which this file belongs.
	 */
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, "
			+ "5724-E76 and 5724-E77, "
			+ "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Log calls below are guarded by isEntryExitEnabled or isDebugEnabled, so argument arrays and
	 * message strings are built only when that level is on.
	 */
	private static final Logger log =
		LogFactory.getLog(PersonalizationContext.class);

	/**
	 * Read once at class load. An unset property counts as true, so preview handling runs by
	 * default. "true" in any letter case also gives true, and any other value, such as "false" or
	 * "yes", turns preview initialization off for every context in the JVM.
	 */
	protected static boolean isPreviewServer =
		(System.getProperty("pzn.ispreviewserver") == null)
			|| System.getProperty("pzn.ispreviewserver").equalsIgnoreCase(
				Boolean.TRUE.toString());

	/**
	 * Cache for the resolved user name, filled by getRequestUsername, getAuthenticatedUsername or
	 * setRequestUsername. While it is non-null, both lookup methods return it without searching
	 * again. It stays null when no source yields a name, so each later call repeats the full
	 * search.
	 */
	protected String requestUserName = null;

	/**
	 * Wrapped request behind the attribute, parameter, cookie, locale and session delegates below.
	 * It must be set before initializePreview runs, because the preview lookup reads the session
	 * and cookies through it.
	 */
	protected PznRequestObjectInterface requestObject;

	/**
	 * Non-null only when the context was built from a portlet request or a preview merge adopted
	 * one. While it is null, the portlet attribute and setting delegates return null or false.
	 */
	protected PznPortletRequestObjectInterface portletRequestObject;

	/**
	 * Trigger bean passed at construction, stored as given, including null.
	 */
	protected Object triggerBean = null;

	/**
	 * Time the context was initialized. getRequestDate returns it unless a preview time overrides
	 * it.
	 */
	protected Date requestDate = null;

	/**
	 * Constructor for the PersonalizationContext class.   To use this Constructor
	 * correctly, you should call the initialize method and pass it a wrapped
	 * request object.
	 */
	protected PersonalizationContext() {
	}

	/**
	 * Constructor for the PersonalizationContext class that wraps a
	 * request object.
	 * 
	 * @param proi the wrapped request object
	 * @param triggerBean the trigger bean
	 */
	protected PersonalizationContext(
		PznRequestObjectInterface proi,
		Object triggerBean) {
		// initialize stores the request and may run preview setup right away, so the context is
		// ready for lookups once the constructor returns.
		initialize(proi, triggerBean);
	}

	/**
	 * Constructor for the PersonalizationContext class that wraps a
	 * portlet request object in a portals environment.
	 * 
	 * @param portletRequestObject the wrapped portlet request object
	 * @param triggerBean the trigger bean
	 */
	protected PersonalizationContext(
		PznPortletRequestObjectInterface portletRequestObject,
		Object triggerBean) {
		// Assigned before initialize because initialize can reach mergePreviewRequest, which
		// adopts the preview's portlet request only while this field is still null. Setting it
		// first makes the preview data get copied into this live portlet request instead of
		// replacing it.
		this.portletRequestObject = portletRequestObject;
		initialize(portletRequestObject, triggerBean);
	}
	
	/**
	* Initializes the context with a wrapped request object and a trigger bean.
	*/
	protected void initialize(
		PznRequestObjectInterface requestObject,
		Object triggerBean) {
		this.requestObject = requestObject;
		this.triggerBean = triggerBean;
		// Captured once, so repeated getRequestDate calls within the request agree unless preview
		// mode substitutes a preview time.
		requestDate = new Date(System.currentTimeMillis());
		// Runs only after both fields are set, since getPreviewState reads the session attribute
		// and the preview cookie through requestObject.
		if (isPreviewServer) {
			initializePreview();
		}
	}

	/** 
	 * @see com.ibm.websphere.personalization.RequestContext#isPreviewMode()
	 */
	public boolean isPreviewMode() {
		if (log.isEntryExitEnabled()) {
			log.entering(PersonalizationContext.class.getName(), "isPreviewMode");
		}

		// Preview mode is detected from three places in order: a request attribute, a session
		// attribute of the same name, then the preview cookie. Only presence counts, so the empty
		// string stored by setPreviewMode is enough.
		boolean isPreviewMode =
			(getRequestAttribute("ibmpzn.previewPortal") != null);
		if (isPreviewMode == false)
			isPreviewMode =
				(getSessionAttribute("ibmpzn.previewPortal") != null);
		if (isPreviewMode == false)
			isPreviewMode =
				(getCookie("ibmpzn.previewCookie") != null);

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"isPreviewMode",
				new Boolean(isPreviewMode));
		}
		return isPreviewMode;
	}

	/**
	 * @see com.ibm.websphere.personalization.RequestContext#setPreviewMode(boolean)
	 */
	public void setPreviewMode(boolean previewMode) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"setPreviewMode");
		}

		// Only the request attribute is touched. Turning preview off here still leaves
		// isPreviewMode true when the session attribute or the preview cookie is present.
		if (previewMode)
			setRequestAttribute("ibmpzn.previewPortal", "");
		else
			removeRequestAttribute("ibmpzn.previewPortal");

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"setPreviewMode");
		}

	}
	/**
	 * @see com.ibm.websphere.personalization.RequestContext#getPreviewUserResource(String)
	 */
	public com.ibm.websphere.personalization.resources.Resource getPreviewUserResource(
		String collectionName) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getPreviewUserResource",
				collectionName);
		}

		com.ibm.websphere.personalization.resources.Resource resource = null;

		IPreviewState previewState = getPreviewState();
		// Without preview state or a collection name the result stays null, and the state is never
		// asked with a null name.
		if ((null != previewState) && (null != collectionName))
			resource =
				(com.ibm.websphere.personalization.resources.Resource) previewState
					.getUserInstanceByCollection(
					collectionName);

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getPreviewUserResource",
				resource);
		}

		return resource;
	}

	/**  
	  * Get the value of the keyed object.        
	  *        
	  * @param key A String specifying the key used to get the object.    
	  * 
	  * @return Returns an object.        
	  */
	public Object get(String key) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"get",
				new Object[] { key });
		}
		Object value = null;
		// Keys are matched in order. Exact "pzn.userName" and "pzn.user" are tested before their
		// prefix forms because those prefix branches strip one separator character after the
		// prefix, and substring would throw on a key that is just the prefix. "pzn.userName" must
		// also come before "pzn.user" since it begins with that prefix.
		if (key == null) {
			throw new RuntimeException("Key cannot be null");
		} else if (key.equals("pzn.userName")) {
			value = getRequestUsername();
		} else if (
			key.startsWith("pzn.userName")) {
			// Skips the prefix and one separator. For example, "pzn.userName.Users" gives "Users",
			// and the request user name is run through that collection's id translator.
			String realKey = key
				.substring("pzn.userName".length() + 1);
			value = getTranslatedUsername(realKey);
		} else if (key.equals("pzn.user")) {
			log.debug("get", "invalid key=" + key);
		} else if (key.startsWith("pzn.user")) {
			// Likewise, "pzn.user.Users" yields the collection "Users", and the current user's
			// resource in that collection is returned.
			String realKey = key.substring("pzn.user".length() + 1);
			value = getUserResource(realKey);
		} else if (key.startsWith("pzn.requestDate")) {
			// Any key beginning with "pzn.requestDate" returns the request date, whatever follows
			// the prefix.
			value = getRequestDate();
		} else if (key.startsWith("pzn.ss")) {
			// Request attributes shadow session attributes. "pzn.ss.cart" returns the request
			// attribute "cart" when present, otherwise the session attribute "cart".
			String attributeName =
				key.substring("pzn.ss".length() + 1);
			value = getRequestAttribute(attributeName);
			if (value == null)
				value = getSessionAttribute(attributeName);
		} else if (key.equals("pzn.browser")) {
			// Returns whatever browser-capability object the session holds under that class name;
			// nothing here creates it.
			value = getSessionAttribute("com.ibm.websphere.personalization.util.BrowserCapability");
		} else {
			// Unrecognized keys, like the bare "pzn.user" above, yield null rather than an
			// exception; only a null key throws.
			if (log.isDebugEnabled()) {
				log.debug("get", "invalid key=" + key);
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(PersonalizationContext.class.getName(), "get", value);
		}
		return value;
	}

	/**  
	  * Get the value of an application object using an application object path.
	  *    
	  * @param path A String specifying the application object path.
	  */
	public Object getApplicationObjectByPath(String path) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getApplicationObjectByPath",
				path);
		}
		// The registry resolves the path for this context, and a null result makes the method
		// return null. Otherwise the registered context key and class name drive the same lookup
		// chain as getApplicationObject.
		ApplicationObject applicationObject =
			ApplicationObjectRegistry.getApplicationObjectByPath(
				path,
				(RequestContext) this);
		Object obj = null;
		if (applicationObject != null) {
			obj =
				getApplicationObject(
					applicationObject.getContextKey(),
					applicationObject.getClassName());
		}
		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getApplicationObjectByPath",
				obj);
		}
		return obj;

	}

	/**  
	* Get the value of an application object using its context key.
	* 
	* @param contextKey A String specifying the key used to find the object.
	* @param applicationObjectClassName The class name of the application object, or null.
	*/
	public Object getApplicationObject(
		String contextKey,
		String applicationObjectClassName) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getApplicationObject",
				new Object[] { contextKey, applicationObjectClassName });
		}
		Object obj = null;
		// The lookup order is the preview state (only in preview mode), then the request
		// attribute, the session attribute, and finally a new instance. A value found earlier
		// stops the search, so a preview user instance hides any real one in the request or
		// session.
		if (isPreviewMode()) {
			IPreviewState previewState = getPreviewState();
			if (previewState != null) {
				obj =
					previewState.getUserInstanceByApplicationObject(contextKey);
			}
		}
		if (obj == null) {
			obj = getRequestAttribute(contextKey);
			if (obj == null) {
				obj = getSessionAttribute(contextKey);
				if (obj == null) {
					// Creation happens only for classes assignable to
					// SelfInitializingApplicationObject, using the public no-argument constructor
					// followed by init with this context. The new object is returned but not
					// stored in the request or session, so a later call with the same key creates
					// another one. Any failure in the registry lookup, class loading, construction
					// or init is caught below and leaves the result null.
					try {
						String className = applicationObjectClassName;
						if (className == null) {
							className =
								ApplicationObjectRegistry
									.getApplicationObjectByKey(
									contextKey,
									(RequestContext) this)
									.getClassName();
						}
						if (className != null
							&& SelfInitializingApplicationObject
								.class
								.isAssignableFrom(
								Class.forName(className))) {
							SelfInitializingApplicationObject o =
								(
									SelfInitializingApplicationObject) Class
										.forName(className)
										.newInstance();
							o.init(this);
							obj = o;
						}
					} catch (Throwable t) {
						if (log.isDebugEnabled()) {
							log.debug(
								"getApplicationObject",
								"Could not initialize applicaton object",
								t);
						}
					}
				}
			}
		}
		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getApplicationObject",
				obj);
		}
		return obj;
	}

	/**
	 * Returns the same object as getPznRequestObjectInterface.
	 */
	public PznRequestObjectInterface getRequestObject() {
		return requestObject;
	}

	/**
	* Get the PersonalizationContext for the current request
	*/
	public static RequestContext getRequestContext() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getNameSpace");
		}

		// Passes a newly created PznPortletRequestObjectImplementor with no trigger bean to the
		// overloaded getRequestContext, so each call yields a new context.
		RequestContext c =
			getRequestContext(new PznPortletRequestObjectImplementor(), null);

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getNameSpace",
				c);
		}

		return c;
	}

	/**
	 * Get a PersonalizationContext for the current request and a known trigger bean
	 * 
	 * @param request An HttpServletRequest or the portlet doView RenderRequest
	 * @param triggerBean The trigger bean
	 * @return RequestContext for the current request and trigger bean
	 */
	public static RequestContext getRequestContext(
		Object request,
		Object triggerBean) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getRequestContext",
				new Object[] { request, triggerBean });
		}

		RequestContext c = null;
		// Attempts run in this order: a portal wrapper of the object itself, then a portlet
		// request stored on a servlet request, then a plain servlet wrapper, then the object used
		// directly as an already wrapped request. Anything else, including a null request, ends in
		// IllegalArgumentException.
		if (PortalEnvironmentHelper.isPortalInstalled()) {
			c = PortalEnvironmentHelper.getRequestContext(request, triggerBean);
			if (log.isDebugEnabled()) {
				log.debug("getRequestContext", "portal request context=" + c);
			}
		}
		if (c == null) {
			if (request instanceof HttpServletRequest) {
				// now I need to check to see if this is being used in a portal environment
				Object portletRequestObject =
					((HttpServletRequest) request).getAttribute(
						"javax.portlet.request");
				// A portlet container exposes the portlet request to an included servlet under
				// "javax.portlet.request". When that attribute is present it is tried first, so
				// the context keeps the portlet data.
				if (portletRequestObject != null) {
					c =
						PortalEnvironmentHelper.getRequestContext(
							portletRequestObject,
							triggerBean);
				}
				// if we tried to get a portlet request, and didn't get a context, just go back to doing what we normal currently do
				if (c == null) {
					if (portletRequestObject != null
						&& log.isDebugEnabled()) {
						log.debug(
							"getRequestContext",
							"PortletRequest was not null, but could not construct a PersonalizationContext from the PortletRequest");
					}
					// finally create a wrapped request
					c =
						getRequestContext(
							new HttpServletRequestObjectWrapper(
								(HttpServletRequest) request),
							triggerBean);
				}
			} else if (
				request instanceof PznPortletRequestObjectInterface) {
				// An already wrapped portlet request is tested before PznRequestObjectInterface,
				// which it also satisfies, so it reaches the portlet constructor and its portlet
				// field is set.
				c =
					getRequestContext(
						(PznPortletRequestObjectInterface) request,
						triggerBean);
			} else if (request instanceof PznRequestObjectInterface) {
				c =
					getRequestContext(
						(PznRequestObjectInterface) request,
						triggerBean);
			}
		}
		// Reached only when nothing recognized the object, for example a null request.
		if (c == null) {
			throw new IllegalArgumentException(
				"Invalid Request Object, could not create a PersonalizationContext");

		}
		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getRequestContext",
				c);
		}

		return c;
	}

	/**
	 * Get a PersonalizationContext for the current servlet request and a known trigger bean.
	 * 
	 * @param request An HttpServletRequest or a portlet doView RenderRequest
	 * @param triggerBean The trigger bean
	 * @return RequestContext for the current servlet request and trigger bean
	 */
	public static RequestContext getRequestContext(
		HttpServletRequest request,
		Object triggerBean) {
		if (log.isDebugEnabled()) {
			log.debug(
				"getRequestContext",
				"HttpServletRequest=" + request);
		}

		RequestContext c = null;
		// Unlike the Object overload, this one never throws. It always ends with a servlet wrapper
		// when neither portal path yields a context.
		if (PortalEnvironmentHelper.isPortalInstalled()) {
			c = PortalEnvironmentHelper.getRequestContext(request, triggerBean);
			if (log.isDebugEnabled()) {
				log.debug("getRequestContext", "portal request context=" + c);
			}
		}
		if (c == null) {
			if (log.isDebugEnabled()) {
				log.debug(
					"getRequestContext",
					"No context from environment, checking portlet request");
			}

			// May be null. The helper returns null for a null request, so the debug branch below
			// separates having no portlet request from having one that could not be wrapped.
			Object portletRequestObject =
				request.getAttribute(
					"javax.portlet.request");
			c =
				PortalEnvironmentHelper.getRequestContext(
					portletRequestObject,
					triggerBean);
			if (portletRequestObject != null && c == null) {
				if (log.isDebugEnabled()) {
					log.debug(
						"getRequestContext",
						"PortletRequest was not null, but could not construct a PersonalizationContext from the PortletRequest");
				}
			} else if (log.isDebugEnabled()) {
				log.debug("getRequestContext", "portal request context=" + c);
			}
		}
		if (c == null) {
			c =
				getRequestContext(
					new HttpServletRequestObjectWrapper(request),
					triggerBean);
		}
		return c;
	}

	/**
	 * Get a PersonalizationContext for the current servlet request but without a trigger bean
	 * 
	 * @param request An HttpServletRequest or a portlet doView RenderRequest
	 * @return RequestContext for the current servlet request
	 */
	public static RequestContext getRequestContext(HttpServletRequest request) {
		// Same as passing a null trigger bean.
		return getRequestContext(request, null);
	}

	/**
	 * Get a PersonalizationContext for a PznRequestObjectInterface and without a trigger bean
	 * 
	 * @param requestObject The wrapped request object
	 * @return RequestContext for the current servlet request
	 */
	public static RequestContext getRequestContext(
		PznRequestObjectInterface requestObject) {
		if (log.isDebugEnabled()) {
			log.debug(
				"getRequestContext",
				"PznRequestObjectInterface="
					+ requestObject);
		}
		return getRequestContext(requestObject, null);
	}

	/**
	 * Get a PersonalizationContext for the current PznRequestObjectInterface and a known trigger bean.
	 * 
	 * @param requestObject The wrapped request object
	 * @param triggerBean The trigger bean
	 * @return RequestContext for the current PznRequestObjectInterface and trigger bean
	 */
	public static RequestContext getRequestContext(
		PznRequestObjectInterface requestObject,
		Object triggerBean) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getRequestContext",
				new Object[] { requestObject, triggerBean });
		}

		// Always builds a new context; nothing is cached per request. On a preview server each
		// call repeats preview initialization, though the stored portlet request is merged only
		// once per preview session.
		PersonalizationContext c =
			new PersonalizationContext(requestObject, triggerBean);

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getRequestContext",
				c);
		}
		return c;
	}

	/**
	 * Get a PersonalizationContext for a PznPortletRequestObjectInterface but without a trigger bean
	 * 
	 * @param portletRequestObject The wrapped portlet request object
	 * @return RequestContext for the current PznPortletRequestObjectInterface
	 */
	public static RequestContext getRequestContext(
		PznPortletRequestObjectInterface portletRequestObject) {
		if (log.isDebugEnabled()) {
			log.debug(
				"getRequestContext",
				"PznPortletRequestObjectInterface="
					+ portletRequestObject);
		}
		return getRequestContext(portletRequestObject, null);
	}

	/**
	 * Get a PersonalizationContext for the current PznPortletRequestObjectInterface and a known trigger bean.
	 * 
	 * @param portletRequestObject The wrapped portlet request object
	 * @param triggerBean The trigger bean
	 * @return RequestContext for the current PznPortletRequestObjectInterface and trigger bean
	 */
	public static RequestContext getRequestContext(
		PznPortletRequestObjectInterface portletRequestObject,
		Object triggerBean) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getRequestContext",
				new Object[] { portletRequestObject, triggerBean });
		}

		// The portlet constructor records the portlet request before initialize, so portlet
		// attributes and settings work and any preview merge copies into it.
		PersonalizationContext c =
			new PersonalizationContext(
				portletRequestObject,
				triggerBean);

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getRequestContext",
				c);
		}
		return c;
	}

	/**
	 * @see com.ibm.websphere.personalization.RequestContext#getPreviewState()
	 */
	public IPreviewState getPreviewState() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getPreviewState");
		}

		// The session attribute wins. Only when it is absent is the preview service asked, and
		// only if the preview cookie is present, with the cookie value as the key. This method
		// does not store the state it fetches, so later calls ask the service again.
		IPreviewState previewState =
			(IPreviewState) getSessionAttribute(
				"ibmpzn.previewSession");
		if (null == previewState) {
			try {
				IPreviewStateService previewSvc =
					(IPreviewStateService) ServiceManager.getInstance().getService(
						IPreviewStateService.class,
						this);
				Cookie cookie = getCookie("ibmpzn.previewCookie");
				if ((null != cookie)) {
					if (log.isDebugEnabled()) {
						log.debug(
							"getPreviewState",
							"Getting Preview State from the service...");
					}
					previewState =
						previewSvc.getPreviewState(
							this,
							cookie.getValue());
				}
			} catch (ServiceException e) {
				// A missing service is logged at debug level only and yields null, so the context
				// then behaves as if outside preview.
				if (log.isDebugEnabled()) {
					log.debug(
						"getPreviewState",
						"Error getting service.",
						e);
				}
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getPreviewState",
				previewState);
		}

		return previewState;
	}

	protected void initializePreview() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"initializePreview");
		}

		// When preview state is found, this request is flagged as preview and
		// RuleTrigger.resetContext is called for this context before any merge.
		IPreviewState previewState = getPreviewState();
		if (null != previewState) {
			setPreviewMode(true);
			RuleTrigger.resetContext((RequestContext) this);
			// Locking the shared state object makes the check and set of the initialized flag
			// atomic, so concurrent requests in one preview session merge the stored portlet
			// request at most once. The flag is set even when there is no stored portlet request
			// to merge.
			synchronized (previewState) {
				if (!previewState.isSessionInitialized()) {
					PznPortletRequestObjectInterface portletRequestObject =
						previewState.getPortletRequestObjectInterface();

					if (null != portletRequestObject) {
						mergePreviewRequest(portletRequestObject);
					}
					previewState.setSessionInitialized(true);
				}
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"initializePreview");
		}
	}

	protected void mergePreviewRequest(
		PznPortletRequestObjectInterface portletRequestObject) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"mergePortletRequest",
				new Object[] { portletRequestObject });
		}

		// With no live portlet request, the stored one is simply adopted, so later portlet
		// attribute calls go to the preview's object. Otherwise request, session and portlet
		// attributes are copied one name at a time, each overwriting any value of the same name.
		if (this.portletRequestObject == null) {
			this.portletRequestObject = portletRequestObject;
		} else {
			//need to merge property by property if possible

			String propertyName;
			Enumeration propertyNames =
				portletRequestObject.getRequestAttributeNames();
			while (propertyNames.hasMoreElements()) {
				propertyName = (String) propertyNames.nextElement();
				// Copies go through this context's setters, so request and session values land on
				// requestObject, and portlet values land on the live portlet request.
				setRequestAttribute(
					propertyName,
					portletRequestObject.getRequestAttribute(propertyName));
			}
			propertyNames =
				portletRequestObject.getSessionAttributeNames();
			while (propertyNames.hasMoreElements()) {
				propertyName = (String) propertyNames.nextElement();
				setSessionAttribute(
					propertyName,
					portletRequestObject.getSessionAttribute(propertyName));
			}
			propertyNames =
				portletRequestObject.getPortletAttributeNames();
			while (propertyNames.hasMoreElements()) {
				propertyName = (String) propertyNames.nextElement();
				setPortletAttribute(
					propertyName,
					portletRequestObject.getPortletAttribute(propertyName));
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"mergePortletRequest");
		}
	}

	private static final String ANONYMOUS = "anonymous";

	/** 
	* Try to get the authenticated username from the application server.
	*/
	public String getAuthenticatedUsername() {

		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getAuthenticatedUsername");
		}
		// Uses only the security subject, unlike getRequestUsername. A name already cached by
		// either method is returned as is.
		if (requestUserName == null) {
			//
			// If running in an app server, the user name may be available
			// in a security subject
			//
			try {
				// Skipped when global security is off, which leaves the name null. This method
				// checks global security, while getRequestUsername checks server security.
				if (WSSecurityHelper.isGlobalSecurityEnabled()) {
					try {
						// The run-as subject is preferred; the caller subject is used only when
						// there is no run-as subject.
						Subject userSubject = WSSubject.getRunAsSubject();
						if (userSubject == null) {
							userSubject = WSSubject.getCallerSubject();
							if (userSubject != null && log.isDebugEnabled()) {
								log.debug(
									PersonalizationContext.class.getName(),
									"getAuthenticatedUsername",
									"got Subject from WSSubject.getCallerSubject");
							}
						} else {
							if (log.isDebugEnabled() && requestUserName != null) {
								log.debug(
									PersonalizationContext.class.getName(),
									"getAuthenticatedUsername",
									"got Subject from WSSubject.getRunAsSubject");
							}
						}

						if (userSubject != null) {
							// - - - - - - - - - - - - - - - - - - - - - - - - - 
							// Get the subject's public credentials.  These are 
							// credentials which are not shared with other subjects.
							// Then look for the user's unique security name.
							// - - - - - - - - - - - - - - - - - - - - - - - - - 
							Set publicCredentials =
								userSubject.getPublicCredentials(
									WSCredential.class);
							Iterator setIterator =
								publicCredentials.iterator();
							// The first unexpired WSCredential supplies the name. A credential
							// qualifies when its expiration is at or after the current time in
							// milliseconds, and iteration stops once the name is set. With no
							// qualifying credential, the name stays null.
							while (requestUserName == null
								&& setIterator.hasNext()) {
								WSCredential credential =
									(WSCredential) (setIterator.next());
								if (credential.getExpiration()
									>= System.currentTimeMillis()) {
									requestUserName =
										credential.getUniqueSecurityName();
								}
							}
							if (log.isDebugEnabled() && requestUserName != null) {
								log.debug(
									PersonalizationContext.class.getName(),
									"getAuthenticatedUsername",
									"got id from WSSubject");
							}
						}
					} catch (CredentialExpiredException e) {
						// Credential and security errors return null without caching anything, so
						// the next call tries again.
						e.printStackTrace();
						if (log.isEntryExitEnabled()) {
							log.exiting(
								PersonalizationContext.class.getName(),
								"getAuthenticatedUsername",
								null);
						}
						return null;
					} catch (WSSecurityException e) {
						e.printStackTrace();
						if (log.isEntryExitEnabled()) {
							log.exiting(
								PersonalizationContext.class.getName(),
								"getAuthenticatedUsername",
								null);
						}
						return null;
					}
				}
			} catch (NoClassDefFoundError e) {
				// Thrown when the server security classes are not on the class path. The name
				// stays null and the method returns normally.
				if (log.isDebugEnabled()) {
					log.debug(
						"getAuthenticatedUsername",
						"NoClassDefFoundError trying to get security id from Application Server security context.  This probably indicates you are running Personalization either outside of WebSphere Application Server, in the WebSphere Application Server test environment, or you are running WebSphere without the required PMEs installed.  This is only a warning, is only printed when debug logging is on, and indicates that the Personalization userid will not be obtained from the security context.  You may use com.ibm.websphere.personalization.context.PConstants.userName as a key to set the userid into the session.",
						e);
				}
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getAuthenticatedUsername",
				requestUserName);
		}

		return requestUserName;
	}

	/** 
	* Try to get the username out of any user name stored in the request.
	*/
	public String getRequestUsername() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getRequestUsername");
		}
		//
		// If no user name, try to get from the request, session, security context or cookie
		//
		if (requestUserName == null) {
			// Sources are tried in a fixed order and the first non-null one wins. The order is:
			// e-mail recipient parameter for local requests, request attribute, session attribute,
			// security subject, portal user id, remote user, then cookie for local requests. The
			// result is cached, so later changes in any source are not seen by this context.
			if (requestUserName == null) {
				String serverName = requestObject.getServerName();
				String emailRecipientValue =
					requestObject.getRequestParameter("pzn.emailRecipient");
				if (log.isDebugEnabled()) {
					log.debug(
						"getRequestUsername",
					"request server name and request email recipient id",
						new Object[] { serverName, emailRecipientValue });
				}
				// The e-mail recipient parameter counts only when the request was addressed to the
				// loopback literal and came from a loopback host. With
				// java.net.preferIPv6Addresses true, the expected server name is "[::1]",
				// bracketed as an IPv6 host appears in a request. A server name of "localhost"
				// never matches.
				String loopback = "127.0.0.1";
				boolean preferIPv6Addresses = Boolean.getBoolean("java.net.preferIPv6Addresses");
				if (preferIPv6Addresses) {
					loopback = "[::1]";					
				}
				if ((serverName != null)
					&& serverName.equals(loopback)
					&& isLoopbackHost(requestObject.getRemoteHost())) {
					requestUserName = emailRecipientValue;
					if (log.isDebugEnabled() && requestUserName != null) {
						log.debug(
							"getRequestUsername",
							"got id from e-mail parameter");
					}
				}
			}
			if (requestUserName == null) {
				// Cast to String, so a non-String value stored under "pzn.userName" throws
				// ClassCastException here.
				requestUserName =
					(String) requestObject.getRequestAttribute(
						"pzn.userName");

				if (log.isDebugEnabled() && requestUserName != null) {
					log.debug(
						"getRequestUsername",
						"got id from HTTPRequest");
				}

			}

			// The session is checked after the request attribute, so a request-scoped name
			// overrides a session-wide one for this request.
			if (requestUserName == null) {
				requestUserName =
					(String) requestObject.getSessionAttribute(
						"pzn.userName");

				if (log.isDebugEnabled() && requestUserName != null) {
					log.debug(
						"getRequestUsername",
						"got id from HTTPSession");
				}
			}

			if (requestUserName == null) {
				//
				// If running in an app server, the user name may be available
				// in a security subject
				//
				try {
					// Same subject and credential search as getAuthenticatedUsername, but gated on
					// server security rather than global security.
					if (WSSecurityHelper.isServerSecurityEnabled()) {
						try {
							Subject userSubject =
								WSSubject.getRunAsSubject();
							if (userSubject == null) {
								userSubject = WSSubject.getCallerSubject();
								if (userSubject != null
									&& log.isDebugEnabled()) {
									log.debug(
										PersonalizationContext
											.class
											.getName(),
										"getRequestUsername",
										"got Subject from WSSubject.getCallerSubject");
								}

							} else {
								if (log.isDebugEnabled()
									&& requestUserName != null) {
									log.debug(
										PersonalizationContext
											.class
											.getName(),
										"getRequestUsername",
										"got Subject from WSSubject.getRunAsSubject");
								}
							}

							if (userSubject != null) {
								// - - - - - - - - - - - - - - - - - - - - - - - - - 
								// Get the subject's public credentials.  These are 
								// credentials which are not shared with other subjects.
								// Then look for the user's unique security name.
								// - - - - - - - - - - - - - - - - - - - - - - - - - 
								Set publicCredentials =
									userSubject.getPublicCredentials(
										WSCredential.class);
								Iterator setIterator =
									publicCredentials.iterator();
								while (requestUserName == null
									&& setIterator.hasNext()) {
									WSCredential credential =
										(
											WSCredential) (
												setIterator.next());
									if (credential
										.getExpiration()
										>= System.currentTimeMillis()) {
										requestUserName =
											credential
												.getUniqueSecurityName();
									}
								}
								if (log.isDebugEnabled()
									&& requestUserName != null) {
									log.debug(
										PersonalizationContext
											.class
											.getName(),
										"getRequestUsername",
										"got id from WSSubject");
								}
							}
						} catch (CredentialExpiredException e) {
							e.printStackTrace();
							if (log.isEntryExitEnabled()) {
								log.exiting(
									PersonalizationContext.class.getName(),
									"getRequestUsername",
									null);
							}
							// An error here returns null at once, skipping the portal, remote user
							// and cookie sources that follow.
							return null;
						} catch (WSSecurityException e) {
							e.printStackTrace();
							if (log.isEntryExitEnabled()) {
								log.exiting(
									PersonalizationContext.class.getName(),
									"getRequestUsername",
									null);
							}
							return null;
						}
					}
				} catch (NoClassDefFoundError e) {
					if (log.isDebugEnabled()) {
						log.debug(
							"getRequestUsername",
							"NoClassDefFoundError trying to get security id from Application Server security context.  This probably indicates you are running Personalization either outside of WebSphere Application Server, in the WebSphere Application Server test environment, or you are running WebSphere without the required PMEs installed.  This is only a warning, is only printed when debug logging is on, and indicates that the Personalization userid will not be obtained from the security context.  You may use com.ibm.websphere.personalization.context.PConstants.userName as a key to set the userid into the session.",
							e);
					}
				}
			}

			// Applies only when the main request object is itself a portlet wrapper, as when the
			// context was built from a portlet request.
			if (requestUserName == null
				&& requestObject instanceof PznPortletRequestObjectInterface) {
				requestUserName =
					((PznPortletRequestObjectInterface) requestObject)
						.getPortalUserId();
				if (log.isDebugEnabled() && requestUserName != null) {
					log.debug(
						"getRequestUsername",
						"got id from Portal User");
				}
			}

			//
			// User has not been found by any means yet.  Try HttpHeaders!
			//
			if (requestUserName == null) {
				// The wrapped request's remote user is the last source for requests from
				// non-loopback hosts.
				requestUserName = requestObject.getRemoteUser();
				if (log.isDebugEnabled() && requestUserName != null) {
					log.debug(
						"getRequestUsername",
						"got id from HTTPHeader Remote User");
				}
			};

			// If this anonymous request has not found a username try the cookie for the name.
			// The client sets the cookie, so like the e-mail recipient it counts only on a
			// request from this host.
			if (requestUserName == null
				&& isLoopbackHost(requestObject.getRemoteHost())) {
				Cookie cookie =
					requestObject.getCookie("pzn.userName");

				if (null != cookie) {
					requestUserName = cookie.getValue();
				};

				if (log.isDebugEnabled() && null != requestUserName) {
					log.debug("getRequestUsername", "got id from cookie");
				}
			}
		}
		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getRequestUsername",
				requestUserName);
		}
		return requestUserName;
	} // getRequestUsername()

	private static boolean isLoopbackHost(String host) {
		if (host == null) {
			return false;
		}
		try {
			return InetAddress.getByName(host).isLoopbackAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * In preview mode, the preview state's user instance for the collection is used if it has one.
	 * Otherwise the collection comes from the registry, the request user name is translated with
	 * its id translator, and the collection's resource domain is searched by that id. No
	 * collection or no domain gives a null result.
	 */
	protected com.ibm.websphere.personalization.resources.Resource getUserResource(
		String collectionName) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getUserResource",
				new Object[] { collectionName });
		}
		com.ibm.websphere.personalization.resources.Resource userResource =
			null;
		if (isPreviewMode()) {
			userResource = getPreviewUserResource(collectionName);
		}

		if (userResource == null) {
			//	 get the resource collection from the registry
			ResourceCollection resourceCollection =
				ResourceCollectionRegistry.getResourceCollection(
					collectionName,
					this);

			if (log.isDebugEnabled()) {
				log.debug(
					"getUserResource",
					"got ResourceCollection=" + resourceCollection);
			}

			if (resourceCollection != null) {
				// get the id
				Object id = null;
				// The domain is searched with the translated name, not the raw request user name.
				String username = getTranslatedUsername(collectionName);

				ResourceDomainWrapper resourceDomain =
					resourceCollection.getResourceDomain(this);

				if (log.isDebugEnabled()) {
					log.debug(
						"getUserResource",
						"got ResourceDomain=" + resourceDomain);
				}

				if (resourceDomain != null) {
					userResource =
						resourceDomain.findById(username, this);
				}
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getUserResource",
				userResource);
		}

		return userResource;
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#getRequestAttribute(String)     
	 */
	public Object getRequestAttribute(String key) {
		// This delegate and the request, session, parameter, cookie, locale and user delegates
		// below forward to requestObject without checks, so they throw NullPointerException if the
		// context was never initialized with a request.
		return requestObject.getRequestAttribute(key);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#setRequestAttribute(String, Object)     
	 */
	public void setRequestAttribute(String key, Object value) {
		requestObject.setRequestAttribute(key, value);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#removeRequestAttribute(String)   
	 */
	public void removeRequestAttribute(String key) {
		requestObject.removeRequestAttribute(key);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#getPortletAttribute(String)     
	 */
	public Object getPortletAttribute(String key) {
		// Portlet delegates return a neutral result outside a portlet: the getters return null,
		// setPortletAttribute returns false, and removal does nothing.
		if (portletRequestObject != null)
			return portletRequestObject.getPortletAttribute(key);
		return null;
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#setPortletAttribute(String, Object)     
	 */
	public boolean setPortletAttribute(String key, Object value) {
		if (portletRequestObject != null)
			return portletRequestObject.setPortletAttribute(key, value);
		else
			return false;
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#removePortletAttribute(String)   
	 */
	public void removePortletAttribute(String key) {
		if (portletRequestObject != null)
			portletRequestObject.removePortletAttribute(key);
	}

	/** 
	* @see com.ibm.websphere.personalization.RequestContext#getPortletSetting(String)     
	*/
	public Object getPortletSetting(String key) {
		if (portletRequestObject != null)
			return portletRequestObject.getPortletSetting(key);
		return null;
	}

	/**  
	* @see com.ibm.websphere.personalization.RequestContext#getRequestParameter(String)     
	*/
	public String getRequestParameter(String key) {
		return requestObject.getRequestParameter(key);
	}

	/**  
	* @see com.ibm.websphere.personalization.RequestContext#getRemoteHost()  
	*/
	public String getRemoteHost() {
		return requestObject.getRemoteHost();
	}

	/**  
	* @see com.ibm.websphere.personalization.RequestContext#getServerName()
	*/
	public String getServerName() {
		return requestObject.getServerName();
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#setRequestParameter(String, String)   
	 */
	public boolean setRequestParameter(String key, String value) {
		return requestObject.setRequestParameter(key, value);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#getRequestParameterValues(String)   
	 */
	public String[] getRequestParameterValues(String key) {
		return requestObject.getRequestParameterValues(key);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#setRequestParameterValues(String, String[])     
	 */
	public boolean setRequestParameterValues(String key, String[] values) {
		return requestObject.setRequestParameterValues(key, values);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#getSessionAttribute(String)     
	 */
	public Object getSessionAttribute(String key) {
		return requestObject.getSessionAttribute(key);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#setSessionAttribute(String, Object)  
	 */
	public boolean setSessionAttribute(String key, Object value) {
		return requestObject.setSessionAttribute(key, value);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#removeSessionAttribute(String)   
	 */
	public void removeSessionAttribute(String key) {
		requestObject.removeSessionAttribute(key);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#getRemoteUser()     
	 */
	public String getRemoteUser() {
		return requestObject.getRemoteUser();
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#setRemoteUser(String)   
	 */
	public boolean setRemoteUser(String user) {
		return requestObject.setRemoteUser(user);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#getLocale() 
	 */
	public Locale getLocale() {
		return requestObject.getLocale();
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#setLocale(Locale)    
	 */
	public boolean setLocale(Locale locale) {
		return requestObject.setLocale(locale);
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#getContextPath()     
	 */
	public String getContextPath() {
		return requestObject.getContextPath();
	}

	/**  
	 * @see com.ibm.websphere.personalization.RequestContext#setContextPath(String)    
	 */
	public boolean setContextPath(String path) {
		return requestObject.setContextPath(path);
	}

	/**  
	* @see com.ibm.websphere.personalization.RequestContext#getCookies()      
	*/
	public Cookie[] getCookies() {
		return requestObject.getCookies();
	}

	/**  
	* @see com.ibm.websphere.personalization.RequestContext#getCookie(String)      
	* @param  name the name of the cookie
	*/
	public Cookie getCookie(String name) {
		return requestObject.getCookie(name);
	}

	/**  
	* @see com.ibm.websphere.personalization.RequestContext#addCookie(Cookie)      
	* @param  cookie The cookie object
	*/
	public boolean addCookie(Cookie cookie) {
		return requestObject.addCookie(cookie);
	}

	public Date getRequestDate() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getRequestDate");
		}

		Date myRequestDate = null;
		// A preview time replaces the captured date only in preview mode, when preview state
		// exists and its time is set. Otherwise the construction time is returned.
		if (isPreviewMode()) {
			IPreviewState previewState = getPreviewState();
			if (previewState != null)
				myRequestDate = previewState.getPreviewTime();
		}
		if (myRequestDate == null)
			myRequestDate = requestDate;
		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getRequestDate",
				myRequestDate);
		}
		return myRequestDate;
	}

	/**
	 * Kept in the session under "pzn.resource.context", so every context for the same session sees
	 * the same value.
	 */
	public ResourceContext getResourceContext() {
		return (
			ResourceContext) getSessionAttribute(
				"pzn.resource.context");
	}

	public void setResourceContext(ResourceContext rc) {
		// Replaces the session-wide value; later contexts in the same session read it through
		// getResourceContext.
		setSessionAttribute("pzn.resource.context", rc);
	}

	/** 
	* Set the requestUserName.
	*/
	public void setRequestUsername(String requestUserName) {
		// Overrides the cached name. Setting it before any lookup skips the search entirely, and
		// setting null makes the next getRequestUsername call search again.
		this.requestUserName = requestUserName;
	}

	/** 
	* Translate the request username with the id translator of the named resource collection
	*/
	public String getTranslatedUsername(String collectionName) {
		if (log.isEntryExitEnabled()) {
			log.entering(
				PersonalizationContext.class.getName(),
				"getTranslatedUsername",
				new Object[] { collectionName });
		}
		// get the id
		String username = getRequestUsername();

		//	get the resourceCollection
		ResourceCollection resourceCollection =
			ResourceCollectionRegistry.getResourceCollection(
				collectionName,
				this);

		// Example: user name "uid=user1" with a collection whose translator maps it to "user1"
		// gives "user1". With no collection, no translator, a null user name, or a translator
		// returning null, the untranslated name is returned.
		AuthIDTranslator idTranslator =
			(resourceCollection != null)
				? resourceCollection.getIdTranslator()
				: null;

		if (idTranslator != null && username != null) {
			String keyTranslated =
				idTranslator.translateAuthID(username);
			if (keyTranslated != null) {
				username = keyTranslated;
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PersonalizationContext.class.getName(),
				"getTranslatedUsername",
				username);
		}

		return username;
	}

	/** 
	 * Get the request object
	 */
	public PznRequestObjectInterface getPznRequestObjectInterface() {
		return (requestObject);
	}

	@Override
	public Object clone() {
		// Returns a ClonedContext built from this context instead of calling Object.clone.
		return new ClonedContext(this);
	}

	/**
	 * Finds portlet API support by reflection, so this class still loads and runs when neither the
	 * standard nor the older portlet API is on the class path. Classes and constructors are looked
	 * up once and shared by all contexts.
	 */
	private static class PortalEnvironmentHelper {

		private static final Logger log =
			LogFactory.getLog(PortalEnvironmentHelper.class);
		private static Class portletRequestClass = null;

		private static Class legacyPortletRequestClass = null;

		private static Class portletRequestWrapperClass = null;

		private static Class legacyPortletRequestWrapperClass = null;

		private static Constructor portletRequestWrapperConstructor =
			null;

		private static Constructor legacyPortletRequestWrapperConstructor =
			null;

		private static boolean initialized = false;

		/**
		 * Loads in a fixed order and stops at the first failure, so which fields get filled
		 * depends on where it stopped. If the wrapper classes are missing, portletRequestClass
		 * stays null and isPortalInstalled is false. If only the older API is missing, the
		 * standard path works but the legacy fields stay null.
		 */
		public static void init() {
			if (log.isEntryExitEnabled()) {
				log.entering(
					PortalEnvironmentHelper.class.getName(),
					"init");
			}
			try {
				portletRequestWrapperClass =
					Class.forName(
						"com.ibm.websphere.personalization.PortletRequestObjectWrapper");
				legacyPortletRequestWrapperClass =
					Class.forName(
						"com.ibm.websphere.personalization.LegacyPortletRequestObjectWrapper");

				portletRequestClass =
					Class.forName("javax.portlet.PortletRequest");

				portletRequestWrapperConstructor =
					portletRequestWrapperClass.getDeclaredConstructor(
						new Class[] { portletRequestClass });

				legacyPortletRequestClass =
					Class.forName("org.apache.jetspeed.portlet.PortletRequest");
				legacyPortletRequestWrapperConstructor =
					legacyPortletRequestWrapperClass.getDeclaredConstructor(
						new Class[] { legacyPortletRequestClass });

				if (log.isDebugEnabled()) {
					log.debug("init", "Found Portlet request classes");
				}
			} catch (Throwable t) {
				if (log.isDebugEnabled()) {
					log.debug("init", "Caught Throwable finding Portal classes.  Ignore this warning if Portals is not installed.");
					t.printStackTrace();
				}
			}
			// Set whether or not loading succeeded, so a failed lookup is not retried on later
			// calls.
			initialized = true;
			if (log.isEntryExitEnabled()) {
				log.exiting(
					PortalEnvironmentHelper.class.getName(),
					"init");
			}
		}

		public static boolean isPortalInstalled() {
			if (!initialized) {
				init();
			}
			// Portal support means the standard portlet request class loaded, which happens only
			// after both wrapper classes were found.
			return (portletRequestClass != null);
		}

		public static RequestContext getRequestContext(
			Object portletRequest,
			Object triggerBean) {
			if (log.isEntryExitEnabled()) {
				log.entering(
					PortalEnvironmentHelper.class.getName(),
					"getRequestContext");
			}
			if (!initialized) {
				PortalEnvironmentHelper.init();
			}

			RequestContext c = null;
			try {
				if (portletRequest != null) {
					// The standard portlet request type is checked before the older one. A match
					// is wrapped with its reflective constructor and passed to the portlet
					// getRequestContext overload. Any other object, or null, returns null so
					// callers fall back to servlet wrapping.
					if (portletRequestClass != null
						&& portletRequestClass.isAssignableFrom(
							portletRequest.getClass())) {
						if (log.isDebugEnabled()) {
							log.debug(
								"getRequestContext",
								"creating portlet request wrapper");
						}
						PznPortletRequestObjectInterface pznPortletRequestObjectInterface =
							(
								PznPortletRequestObjectInterface) portletRequestWrapperConstructor
									.newInstance(
								new Object[] { portletRequest });
						c =
							PersonalizationContext
								.getRequestContext(
								pznPortletRequestObjectInterface,
								triggerBean);
					} else if (
						legacyPortletRequestClass != null
							&& legacyPortletRequestClass
								.isAssignableFrom(
								portletRequest.getClass())) {
						if (log.isDebugEnabled()) {
							log.debug(
								"getRequestContext",
								"creating legacy portlet request wrapper");

						}
						try {
							PznPortletRequestObjectInterface pznPortletRequestObjectInterface =
								(
									PznPortletRequestObjectInterface) legacyPortletRequestWrapperConstructor
										.newInstance(
									new Object[] {
										portletRequest });
							c =
								PersonalizationContext
									.getRequestContext(
								pznPortletRequestObjectInterface,
								triggerBean);
						} catch (IllegalStateException e) {
							if (log.isDebugEnabled()) {
								log.debug(
									"getRequestContext",
									"unable to create portlet request object",
									e);
							}
						}
					}
				}
			} catch (Throwable t) {
				// Any failure while wrapping, such as an error thrown by a constructor, is printed
				// and leaves the result null.
				t.printStackTrace();
			}

			if (log.isEntryExitEnabled()) {
				log.exiting(
					PortalEnvironmentHelper.class.getName(),
					"getRequestContext",
					c);
			}
			return c;
		}
	}
}
