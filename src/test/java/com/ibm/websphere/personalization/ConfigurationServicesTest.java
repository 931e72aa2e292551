/*
 * Tests configuration lookups, ServiceManager resolution, property file loading and caching,
 * runtime exception-handling schemes, application scopes and global session attributes. fake
 * supplies request, session and context objects as dynamic proxies backed by plain maps, which
 * covers all that these classes call on them here. Some tests change shared static state: the
 * configured strings, the property cache and the exception scheme. The scheme is restored in a
 * finally block so later tests see the configured value.
 */
package com.ibm.websphere.personalization;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.ScopeManager;
import com.ibm.wcp.runtime.util.*;
import com.ibm.websphere.personalization.service.*;
import com.ibm.websphere.personalization.service.repository.*;
import com.ibm.websphere.personalization.util.GlobalSessionAttributeManager;
import com.ibm.websphere.personalization.util.db.DBManager;
import example.ExamplePages;
import java.lang.reflect.Proxy;
import java.util.*;
import javax.servlet.http.*;
import org.junit.jupiter.api.Test;

/** Configuration, the service manager, property files, exception schemes, scopes and session values. */
public class ConfigurationServicesTest {

    /** A request (with its session), session or request context keeping attributes in a map, at a context path. */
    public static <T> T fake(Class<T> type, Map<String, Object> attributes, String contextPath) {
        // Shared by every session proxy that this request's getSession returns, so session
        // attributes persist across getSession calls.
        Map<String, Object> sessionAttributes = new HashMap<>();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                // The servlet and RequestContext getters read the same map, so values the test
                // puts into the map are seen by the code under test.
                case "getAttribute": case "getRequestAttribute": return attributes.get(a[0]);
                case "setAttribute": case "setRequestAttribute": return attributes.put((String) a[0], a[1]);
                case "removeAttribute": return attributes.remove(a[0]);
                case "getSession": return fake(HttpSession.class, sessionAttributes, contextPath);
                case "getContextPath": return contextPath;
                case "getId": return "session-1";
                // Identity equality; hashCode falls to the default branch and returns 0, and other
                // unhandled methods return false, 0 or null by return type.
                case "equals": return p == a[0];
                default: return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
            }
        }));
    }

    @Test
    void readsConfigurationAndMakesServices() throws Exception {
        assertEquals("services/cache/distributedmap", PersConfig.getString(PersConfig.CACHE_JNDI_NAME));
        assertEquals("fallback", PersConfig.getString("test.unset", "fallback"));
        // A value set at run time is returned by later lookups, ahead of the default.
        PersConfig.setString("test.set", "value");
        assertEquals("value", PersConfig.getString("test.set", "fallback"));
        assertEquals("jdbc/", DBManager.getDataSourceContext());

        ServiceManager services = ServiceManager.getInstance();
        Object first = services.getService(IRepositoryService.class, null); // a new instance on every call
        assertTrue(first instanceof FileRepositoryService && first != services.getService(IRepositoryService.class, null));
        IRepositoryService own = new FileRepositoryService();
        // A service instance stored in the request context under the interface's class name wins
        // over the configured implementation.
        RequestContext ctx = fake(RequestContext.class, Map.of(IRepositoryService.class.getName(), own), "/app");
        assertSame(own, services.getService(IRepositoryService.class, ctx));
        // An interface with no configured implementation throws instead of returning null.
        assertThrows(ServiceNotFoundException.class, () -> services.getService(Runnable.class, ctx));
    }

    @Test
    void loadsPropertyFilesFromTheClasspathAndTheRuntimeRoot() throws Exception {
        Properties servicesFile = RuntimePropFileUtils.getProperties("services.properties", ServiceManager.class);
        assertEquals(FileRepositoryService.class.getName(), servicesFile.getProperty(IRepositoryService.class.getName()));
        // A second load returns the same cached object until resetPropCache.
        assertSame(servicesFile, RuntimePropFileUtils.getProperties("services.properties", ServiceManager.class));
        assertEquals("true", RuntimePropFileUtils.getProperties("/config/services/PersonalizationService.properties", PersConfig.class)
            .getProperty("rulesEngine.cache.enabled"));
        // A missing file yields an empty Properties object rather than null or an exception.
        assertTrue(RuntimePropFileUtils.getProperties("/app/none.properties", PersConfig.class).isEmpty());
        RuntimePropFileUtils.resetPropCache();
        assertNotSame(servicesFile, RuntimePropFileUtils.getProperties("services.properties", ServiceManager.class));

        ExamplePages.port(); // the example sets pzn.root.dir to its folder
        assertEquals("1", RuntimePropFileUtils.getSharedProperties("/repository/campaigns.properties").getProperty("Summer.priority"));
    }

    @Test
    void keepsExceptionSchemesScopesAndGlobalSessionValues() {
        Map<String, Object> attributes = new HashMap<>();
        RequestContext ctx = fake(RequestContext.class, attributes, "/app");
        assertEquals(RuntimeUtils.LOG_MESSAGE_STDOUT, RuntimeUtils.getRuntimeExceptionHandlingScheme()); // from the configuration
        try {
            // The global scheme applies when the context holds no override; the context attribute
            // set next takes precedence over it.
            RuntimeUtils.setRuntimeExceptionHandlingScheme(RuntimeUtils.IGNORE);
            assertEquals(RuntimeUtils.IGNORE, RuntimeUtils.getRuntimeExceptionHandlingScheme(ctx));
            attributes.put(RuntimeUtils.PZN_RUNTIME_EXCEPTION_HANDLING_KEY, RuntimeUtils.RETHROW_EXCEPTION);
            assertEquals(RuntimeUtils.RETHROW_EXCEPTION, RuntimeUtils.getRuntimeExceptionHandlingScheme(ctx));
        } finally {
            // Runs even if an assertion fails, so later tests see the configured scheme again.
            RuntimeUtils.resetRuntimeExceptionHandlingScheme();
        }
        assertEquals(RuntimeUtils.LOG_MESSAGE_STDOUT, RuntimeUtils.getRuntimeExceptionHandlingScheme(null));

        // The scope is kept per context path: a request at /app finds it, while a context at
        // /other gets null.
        ScopeManager.setApplicationScope("AppScope", ctx);
        assertEquals("AppScope", ScopeManager.getApplicationScope(fake(HttpServletRequest.class, attributes, "/app")));
        assertNull(ScopeManager.getApplicationScope(fake(RequestContext.class, attributes, "/other")));

        // The read goes through a different session whose map is empty, so the value is not kept
        // in that session's own attributes.
        GlobalSessionAttributeManager.setAttribute(fake(HttpSession.class, new HashMap<>(), ""), "attr", "kept");
        assertEquals("kept", GlobalSessionAttributeManager.getAttribute(fake(HttpSession.class, new HashMap<>(), ""), "attr"));
    }
}
