package com.ibm.wcp.runtime.util;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.util.Enumeration;

/**
 * Static helpers for rule execution. They hold one exception handling scheme with a per-request
 * override, and look up resources by domain name. The scheme lives in static fields, so a value
 * set by one caller is seen by every thread using this class.
 */
public class RuntimeUtils {

    private final static String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, "
            + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or "
            + "disclosure restricted by GSA ADP Schedule Contract with "
            + "IBM Corp.";

	private static final Logger log = LogFactory.getLog( RuntimeUtils.class );
    public static final String WCP_RUNTIME_EXCEPTION_HANDLING_KEY="wcpRuntimeExceptionHandlingKey";
	public static final String PZN_RUNTIME_EXCEPTION_HANDLING_KEY="pznRuntimeExceptionHandlingKey"; // request attribute that overrides what is in the config
	
	/**
	 * These are the scheme values. This class only stores and returns them and never checks them,
	 * so any string can be set or read.
	 */
	public static final String IGNORE = "ignore";
	public static final String LOG_MESSAGE_STDOUT = "logMessage_stdout";
    public static final String LOG_MESSAGE_STDERR = "logMessage_stderr";
    public static final String LOG_MESSAGE_STDOUT_AND_RETHROW = "logMessage_stdout_rethrow";
    public static final String LOG_MESSAGE_STDERR_AND_RETHROW = "logMessage_stderr_rethrow";
    public static final String LOG_STACKTRACE_STDOUT = "logStackTrace_stdout";
    public static final String LOG_STACKTRACE_STDERR = "logStackTrace_stderr";
    public static final String LOG_STACKTRACE_STDOUT_AND_RETHROW = "logStackTrace_stdout_rethrow";
    public static final String LOG_STACKTRACE_STDERR_AND_RETHROW = "logStackTrace_stderr_rethrow";
    public static final String LOG_MESSAGE_AND_STACKTRACE_STDOUT = "logMessageAndStackTrace_stdout";
    public static final String LOG_MESSAGE_AND_STACKTRACE_STDERR = "logMessageAndStackTrace_stderr";
    public static final String LOG_MESSAGE_AND_STACKTRACE_STDOUT_AND_RETHROW = "logMessageAndStackTrace_stdout_rethrow";
    public static final String LOG_MESSAGE_AND_STACKTRACE_STDERR_AND_RETHROW = "logMessageAndStackTrace_stderr_rethrow";
    public static final String RETHROW_EXCEPTION = "rethrow_exception";
    
	//this value is initialized from config
    private static String DEFAULT_RUNTIME_EXCEPTION_HANDLING_SCHEME = LOG_MESSAGE_STDOUT;
	/**
	 * Same key string as PersConfig.EXCEPTION_HANDLING_KEY. It is read once, while this class is
	 * being initialized.
	 */
	private static final String EXCEPTION_HANDLING_KEY = "rulesEngine.exceptionHandling";
	
	
	//this value is initialized to the default value of DEFAULT_RUNTIME_EXCEPTION_HANDLING_SCHEME
	// then reset using the static setter method
	private static String CURRENT_RUNTIME_EXCEPTION_HANDLING_SCHEME = LOG_MESSAGE_STDOUT;
	
/**
 * if you have called setRunetimeExceptionHandlingScheme to set this value, then this will reset the value to the default value
 * this should be called in a finally block to ensure that the value is cleaned up.
 */
	public static void resetRuntimeExceptionHandlingScheme(){
		// Restores the value read from config at class init, or LOG_MESSAGE_STDOUT if that read
		// failed. Nested calls are not unwound one by one: set A, set B, reset gives the default,
		// not A.
		CURRENT_RUNTIME_EXCEPTION_HANDLING_SCHEME = DEFAULT_RUNTIME_EXCEPTION_HANDLING_SCHEME;
	}
	
	/**
	 * if you call this you should always then call resetRuntimeExceptionHandlingScheme() to reset.
	 * @param theValue a key from this class that specifies what to do;
	 * example: I want exceptions from running rules to be ignored:
	 * setRuntimeExceptionHandlingScheme( RuntimeUtils.IGNORE );
	 */
	public static void setRuntimeExceptionHandlingScheme(String theValue){
		// Stored as is, with no check. Null or an unknown string is kept, and because the field is
		// static it applies to every caller until reset.
		CURRENT_RUNTIME_EXCEPTION_HANDLING_SCHEME = theValue;
	}
	
	/**
	 * @return the exception handling scheme for rules
	 */
	public static String getRuntimeExceptionHandlingScheme(){
		return CURRENT_RUNTIME_EXCEPTION_HANDLING_SCHEME;
	}
	
	/**
	 * @param rCtx the pzn runtime context
	 * @return a safe string to use for the rule exception handling
	 */
	public static String getRuntimeExceptionHandlingScheme( RequestContext rCtx ){
		// The request attribute wins over the static scheme. A null context or a missing attribute
		// falls back to it. A non-String attribute makes the cast throw ClassCastException, and
		// null is still returned if the static scheme was set to null.
		String scheme = null;
		if ( rCtx != null )
			scheme = (String)rCtx.getRequestAttribute(RuntimeUtils.PZN_RUNTIME_EXCEPTION_HANDLING_KEY);
		if ( scheme == null )
			scheme = getRuntimeExceptionHandlingScheme();
		return scheme;
	}//getRuntimeExceptionHandlingScheme
	
	static {
		//initialize the exception handling scheme to what is in the config
		try {
			// The field initializers above run first, in textual order, so the configured value
			// assigned here is the one that stays. PersConfig returns the passed default when the
			// key is absent.
			DEFAULT_RUNTIME_EXCEPTION_HANDLING_SCHEME = PersConfig.getString(EXCEPTION_HANDLING_KEY, DEFAULT_RUNTIME_EXCEPTION_HANDLING_SCHEME);
			if ( log.isDebugEnabled() )
				log.debug( "<init>", "exception handling loaded: "+DEFAULT_RUNTIME_EXCEPTION_HANDLING_SCHEME);
			// Current starts equal to the configured default, so the getter works before any set
			// or reset call.
			CURRENT_RUNTIME_EXCEPTION_HANDLING_SCHEME = DEFAULT_RUNTIME_EXCEPTION_HANDLING_SCHEME;
		} catch ( Exception e ) {
			if ( log.isDebugEnabled() )
				log.debug( "<init>", "error reading config.");
			// On failure both fields keep LOG_MESSAGE_STDOUT and class loading goes on. The trace
			// goes to stderr whatever the log level.
			e.printStackTrace();
		}
	}
	
    /**
     * Returns a single resource from the provided collection using its unique
     * ID, using the current request context.
     * 
     * @param domainName
     *            The name of the resource domain.
     * @param resourceID
     *            The ID of the resource which the caller is requesting.
     * @return Resource object, which represents the resource with the ID that
     *         corresponds to the provided ID, or null if the domain is not found.
     */
    public static Resource findById(String domainName, String resourceID) { 
		if ( log.isEntryExitEnabled() )
			log.entering( RuntimeUtils.class.getName(), "findById", new Object[] { domainName, resourceID });
		// Uses the context bound to the current request by PersonalizationContext. The result is
		// null when no collection is registered under domainName.
		Resource dObj = findById(domainName, resourceID, PersonalizationContext
				.getRequestContext());
		if ( log.isEntryExitEnabled() )
			log.exiting( RuntimeUtils.class.getName(), "findById", dObj);
		return dObj;
    }

    /**
     * Returns a single resource from the provided collection using its unique
     * ID.
     * 
     * @param aRuntimeContext
     *            the current runtime context
     * @param domainName
     *            The name of the resource domain.
     * @param resourceID
     *            The ID of the resource which the caller is requesting.
     * @return Resource object, which represents the resource with the ID that
     *         corresponds to the provided ID, or null if the domain is not found.
     */
    public static Resource findById(String domainName, String resourceID,
                                    RequestContext aRuntimeContext) { 
		if ( log.isEntryExitEnabled() )
			log.entering( RuntimeUtils.class.getName(), "findById", new Object[] { domainName, resourceID, aRuntimeContext });
		Resource dObj = null;
        // Null when no collection matches domainName. In that case resourceID is never looked up.
        ResourceDomainWrapper aDomain = getResourceDomain(domainName,
                                                          aRuntimeContext);
		if (aDomain != null)
			dObj = aDomain.findById(resourceID, aRuntimeContext);
		if ( log.isEntryExitEnabled() )
			log.exiting( RuntimeUtils.class.getName(), "findById", dObj);
		return dObj;
	}

    /**
     * Search for resources whose property <code>name</code> matches
     * <code>value</code>, using the current request context.
     * 
     * @param domainName
     *            the name of the domain in which search will take place
     * @param name
     *            String
     * @param value
     *            String
     * @return Enumeration of Resource objects, or null if the domain is not found
     */
    public static Enumeration findResourcesByProperty(String domainName, String name,
                                                      String value) {
		if ( log.isEntryExitEnabled() )
			log.entering( RuntimeUtils.class.getName(), "findResourcesByProperty", new Object[] { domainName, name, value });
			// Delegates with the current request's context. An unknown domain gives null, not an
			// empty enumeration, so callers must check for null.
			java.util.Enumeration enu = findResourcesByProperty(domainName, name, value,
                                    PersonalizationContext.getRequestContext());
		if ( log.isEntryExitEnabled() )
			log.exiting( RuntimeUtils.class.getName(), "findResourcesByProperty", enu);
		return enu;
		
    }

    /**
     * Search for resources whose property <code>name</code> matches
     * <code>value</code>.
     * 
     * @param aRuntimeContext
     *            the current runtime context.
     * @param domainName
     *            the name of the domain in which search will take place
     * @param name
     *            String
     * @param value
     *            String
     * @return Enumeration of Resource objects, or null if the domain is not found
     */
    public static Enumeration findResourcesByProperty(String domainName, String name,
                                                      String value,
                                                      RequestContext aRuntimeContext) { 
		if ( log.isEntryExitEnabled() )
			log.entering( RuntimeUtils.class.getName(), "findResourcesByProperty", new Object[] { domainName, name, value, aRuntimeContext });
		Enumeration enu = null;
        ResourceDomainWrapper aDomain = getResourceDomain(domainName,
                                                          aRuntimeContext);
		if (aDomain != null)
			enu = aDomain.findResourcesByProperty(name, value, aRuntimeContext);
		if ( log.isEntryExitEnabled() )
			log.exiting( RuntimeUtils.class.getName(), "findResourcesByProperty", enu);
		
		return enu;		

    }

    /**
     * Search for resources using the supplied query and the current request context.
     * 
     * @param query
     *            The resource search query
     * @param domainName
     *            The name of the domain for which this search is being
     *            performed.
     * @exception QueryException
     *                in case of error in performing search
     * @return List of resource objects that match the expression
     */
    public static Enumeration findResourcesByQuery(String domainName, Query query) throws QueryException { 
		if ( log.isEntryExitEnabled() )
			log.entering( RuntimeUtils.class.getName(), "findResourcesByQuery", new Object[] { domainName, query });
			// A QueryException from the domain passes through unchanged. An unknown domain gives
			// null rather than an exception.
			java.util.Enumeration enu = findResourcesByQuery(domainName, query, PersonalizationContext
				.getRequestContext()); 
		if ( log.isEntryExitEnabled() )
			log.exiting( RuntimeUtils.class.getName(), "findResourcesByQuery", enu);
		
		return enu;
	}

    /**
     * Search for resources using the supplied query.
     * 
     * @param query
     *            The resource search query
     * @param domainName
     *            The name of the domain for which this search is being
     *            performed.
     * @param aRuntimeContext
     *            the current runtime context
     * @exception QueryException
     *                in case of error in search.
     * @return List of resource objects that match the expression
     */
    public static  Enumeration findResourcesByQuery(String domainName, Query query,
                                             RequestContext aRuntimeContext) throws QueryException { 
		if ( log.isEntryExitEnabled() )
			log.entering( RuntimeUtils.class.getName(), "findResourcesByQuery", new Object[] { domainName, query, aRuntimeContext });
		java.util.Enumeration enu = null;
        ResourceDomainWrapper aDomain = getResourceDomain(domainName,
                                                          aRuntimeContext);
		if (aDomain != null)
			enu = aDomain.findResourcesByQuery(query, aRuntimeContext);
		if ( log.isEntryExitEnabled() )
			log.exiting( RuntimeUtils.class.getName(), "findResourcesByQuery", enu);
		
		return enu;
	}

    
    
    /**
     * Helper function for the find methods. Gets the domain corresponding to the
     * specified name
     * @param domainName the name of the domain to search for
     * @param aRuntimeContext the CURRENT runtime context
     * @return the resource domain, or null if no collection has that name
     */
    private static ResourceDomainWrapper getResourceDomain(String domainName,
            													RequestContext aRuntimeContext){
		if ( log.isEntryExitEnabled() )
			log.entering( RuntimeUtils.class.getName(), "getResourceDomain", new Object[] { domainName, aRuntimeContext });
    	
		// A missing collection gives null. For a found collection, the result of getResourceDomain
		// is returned as is, null included.
		ResourceCollection aCollection = ResourceCollectionRegistry.
												getResourceCollection(domainName, aRuntimeContext);
        ResourceDomainWrapper aDomain = null;
		if (aCollection == null) {
			if ( log.isDebugEnabled() )
				log.exiting( RuntimeUtils.class.getName(), "getResourceDomain", "collection not found");
		}
		else
			aDomain = aCollection.getResourceDomain(aRuntimeContext);
		
		if ( log.isEntryExitEnabled() )
			log.exiting( RuntimeUtils.class.getName(), "getResourceDomain", aDomain);
		
		return aDomain;    	
    }
	
}// RuntimeUtils
