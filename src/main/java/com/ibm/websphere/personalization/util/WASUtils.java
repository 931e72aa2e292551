/*
 * Collects helpers for the server runtime. It reads the install root from a system property and
 * logs in through the JAAS "WSLogin" entry to get a Subject, either from given credentials or from
 * the rulesEngine.userName and rulesEngine.password settings. It checks whether the thread has an
 * active transaction by looking up the UserTransaction through EJSUtil.getObject, and it chooses a
 * class loader for loading resources. The login methods catch their failures and return null.
 */
package com.ibm.websphere.personalization.util;

import com.ibm.wcp.runtime.util.PasswordUtil;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.security.auth.WSPrincipal;
import com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl;

import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public class WASUtils {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final Logger log = LogFactory.getLog(WASUtils.class);
    
    private static final String copyright = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n© Copyright Example Corp.  2001, 2002";

    /**
     * Name of the system property that getPznInstallRoot reads.
     */
    public static final String RUNTIME_INSTALL_PATH_KEY = "pzn.root.dir";

    /**
     * Cached after the first non-null read; while the property is unset it stays null and is read
     * again on each call.
     */
    private static String normalizedInstallRoot = null;
    private static String configPath = null;

    private static boolean splitInstall = false;

    public static String getPznInstallRoot(){

        if (normalizedInstallRoot == null){
            normalizedInstallRoot = System.getProperty(RUNTIME_INSTALL_PATH_KEY);
        }

        return normalizedInstallRoot;
    }

    /**
     * Works in two steps: it builds a LoginContext, then logs in. A failure in either step is
     * logged and the method returns null, so a non-null result is always a Subject from a
     * successful login.
     */
    public static Subject getSecuritySubject(String userName, String password) {

        if (log.isEntryExitEnabled()) {
            // Logs only whether a non-blank password was supplied, never the password itself.
            log.entering(WASUtils.class.getName(), "getSecuritySubject", new Object[] { userName, new Boolean((password != null && password.trim().length() > 0)) });
        }

        Subject subject = null;
        
        LoginContext loginCtx = null;
        
        try {
            
            // "WSLogin" selects the JAAS login configuration, and the callback handler answers its
            // prompts with the given user name and password.
            loginCtx = new LoginContext("WSLogin", new WSCallbackHandlerImpl(userName, password));
            
        } catch (LoginException le) {

            if (log.isDebugEnabled()) {
                log.debug("getSecuritySubject", "failed to instantiate a LoginContext with exception " + le.getMessage(), le);
            }
        }
        
        
        if (loginCtx != null) {
            
            try {
                
                // getSubject is read only after login returns, so the subject carries the
                // authenticated principals.
                loginCtx.login();
                
                subject = loginCtx.getSubject();
                
                if (log.isDebugEnabled()) {
                    
                    // Runs only with debug logging on; lists the names of the WSPrincipal entries
                    // in the new subject.
                    Set principalSet = subject.getPrincipals(WSPrincipal.class);
                    
                    Iterator principalItr = principalSet.iterator();
                    
                    while (principalItr.hasNext()) {
                        
                        WSPrincipal principal = (WSPrincipal) principalItr.next();
                        
                        log.debug("getSecuritySubject", "Principal: " + principal.getName());
                    }
                }
                
                
            } catch (LoginException le) {
                
                if (log.isDebugEnabled()) {
                    log.debug("getSecuritySubject", "login failed with exception " + le.getMessage(), le);
                }
                
            }
            
        }
        
        
        if (log.isEntryExitEnabled()) {
            log.exiting(WASUtils.class.getName(), "getSecuritySubject", subject);
        }
        
        return subject;
    }

    /**
     * Takes its credentials from PersConfig and delegates to the two-argument overload; any
     * Throwable, including configuration errors, is caught and turns into a null result.
     */
    public static Subject getSecuritySubject() {

        if (log.isEntryExitEnabled()) {
            log.entering(WASUtils.class.getName(), "getSecuritySubject");
        }

        Subject subject = null;
        
        try {

            String userName = PersConfig.getString("rulesEngine.userName");

            if (log.isDebugEnabled()) {
                log.debug("getSecuritySubject", "userId=" + userName);
            }

            // A missing or empty user name skips login entirely and returns null.
            if (userName != null && userName.length() != 0) {

                String password = PersConfig.getString("rulesEngine.password");

                // On OS/390 and z/OS the stored password is used as it is; elsewhere it is passed
                // through PasswordUtil.decode, and the raw value is kept when decode returns null.
                String osName = System.getProperty("os.name");

                if (!osName.equals("OS/390") && !osName.equals("z/OS")) {

                    String temp = PasswordUtil.decode(password);

                    if (temp != null) {
                        password = temp;
                    }
                }

                // Login is attempted only when a non-empty password remains after decoding.
                if (password != null && password.length() != 0) {
                    subject = getSecuritySubject(userName, password);
                }

                if (log.isDebugEnabled()) {
                    log.debug("getSecuritySubject", "thread login complete");
                }
            }
        } catch (Throwable t) {
            if (log.isDebugEnabled()) {
                log.debug("getSecuritySubject", "exception while authenticating " + t.getMessage(), t);
            }
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(WASUtils.class.getName(), "getSecuritySubject", subject);
        }

        return subject;
    }
    
    /**
     * Returns true when no UserTransaction can be found or its status is STATUS_NO_TRANSACTION,
     * and false for any other status or when reading the status fails.
     */
    public static boolean noTransaction() { 

        boolean rc = true;
        
        if (log.isEntryExitEnabled()) {
            log.entering(WASUtils.class.getName(), "noTransaction");
        }
        
        UserTransaction tran = (UserTransaction) EJSUtil.getObject("java:comp/UserTransaction");
        
        
        try {        
            // no transaction manager available also counts as no transaction
            rc = (tran == null) || (tran.getStatus() == javax.transaction.Status.STATUS_NO_TRANSACTION);

        } catch (SystemException e) {
             log.error(WASUtils.class.getName(), "noTransaction", "Caught exception looking for transaction - will assume that a transaction exists but an error has occured", e);
             rc = false;
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(WASUtils.class.getName(), "noTransaction", Boolean.valueOf(rc));
        }

        return rc;

    }


     /**
      * Prefers the thread's context class loader and falls back to the loader that loaded this
      * class only when the thread has none.
      */
     public static ClassLoader getResourceClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = WASUtils.class.getClassLoader();


            if (log.isDebugEnabled()) {
                    log.debug("getResourceClassLoader", "contextClassLoader is null, using classLoader=" + loader);
            }

        }
        return loader;
    }

}
