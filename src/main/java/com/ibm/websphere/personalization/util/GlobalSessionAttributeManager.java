/*
 * Keeps per-session attributes outside the HttpSession itself, in a static WeakHashMap from
 * session ID to a Hashtable of attributes. Both accessors go through findSessionContents, which
 * creates a session's table on first use. It checks the map under a lock, then checks again under
 * a second lock before creating, so two threads cannot each install a table for the same ID.
 */
package com.ibm.websphere.personalization.util;

import java.util.Hashtable;
import java.util.WeakHashMap;

import javax.servlet.http.HttpSession;

public class GlobalSessionAttributeManager {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Weak keys let the garbage collector drop an entry once its key string has no other strong
     * reference; all access to the map is synchronized on the map itself.
     */
    private static WeakHashMap sessionMap = new WeakHashMap();

    private static Hashtable findSessionContents(HttpSession ses) {

        Hashtable sesContents;
        synchronized (sessionMap) {
            sesContents = (Hashtable) sessionMap.get(ses.getId());
        }

        if (sesContents == null) {

            synchronized (sessionMap) {

                // Re-checks inside the lock because another thread may have created the table
                // between the two synchronized blocks; without this, one thread's table would
                // replace the other's and attributes already stored would be lost.
                sesContents = (Hashtable) sessionMap.get(ses.getId());

                if (sesContents == null) {

                    System.err.println("GSAM creating new session gor " + ses.getId());

                    sesContents = new Hashtable();

                    sessionMap.put(ses.getId(), sesContents);
                } else {
                    System.err.println("GSAM found raced existing session gor " + ses.getId());
                }
            }
        } else {
            System.err.println("GSAM found existing session for " + ses.getId());
        }


        return sesContents;
    }


    public static void setAttribute(HttpSession ses, Object key, Object data) {

        Hashtable sesContents = findSessionContents(ses);

        // Hashtable rejects null keys and values, so a null key or data throws
        // NullPointerException.
        sesContents.put(key, data);
    }

    public static Object getAttribute(HttpSession ses, Object key) {

        Hashtable sesContents = findSessionContents(ses);

        return sesContents.get(key);
    }

}
