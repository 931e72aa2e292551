package com.ibm.websphere.personalization.resources;

/**
 * Adds, changes and deletes the resources of a collection.
 */
public interface ResourceManager {

	public void add(Resource resource) throws AddResourceException, DuplicateResourceException;

	public void delete(Resource resource) throws DeleteResourceException;

	/**
	 * Returns the resource with the id for a change that sync then stores, or null.
	 */
	public Resource getForUpdate(String id);

	/**
	 * Stores the changed resource.
	 */
	public void sync(Resource resource) throws ResourceUpdateException;
}
