package com.ibm.websphere.personalization.resources;

/**
 * Adds, changes and deletes the resources of a collection, given the caller's resource context.
 */
public interface ResourceManager2 {

	public void add(Resource resource, ResourceContext context) throws AddResourceException, DuplicateResourceException;

	public void delete(Resource resource, ResourceContext context) throws DeleteResourceException;

	public Resource getForUpdate(String id, ResourceContext context);

	public void sync(Resource resource, ResourceContext context) throws ResourceUpdateException;
}
