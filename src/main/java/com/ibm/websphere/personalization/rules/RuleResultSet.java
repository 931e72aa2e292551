package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.resources.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The results of a rule.
 * @ibm-api
*/
public class RuleResultSet
{
	static final private String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * keys holds the id of every resource in values. Each id appears at most once, and a resource
	 * whose id is already present is not added.
	 */
	private ArrayList values = new ArrayList();
	private HashSet keys = new HashSet();

	/*
	 * @see Map#clear()
	 */
	public void clear()
	{
		keys.clear();
		values.clear();
	}

	/*
	 * @see Map#containsKey(Object)
	 */
	public boolean containsKey(Object key)
	{
		return keys.contains(key);
	}
	
	/* 
	 * @see Collection#isEmpty()
	 */
	public boolean isEmpty()
	{
		return values.isEmpty();
	}
	
	/*
	 * @see Map#keySet()
	 * @return A list of all the Ids of resources in the result set
	 */
	public Object[] keySet()
	{
		// Order follows the HashSet, not the order of values.
		return keys.toArray();
	}

	/*
	 * @see Map#size()
	 */
	public int size()
	{
		return values.size();
	}
	
	/*
	 * @see Map#values()
	 */
	public ArrayList values()
	{
		// Returns the live list. Changes made through it bypass keys, so they must keep the same
		// set of ids.
		return values;
	}

	public void ensureCapacity(int size)
	{
		values.ensureCapacity(size);
	}
	
	/*
	 * @see Collection#add(Object)
	 */
	public boolean add(Resource resource)
	{
		return add(resource.getId(), resource);
	}

	/*
	 * @see Collection#add(Object)
	 */
	private boolean add(String id, Object resource)
	{
		// Set.add returns false for a known id, so duplicates are dropped and the first resource
		// with that id stays.
		boolean result = keys.add(id);
		if (result)
			values.add(resource);
		return result;
	}
	
	/*
	 * @see Collection#addAll(Collection)
	 */
	public boolean addAll(Collection arg0)
	{
		boolean result = false;
		for (Iterator iterator = arg0.iterator(); iterator.hasNext();) 
		{
			Resource resource = (Resource) iterator.next();
			result |= add(resource);
		}
		return result;
	}
	
	/*
	 * @see Collection#contains(Object)
	 */
	public boolean contains(Resource resource)
	{
		return keys.contains(resource.getId());
	}
	
	/*
	 * @see Collection#containsAll(Collection)
	 */
	public boolean containsAll(Collection arg0)
	{
		boolean result = true;
		for (Iterator iterator = arg0.iterator(); iterator.hasNext();) 
		{
			Resource resource = (Resource) iterator.next();
			result &= contains(resource);
		}
		return result;
	}
	
	/*
	 * @see Collection#remove(Object)
	 */
	public boolean remove(Resource resource)
	{
		// Removes by id, not identity: the first value with the same id goes, even if it is
		// another object.
		boolean result = keys.remove(resource.getId());
		if (result)
			for(int ii = 0; ii < values.size(); ii++)
				if (resource.getId().equals(((Resource)values.get(ii)).getId())) 
				{
					values.remove(ii);
					break;
				}
		return result;
	}

	/*
	 * @see Collection#removeAll(Collection)
	 */
	public boolean removeAll(Collection arg0)
	{
		boolean result = false;
		for (Iterator iterator = arg0.iterator(); iterator.hasNext();) 
		{
			Resource resource = (Resource) iterator.next();
			result |= remove(resource);
		}
		return result;
	}
	
	/* 
	 * @see java.util.Collection#toArray()
	 */
	public Object[] toArray()
	{
		return values.toArray();
	}

	/* 
	 * @see java.util.Collection#toArray(java.lang.Object[])
	 */
	public Object[] toArray(Object[] a)
	{
		return values.toArray(a);
	}

	/* 
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	public boolean add(int ii, Resource resource)
	{
		boolean result = keys.add(resource.getId());
		if (result)
			values.add(ii, resource);
		return result;
	}

	/* 
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int ii, Collection collection)
	{
		boolean result = false;
		int index = 0;
		for (Iterator iterator = collection.iterator(); iterator.hasNext();) 
		{
			Resource resource = (Resource) iterator.next();
			if (add(ii + index, resource))
			{
				result = true;
				index++;
			}
		}
		return result;
	}
	
	/* 
	 * @see java.util.List#get(int)
	 */
	public Resource get(int ii)
	{
		return (Resource)values.get(ii);
	}
	
	/* 
	 * @return Resource associated with the Id, null if no match is found in the collection
	 */
	public Resource get(String id)
	{
		Resource result = null;
		for(int ii = 0; ii < values.size(); ii++)
			if (((Resource)values.get(ii)).getId().equals(id))
			{
				result = (Resource)values.get(ii);
				break;
			}
		return result;
	}

	/* 
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public int indexOf(Resource resource)
	{
		// Matches with Resource.equals, unlike the id-based lookups.
		return values.indexOf(resource);
	}

	/* 
	 * @see java.util.List#remove(int)
	 */
	public Resource remove(int ii)
	{
		Resource result = (Resource)values.get(ii);
		this.remove(result);
		return result;
	}

	/* 
	 * @see java.util.ArrayList#trimToSize()
	 */
	public void trimToSize()
	{
		values.trimToSize();
	}
	
	/* 
	 * @see java.util.Collection#equals()
	 */
	public boolean equals(Object o){
		if (o instanceof RuleResultSet)
			return values.equals(((RuleResultSet)o).values);
		return values.equals(o);
	}
	
	/* 
	 * @see java.util.Collection#hashCode()
	 */
	public int hashCode(){
		return values.hashCode();
	}

	/**
	 * Removes resources from the result set
	 * @param limit  Used to determine at what index to remove resources in collection  
	 */  
	public void limit(int limit)
	{
		// Keeps the first limit resources; zero or negative does nothing. With 10 resources and
		// limit 3, indexes 9 down to 3 are removed, leaving 3.
		if (limit > 0 && values.size() > limit)
		{
			for(int ii = values.size() - 1; ii >= limit; ii--)
			{
				this.remove((Resource)values.get(ii));
			}
		}
	}
}
