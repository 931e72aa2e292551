// Stand-in for the application server's cache instance: an in-memory DistributedMap for the host
// to bind in JNDI (by default under "services/cache/distributedmap"). Entries put with a
// time to live expire after it; priority and dependency ids are not used.
package com.ibm.websphere.cache;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryDistributedMap extends ConcurrentHashMap implements DistributedMap {

    /** Expiry time (System.currentTimeMillis) of the entries put with a time to live. */
    private final ConcurrentHashMap expiries = new ConcurrentHashMap();

    public Object put(Object key, Object value, int priority, int timeToLive, int sharingPolicy, Object[] dependencyIds) {
        Object old = put(key, value);
        if (timeToLive > 0 && value != null) {
            expiries.put(key, Long.valueOf(System.currentTimeMillis() + timeToLive * 1000L));
        }
        return old;
    }

    /** A null value removes the entry (the map holds no nulls). */
    public Object put(Object key, Object value) {
        if (value == null) {
            return remove(key);
        }
        expiries.remove(key);
        return super.put(key, value);
    }

    public Object get(Object key) {
        if (key == null) {
            return null;
        }
        Long expiry = (Long) expiries.get(key);
        if (expiry != null && expiry.longValue() <= System.currentTimeMillis()) {
            remove(key);
            return null;
        }
        return super.get(key);
    }

    public Object remove(Object key) {
        if (key == null) {
            return null;
        }
        expiries.remove(key);
        return super.remove(key);
    }

    public void clear() {
        expiries.clear();
        super.clear();
    }

    public void invalidate(Object id) {
        remove(id);
    }

    public int getSharingPolicy() {
        return NOT_SHARED;
    }
}
