// Stand-in for the application server's naming service (its InitialContextFactory). It hands on
// to simple-jndi's in-memory context, shared by every InitialContext in the process, so what a
// host binds (e.g. "jdbc/wpcpmetadata", "services/cache/distributedmap",
// "java:comp/env/mail/pzn/MailSession") is found by every later lookup of the same name.
package com.ibm.websphere.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.osjava.sj.MemoryContextFactory;

public class WsnInitialContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable environment) throws NamingException {
        Hashtable env = (environment == null) ? new Hashtable() : (Hashtable) environment.clone();
        // one name space for the whole process, which closing a context does not drop
        env.put("org.osjava.sj.jndi.shared", "true");
        env.put("org.osjava.sj.jndi.ignoreClose", "true");
        return new MemoryContextFactory().getInitialContext(env);
    }
}
