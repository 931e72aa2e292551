/*
 * Builds a servlet request, its session and its servlet context as dynamic proxies that answer by
 * method name. All three share one parameter map, but each keeps its own attribute map. The
 * request's getSession returns the session, and the session's getServletContext returns the
 * context. Methods not listed in the switch return a neutral value.
 */
package com.ibm.websphere.personalization;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A servlet request for direct calls: request parameters, request attributes and a session with
 * attributes; every other method answers null, false, 0 or an empty array.
 */
public final class FakeRequest {

    /**
     * Only static members; no instances.
     */
    private FakeRequest() {
    }

    /** A request with these parameters (name, value, name, value...) and session attributes. */
    public static HttpServletRequest create(Map<String, Object> sessionAttributes, String... parameters) {
        Map<String, String> params = new HashMap<>();
        // Reads the varargs in pairs, so a trailing name without a value is ignored.
        for (int i = 0; i + 1 < parameters.length; i += 2) params.put(parameters[i], parameters[i + 1]);
        ServletContext application = proxy(ServletContext.class, new HashMap<>(), params, null);
        // The session attributes are copied into a HashMap, so the caller's map is never written
        // and an immutable Map.of can be passed.
        HttpSession session = proxy(HttpSession.class, new HashMap<>(sessionAttributes), params, application);
        return proxy(HttpServletRequest.class, new HashMap<>(), params, session);
    }

    private static <T> T proxy(Class<T> type, Map<String, Object> attributes, Map<String, String> params, Object related) {
        // Matching on the name alone means overloads such as getSession(boolean) get the same
        // answer as getSession().
        return type.cast(Proxy.newProxyInstance(FakeRequest.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getAttribute": return attributes.get(args[0]);
                case "setAttribute":
                    // A null value removes the attribute, as the servlet API defines for
                    // setAttribute.
                    if (args[1] == null) attributes.remove(args[0]); else attributes.put((String) args[0], args[1]);
                    return null;
                case "removeAttribute": return attributes.remove(args[0]);
                // Enumerates a snapshot of the names, so attributes can be removed while the names
                // are being walked.
                case "getAttributeNames": return Collections.enumeration(new ArrayList<>(attributes.keySet()));
                case "getParameter": return params.get(args[0]);
                case "getParameterValues": return params.containsKey(args[0]) ? new String[] {params.get(args[0])} : null;
                case "getParameterNames": return Collections.enumeration(new ArrayList<>(params.keySet()));
                // request → session → servlet context. The context's own related object is null.
                case "getSession": case "getServletContext": return related;
                // Identity equality and hash code, as a proxy has no state to compare.
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return "FakeRequest" + attributes;
                default:
                    Class<?> r = method.getReturnType();
                    if (r.isArray()) return Array.newInstance(r.getComponentType(), 0);
                    // Only boolean, int and long get a zero value here. Every other return type,
                    // object or not, gets null.
                    return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
            }
        }));
    }
}
