package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The EnumerationProxy will only be used to cache results that must be
 * returned as enumerations.  In the cache, the Enumeration will be stored
 * as a List, and new Enumeration objects will be constructed based on this
 * List and returned to the user.  Trying to hold onto the original Enumeration
 * as the cache's object would result in one caller exhausting the enumeration,
 * and no objects being returned to subsequent callers.  By caching a list,
 * each caller can request another Enumeration based on this cached list.
 *
 * The returned enumerations must be consumed like normal enumerations.  This
 * class stores the referenced enumeration as it is consumed into an internal list.
 * Once the enumeration is exhausted, it is stored in the cache.  However, subsequent
 * requests for the enumeration result in a new Enumeration object constructed from
 * the internal list.
 *
 */
public class EnumerationProxy implements java.util.Enumeration, Serializable {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Ltd., " +
	"5724-E76 and 5724-E77, (C) Copyright Example Ltd. 2001, 2004 - All " + 
	"Rights reserved. US Government Users Restricted Rights - Use, duplication or " +
	"disclosure restricted by GSA ADP Schedule Contract with Example Ltd.";


	private static final Logger log = LogFactory.getLog(EnumerationProxy.class);

	/**
	 * The internal enumeration.
	 */
	private transient Enumeration enumeration;

	/**
	 * When the EnumerationProxy is consumed either as it is enumerated or explicitly,
	 * no more elements are read from the internal enumeration.
	 */
	private boolean consumed = false;

	/**
	 * Holds the elements read so far, in the order they were read. copy() shares this list with
	 * the new proxy, so it must not change after consumption.
	 */
	private List list = null;

	private String resourceCollectionName = null;
	private String cacheKey = null;

	/**
	 * The next index that nextElement will call on the internal Enumeration or List.
	 */
	private int index = 0;

	/**
	 * Constructs a new EnumerationProxy based on the provided enumeration.
	 */
	public EnumerationProxy(Enumeration enumeration, String resourceCollectionName, String cacheKey){
		this.enumeration = enumeration;
		this.list = new ArrayList();
		this.resourceCollectionName = resourceCollectionName;
		this.cacheKey = cacheKey;
	}

	/**
	 * Constructs an EnumerationProxy from the provided list.  The provided list
	 * will be the objects returned from this Enumeration's Enumeration methods,
	 * and the provided List should not be modified.
	 */
	public EnumerationProxy(List list, String resourceCollectionName, String cacheKey){
		this.list = list;
		this.consumed = true;
		this.resourceCollectionName = resourceCollectionName;
		this.cacheKey = cacheKey;
	}

	/**
	 * Calls the this Enumeration's underlying internal Enumeration's hasMoreElements method.
	 */
	public synchronized boolean hasMoreElements(){
		// Before consumption, the answer comes from the wrapped enumeration and index plays no
		// part.
		if(!consumed){
			return enumeration.hasMoreElements();
		}else{
			return index < list.size();
		}
	}

	/**
	 * Fetches the next element from the underlying internal Enumeration.  The internal Enumeration is consumed.
	 */
	public synchronized Object nextElement(){
		Object currElement = null;
		if(hasMoreElements()){
			if(!consumed){
				// Each element read is recorded so that copies can replay it. Reading the last
				// element marks the proxy consumed, which also caches it.
				currElement = enumeration.nextElement();
				list.add(currElement);
				index++;
				if(!hasMoreElements()){
					setConsumed();
				}
			}else{
				currElement = list.get(index);
				index++;
			}
		}else{
			throw new NoSuchElementException("No more elements present");
		}
		return currElement;
	}

	/**
	 * Returns a copy of this enumeration proxy as a brand new object.
	 */
	public EnumerationProxy copy(){
		// Copying first forces full consumption so the copy sees every element. The copy shares
		// the list and starts at index 0.
		if(!consumed){
			consume();
		}
		return new EnumerationProxy(this.list, this.resourceCollectionName, this.cacheKey);
	}

	/**
	 * Returns the number of elements in the enumeration, if the enumeration is not consumed,
	 * calling this method will cause this enumeration to cached.
	 */
	public int size(){
		if(!consumed){
			consume();
		}
		return list.size();
	}

	/**
	 * Returns the current "index" into this enumeration proxy.  Index
	 * is the next index called for nextElement.
	 *
	 * @return The index into this enumeration proxy, ie how many times nextElement has been called.
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * Consumes the internal enumeration.  The remaining elements are saved
	 * in the internal list, and the enumeration proxy will be stored in the cache.
	 */
	public synchronized void consume(){
		final String method = "consume";
		if(log.isEntryExitEnabled())log.entering(EnumerationProxy.class.getName(), method);
		// Elements already read through nextElement are in the list ahead of these, so order is
		// kept. index is not advanced, so a caller part-way through continues from the same
		// position, now reading from the list.
		while(!consumed && hasMoreElements()){
			Object element = enumeration.nextElement();
			list.add(element);
		}
		setConsumed();
		if(log.isEntryExitEnabled()) log.exiting(EnumerationProxy.class.getName(), method);
	}


	/**
	 * Sets the consumed attribute of the table, and performs any processing
	 * necessary after the internal enumeration has been consumed.  The internal enumeration
	 * is then set to null, and the newly consumed enumeration proxy is cached.
	 */
	protected void setConsumed(){
		final String method = "setConsumed";
		if(log.isEntryExitEnabled())log.entering(EnumerationProxy.class.getName(), method);
		this.consumed = true;
		this.enumeration = null;
		// consumed must already be true here: cache() calls size(), which would otherwise call
		// consume() again.
		this.cache();
		if(log.isEntryExitEnabled())log.exiting(EnumerationProxy.class.getName(), method);
	}

	protected void cache(){
		// Nothing is cached unless both names are set. Example: with a maximum of 20, a 21-element
		// result is not cached; a negative maximum caches any size.
		if(resourceCollectionName!=null && cacheKey!=null){
			int maxNumResults = CacheManager.getMaxResultSizeToCache(resourceCollectionName);
			if(maxNumResults>=0 && maxNumResults<size()){
				if(log.isDebugEnabled()){
					log.debug("cache","Enum size exceeds max enum to cache.  Enum will not be cached.",new Object[]{resourceCollectionName, Integer.toString(size()), Integer.toString(CacheManager.getMaxResultSizeToCache(resourceCollectionName))});
				}
				return;
			}
			// CacheManager.put expects a cache name, so the collection name is mapped to one here.
			String cacheName = CacheManager.getCacheName(this.resourceCollectionName, CacheManager.CACHE_BY_QUERY);
			int priority = CacheManager.getCachePriority(this.resourceCollectionName);
			int timeout = CacheManager.getCacheTimeout(this.resourceCollectionName);
			CacheManager.put(cacheName, cacheKey, this, priority, timeout);
		}else{
			if(log.isDebugEnabled()){
				log.debug("cache","resourceCollectionName or cacheKey is null",new Object[]{this.resourceCollectionName, this.cacheKey});
			}
		}
	}

	/**
	 * Returns the first object in the enumeration.
	 *
	 * @return The first object in this enumeration, or null if the enumeration is empty.
	 */
	public Object getFirstObject() {

		if(!consumed){
			consume();
		}
		Object result = null;
		// Returns null for an empty list.
		if(list!=null && list.size()>0)result = list.get(0);
		return result;
	}

	protected void finalize() throws Throwable {
		// A proxy collected before it was consumed is drained here, which also caches it.
		if(!consumed){
			consume();
		}
		super.finalize();
	}

}
