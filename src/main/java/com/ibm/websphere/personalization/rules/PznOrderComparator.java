package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A comparator than can be used to sort objects. 
 * Objects can have multiple sort conditions.
 *
 */

public class PznOrderComparator implements Comparator {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Software, 5724-E76 and 5724-E77, "
            + "(C) Copyright Northwind Software 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with Northwind Software.";

    /** The logger */
    private static final Logger log =
        LogFactory.getLog(PznOrderComparator.class);

    /**
     * The inner class used to hold sort condition information
     */
    protected class SortCondition {
        protected String getter;
        protected String direction;

        /**
         * Constructor for setting sort condition
         * 
         * @param getter
         * @param direction
         */
        SortCondition(String getter, String direction) {
            this.getter = getter;
            this.direction = direction;
        }

        /**
         * Compare function to be used in compare the objects
         * 
         * @param v1
         * @param v2
         * @return
         * @throws PersonalizationException
         */
        protected int compare(Object v1, Object v2)
            throws PersonalizationException {
            // Holds one property name and its direction; the outer compare applies these in the
            // order they were added.
            if (log.isEntryExitEnabled())
                log.entering(
                    PznOrderComparator.class.getName(),
                    "compare",
                    new Object[] { v1, v2 });

            int result = 0;
            StringBuffer mName = new StringBuffer();
            // A getter of "price" becomes "getPrice". The getter must be non-empty, since
            // substring(0, 1) throws outside the try below.
            if (prePendGet) {
                mName.append("get");
                mName.append(getter.substring(0, 1).toUpperCase());
                mName.append(getter.substring(1));
            } else {
                mName.append(getter);
            }
            try {
                Object val1 = null, val2 = null;
                Object nULL[] = {
                };
                Class v1Class = v1.getClass();
                Class v2Class = v2.getClass();
                final String args[] = { getter };
                // Both objects are looked up separately, so they may be different classes as long
                // as each has the same public no-argument method.
                try {
                    Method method =
                        v1Class.getMethod(mName.toString(), new Class[0]);
                    val1 = method.invoke(v1, nULL);

                    method = v2Class.getMethod(mName.toString(), new Class[0]);
                    val2 = method.invoke(v2, nULL);
                } catch (NoSuchMethodException nsme) {
                    // This is String.class, so only a public get(String) matches; getMethod needs
                    // exact parameter types. The fallback passes the raw getter, e.g.
                    // get("price"), not the built method name.
                    Class strClass = getter.getClass();
                    Method method =
                        v1Class.getMethod("get", new Class[] { strClass });
                    val1 = method.invoke(v1, args);

                    method = v2Class.getMethod("get", new Class[] { strClass });
                    val2 = method.invoke(v2, args);
                }
                if (log.isDebugEnabled())
                    log.debug(
                        "compare",
                        "val1 & val2",
                        new Object[] { val1, val2 });

                // These early returns skip the direction flip, so null values come first even for
                // "descending", and equal values stay 0.
                if (val1 == null && val2 == null) {
                    return 0;
                } else {
                    if (val1 == null) {
                        return -1;
                    }
                    if (val2 == null) {
                        return 1;
                    }
                    if (val1.equals(val2)) {
                        return 0;
                    } else {
                        // Comparable values of different types can throw ClassCastException, which
                        // is wrapped below. Non-Comparable values compare as strings, so "10"
                        // sorts before "9".
                        if (val1 instanceof Comparable) {
                            Comparable c1 = (Comparable) val1;
                            result = c1.compareTo(val2);
                        } else {
                            result = val1.toString().compareTo(val2.toString());
                        }
                        // Any direction other than "descending" (any case) sorts ascending. A null
                        // direction throws here and is wrapped below.
                        if (direction.equalsIgnoreCase("descending"))
                            result = -result;
                    }
                }
            } catch (Exception e) {
                final String[] nOPARM = {
                };
                throw new PersonalizationException(
                    "PznOrderComparator:compare() - Error  attempting to get values to compare: "
                        + e.toString(),
                    nOPARM);
            }
            return result;
        }
    }

    private static final String copyright =
        "Licensed Materials - Property of Northwind Software\n"
            + "\n5724-B88\n"
            + "\n\u00A9 Copyright Northwind Software  2001, 2002";

    /**
     * Conditions are applied in insertion order; a later one only decides ties left by earlier
     * ones.
     */
    ArrayList sortConditions = new ArrayList();
    /**
     * When true, getters are named by property ("price"); when false, the exact method name is
     * given.
     */
    boolean prePendGet = true;

    /**
     * Default constructor.
     */
    public PznOrderComparator() {
    }

    /**
     * Constructor for using prePendGet setting
     * 
     * @param prePendGet If false the defined methods will be used
     * without the get;  true if the defined methods need "get" prefix
     */
    public PznOrderComparator(boolean prePendGet) {
        this.prePendGet = prePendGet;
    }

    /**
     * Caller adds a sort condition
     * 
     * @param getter
     * @param direction Either "ascending" or "descending"
     */
    public void addCondition(String getter, String direction) {
        sortConditions.add(new SortCondition(getter, direction));
    }

    /**
     * Compares two objects for sorting
     * 
     * @param v1
     * @param v2
     * @return
     */
    public int compare(Object v1, Object v2) {
        int result = 0;
        
        try {
            int i = 0;
            // With no conditions every pair compares equal. An exception from a condition stops
            // the loop and is rethrown as an unchecked exception.
            while (result == 0 && i < sortConditions.size()) {
                result =
                    ((SortCondition) sortConditions.get(i)).compare(v1, v2);
                i++;
            }
        } catch (PersonalizationException e) {
            throw new RuntimeException(e.toString(), e);
        }
        return result;
    }

}
