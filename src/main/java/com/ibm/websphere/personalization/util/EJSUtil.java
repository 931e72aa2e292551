/*
 * Looks up objects in JNDI through one shared InitialContext that is created on first use with the
 * WebSphere naming factory. It also keeps narrowed EJB home references in a static table keyed by
 * the lookup name. getHome prefixes the name with "ejb" and returns a cached home when one exists;
 * otherwise it looks the name up, narrows the result to the requested class and caches it.
 * getObject and addToEnvironment work on the same shared context. Failures are caught, printed and
 * logged, so callers get null or false instead of an exception.
 */
package com.ibm.websphere.personalization.util;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EJSUtil {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final Logger log = LogFactory.getLog(EJSUtil.class);

    private static final String copyright = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n© Copyright Example Corp.  2001, 2002, 2004";    

    public static final String EJB_NAMESPACE = "ejb";
    
	public static final String PZN_SCHEDULER_TASK = "PznSchedulerTask";
	
    public static final String PZN_RULE_TASK = "PznRuleTask";

    /**
     * Stays null until getInitialContext first succeeds; if creation fails it remains null and the
     * next call tries again.
     */
    private static javax.naming.InitialContext initialContext = null;
    
    /**
     * Maps the prefixed JNDI name to its narrowed home; nothing in this class removes entries, so
     * a home is looked up at most once per name after success.
     */
    private static java.util.Hashtable homeStore = new java.util.Hashtable(); 

    public static final Object getHome(String name, java.lang.Class homeClass){

        if (log.isEntryExitEnabled()){
            log.entering(EJSUtil.class.getName(),
                         "getHome",
                         new Object[] {name, homeClass});
        }

        // The prefix is joined with no separator, so a name of "/Foo" gives "ejb/Foo" while "Foo"
        // gives "ejbFoo"; callers must supply the leading slash.
        String filter = EJB_NAMESPACE + name;

        Object home = homeStore.get(filter);

        if (null == home) {
            
            if (log.isDebugEnabled()) {
                log.debug("getHome", "looking up home interface");
            }
            
            try{

                // Narrowing casts the remote stub to homeClass; the put below runs only when
                // lookup and narrow both succeed, so a failed name is not cached and returns null,
                // and the next call retries it.
                home = PortableRemoteObject.narrow(getInitialContext().lookup(filter), homeClass);

                homeStore.put(filter, home);
            }catch(Exception ex){
                ex.printStackTrace();
                if (log.isDebugEnabled()) {
                    log.debug("getHome", ex.getMessage(), ex);
                }
            }
        } else {
         
            if (log.isDebugEnabled()) {
                log.debug("getHome", "found home in cache");
            }
            
        }

        return home;
    }

    public static final InitialContext getInitialContext() {
        
        // The context is built once and then reused by every lookup in this class.
        if (null == initialContext) {
				
			java.util.Properties props = new java.util.Properties();
			
			props.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");

			try {
			    initialContext = new InitialContext(props);
			} catch (NamingException e) {
				if (log.isDebugEnabled()){
                    e.printStackTrace();
					log.debug("getInitialContext", "error caught getting initial context", e);	
				}
			}
        }

        return initialContext;
    }
    
    /**
     * Does a plain lookup with no "ejb" prefix, no narrowing and no caching; returns null when the
     * lookup fails or the context could not be created.
     */
    public static final Object getObject(String name) {

        Object obj = null;

        InitialContext initialContext = getInitialContext();
        
        try {
        
            obj = initialContext.lookup(name);
            
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("getObject", e.getMessage(), e);
            }
            e.printStackTrace();
        }
        
        return obj;
    }
    
    /**
     * Changes the environment of the shared context, so the property applies to every later lookup
     * made through this class; returns true only when the call completes without an exception.
     */
    public static final boolean addToEnvironment(String name, Object value) {

        boolean rc = false;

        InitialContext initialContext = getInitialContext();

        try {
            initialContext.addToEnvironment(name, value);
            rc = true;
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("addToEnvironment", e.getMessage(), e);
            }
            e.printStackTrace();
        }

        return rc;
    }
}
