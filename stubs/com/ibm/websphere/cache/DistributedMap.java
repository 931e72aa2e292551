// Stand-in for the application server's distributed cache map interface: the members that the
// runtime's CacheManager calls.
package com.ibm.websphere.cache;

import java.util.Map;

public interface DistributedMap extends Map {

    /** Entries are kept in this JVM only. */
    int NOT_SHARED = 1;

    /** Puts the value; timeToLive is in seconds, 0 or less meaning no expiry. */
    Object put(Object key, Object value, int priority, int timeToLive, int sharingPolicy, Object[] dependencyIds);

    void invalidate(Object id);

    int getSharingPolicy();
}
