/*
 * Adapts one of three generations of resource manager to a single object that implements all of
 * them, so callers need not know which generation a collection uses. Each constructor stores one
 * concrete manager and raises the matching flag. Every method then branches on those flags, trying
 * the newest applicable interface first and turning a RequestContext into a ResourceContext when
 * it falls back to the second generation. Add, delete and sync delegate first and then evict the
 * resource from CacheManager under the collection's name, while getForUpdate evicts before it
 * fetches. Streaming, init and metadata calls delegate only when the wrapped object offers them;
 * otherwise they log, throw or return an empty result.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.wcm.resources.MetadataConnectionProvider;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.query.base.ISelectQueryCallback;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

public class ResourceManagerWrapper implements ResourceManager2, ResourceManager3, MetadataConnectionProvider{
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private final static Logger log = LogFactory
			.getLog(ResourceManagerWrapper.class);
	private static final String copyright =
			"Licensed Materials - Property of IBM\n\n" + "5724-B88\n\n" + "\u00a9 Copyright IBM Corp.  2001, 2002";
	// the wrapper will call the concrete RM's methods
	protected ResourceManager resourceManager1;
	protected ResourceManager2 resourceManager2;
	protected ResourceManager3 resourceManager3;
	/**
	 * Supplies the collection name that, together with a resource id, is passed to
	 * CacheManager.invalidate.
	 */
	protected ResourceCollection collection;

	/**
	 * After construction exactly one of these flags is true, chosen by the constructor overload;
	 * the methods test the flags rather than the stored fields.
	 */
	protected boolean isResManager1;
	protected boolean isResManager2;
	protected boolean isResManager3;

	/**
	 * Only a third-generation manager, or a second-generation one that also implements
	 * IAuthoringManager, can report formats. Any other wrapper gets an empty array, not null, so
	 * the result can be iterated without a check.
	 */
	@Override
	public String[] getSupportedStreamFormats() {
		String[] fmt = new String[0];
		if(isResManager3) {
			fmt = resourceManager3.getSupportedStreamFormats();
		} else if(isResManager2 && resourceManager2 instanceof IAuthoringManager) {
			IAuthoringManager manager = (IAuthoringManager)resourceManager2;
			fmt = manager.getSupportedStreamFormats();
		} else {
			if(log.isDebugEnabled()) {
				log.debug("getSupportedStreamFormats", "wrapper-to-concrete-mismatch");
			}
		}
		return fmt;
	}

	/**
	 * The constructor is picked from the argument's static type at compile time, so an object that
	 * implements several manager interfaces is wrapped according to how the caller typed it.
	 */
	public ResourceManagerWrapper(ResourceManager resourceManager, ResourceCollection collection) {
		this.isResManager1 = false;
		this.isResManager2 = false;
		this.isResManager3 = false;
		this.resourceManager1 = resourceManager;
		this.collection = collection;
		this.isResManager1 = true;
	}

	public ResourceManagerWrapper(ResourceManager2 resourceManager2, ResourceCollection collection) {
		this.isResManager1 = false;
		this.isResManager2 = false;
		this.isResManager3 = false;
		this.resourceManager2 = resourceManager2;
		this.collection = collection;
		this.isResManager2 = true;
	}

	public ResourceManagerWrapper(ResourceManager3 resourceManager3, ResourceCollection collection) {
		this.isResManager1 = false;
		this.isResManager2 = false;
		this.isResManager3 = false;
		this.resourceManager3 = resourceManager3;
		this.collection = collection;
		this.isResManager3 = true;
	}

	// context passed by the add, delete, getForUpdate and sync overloads without a context
	private static final ResourceContext dummyResContext = null;

	/**
	 * These overloads pass the null dummyResContext down, so the concrete manager receives a null
	 * ResourceContext.
	 */
	public void add(Resource res) throws AddResourceException, DuplicateResourceException {
		add(res, dummyResContext);
	}

	public void delete(Resource res) throws DeleteResourceException {
		delete(res, dummyResContext);
	}

	public Resource getForUpdate(String id) {
		return getForUpdate(id, dummyResContext);
	}

	public void sync(Resource res) throws ResourceUpdateException {
		sync(res, dummyResContext);
	}

	/**
	 * This overload checks the second generation before the first and has no branch for a
	 * ResourceManager3. A wrapper built from one reaches the else, prints the stack trace and
	 * throws, so such wrappers must use the RequestContext overload.
	 */
	public void add(Resource res, ResourceContext context) throws AddResourceException, DuplicateResourceException {
		if(isResManager2) {
			resourceManager2.add(res, context);
		} else if(isResManager1) {
			resourceManager1.add(res);
		} else {
			AddResourceException ex = new AddResourceException("wrapper-to-concrete mismatch");
			ex.printStackTrace();
			throw ex;
		}
		// Runs only after the delegate returns normally; if the delegate throws, the cached entry
		// stays in place.
		CacheManager.invalidate(collection.getCollectionName(), res.getId());
	}

	public void delete(Resource res, ResourceContext context) throws DeleteResourceException {
		if(isResManager2) {
			resourceManager2.delete(res, context);
		} else if(isResManager1) {
			resourceManager1.delete(res);
		} else {
			DeleteResourceException ex = new DeleteResourceException("wrapper-to-concrete mismatch");
			ex.printStackTrace();
			throw ex;
		}
		CacheManager.invalidate(collection.getCollectionName(), res.getId());
	}

	public Resource getForUpdate(String id, ResourceContext context) {
		// remove the cached instance before handing the resource out for update
		Resource res = null;
		// Evicting first means a later cache read cannot return the instance that is about to be
		// changed, even when the fetch below yields null.
		CacheManager.invalidate(collection.getCollectionName(), id);

		if(isResManager2) {
			res = resourceManager2.getForUpdate(id, context);
		} else if(isResManager1) {
			res = resourceManager1.getForUpdate(id);
		} else {
			// The exception is printed but not thrown here, so a wrapper around a ResourceManager3
			// returns null.
			AddResourceException ex = new AddResourceException("wrapper-to-concrete mismatch");
			ex.printStackTrace();
		}
		return res;
	}

	public void sync(Resource res, ResourceContext context) throws ResourceUpdateException {
		if(isResManager2) {
			resourceManager2.sync(res, context);
		} else if(isResManager1) {
			resourceManager1.sync(res);
		} else {
			ResourceUpdateException ex = new ResourceUpdateException("wrapper-to-concrete mismatch");
			ex.printStackTrace();
			throw ex;
		}
		CacheManager.invalidate(collection.getCollectionName(), res.getId());
	}

	/**
	 * Unlike the ResourceContext overloads, the final else takes every wrapper not flagged 3 or 2.
	 * The first-generation manager is called and the context is dropped.
	 */
	public void add(Resource resource, RequestContext context) throws AddResourceException, DuplicateResourceException {
		if(isResManager3) {
			resourceManager3.add(resource, context);
		} else if(isResManager2) {
			// The RequestContext must be non-null on this path because its ResourceContext is
			// extracted; a null context raises NullPointerException before the manager is reached.
			resourceManager2.add(resource, context.getResourceContext());
		} else {
			resourceManager1.add(resource);
		}
		CacheManager.invalidate(collection.getCollectionName(), resource.getId());

	}

	public void delete(Resource resource, RequestContext context) throws DeleteResourceException {
		if(isResManager3) {
			resourceManager3.delete(resource, context);
		} else if(isResManager2) {
			resourceManager2.delete(resource, context.getResourceContext());
		} else {
			resourceManager1.delete(resource);
		}
		CacheManager.invalidate(collection.getCollectionName(), resource.getId());
	}

	public void sync(Resource resource, RequestContext context) throws ResourceUpdateException {
		if(isResManager3) {
			resourceManager3.sync(resource, context);
		} else if(isResManager2) {
			resourceManager2.sync(resource, context.getResourceContext());
		} else {
			resourceManager1.sync(resource);
		}
		CacheManager.invalidate(collection.getCollectionName(), resource.getId());
	}

	/**
	 * A wrapper around a first-generation manager, or around a second-generation one that is not
	 * an IAuthoringManager, logs at debug level and throws. These are the same cases in which
	 * getSupportedStreamFormats returns an empty array.
	 */
	public Resource createResourceFromStream(InputStreamReader inputStreamReader,
			RequestContext context,
			String fmt) throws CreateResourceFromStreamException {
		if(isResManager3) {
			return resourceManager3.createResourceFromStream(inputStreamReader, context, fmt);
		} else if(isResManager2 && resourceManager2 instanceof IAuthoringManager) {
			IAuthoringManager manager = (IAuthoringManager)resourceManager2;
			return manager.createResourceFromStream(inputStreamReader, context.getResourceContext(), fmt);
		} else {
			if(log.isDebugEnabled()) {
				log.debug("createResourceFromStream", "wrapper-to-concrete-mismatch");
			}
			throw new CreateResourceFromStreamException(
					"ResourceManagerWrapper.createResourceFromStream() - wrapper-to-concrete-mismatch");
		}
	}

	/**
	 * The dispatch matches createResourceFromStream; on the mismatch path nothing is written to
	 * the writer before the exception.
	 */
	public void writeResourceToStream(OutputStreamWriter outputStreamWriter, Resource resource,
			RequestContext context, String fmt) throws WriteResourceToStreamException {
		if(isResManager3) {
			resourceManager3.writeResourceToStream(outputStreamWriter, resource, context, fmt);
		} else if(isResManager2 && resourceManager2 instanceof IAuthoringManager) {
			IAuthoringManager manager = (IAuthoringManager)resourceManager2;
			manager.writeResourceToStream(outputStreamWriter, resource, context.getResourceContext(), fmt);
		} else {
			if(log.isDebugEnabled()) {
				log.debug("writeResourceToStream", "wrapper-to-concrete-mismatch");
			}
			throw new WriteResourceToStreamException(
					"ResourceManagerWrapper.writeResourceToStream() - wrapper-to-concrete mismatch");
		}
	}

	/**
	 * Returns the delegate's Enumeration unchanged. None of the stream methods touch the cache,
	 * even though they create resources.
	 */
	public Enumeration createResourcesFromStream(InputStreamReader inputStreamReader, RequestContext context, String fmt)
			throws CreateResourceFromStreamException {
		if(isResManager3) {
			return resourceManager3.createResourcesFromStream(inputStreamReader, context, fmt);
		} else if(isResManager2 && resourceManager2 instanceof IAuthoringManager) {
			IAuthoringManager manager = (IAuthoringManager)resourceManager2;
			return manager.createResourcesFromStream(inputStreamReader, context.getResourceContext(), fmt);
		} else {
			if(log.isDebugEnabled()) {
				log.debug("createResourcesFromStream", "wrapper-to-concrete-mismatch");
			}
			throw new CreateResourceFromStreamException(
					"ResourceManagerWrapper.createResourcesFromStream() - wrapper-to-concrete mismatch");
		}
	}

	public void writeResourcesToStream(OutputStreamWriter outputStreamWriter, Enumeration enumeration,
			RequestContext context, String fmt) throws WriteResourceToStreamException {
		if(isResManager3) {
			resourceManager3.writeResourcesToStream(outputStreamWriter, enumeration, context, fmt);
		} else if(isResManager2 && resourceManager2 instanceof IAuthoringManager) {
			IAuthoringManager manager = (IAuthoringManager)resourceManager2;
			manager.writeResourcesToStream(outputStreamWriter, enumeration, context.getResourceContext(), fmt);
		} else {
			if(log.isDebugEnabled()) {
				log.debug("writeResourcesToStream", "wrapper-to-concrete-mismatch");
			}
			throw new WriteResourceToStreamException(
					"ResourceManagerWrapper.writeResourcesToStream() - wrapper-to-concrete mismatch");
		}

	}

	/**
	 * Delegates with a null RequestContext, so a third-generation manager's init receives null.
	 */
	public void init() throws InitException {
		init(null);
	}

	public void init(RequestContext context) throws InitException {
		if(isResManager3) {
			resourceManager3.init(context);
		} else if(isResManager2 && resourceManager2 instanceof IAuthoringManager) {
			IAuthoringManager manager = (IAuthoringManager)resourceManager2;
			// The authoring init takes no context, so the given RequestContext is discarded.
			// First-generation wrappers get no init call at all and only log.
			manager.init();
		} else {
			if(log.isDebugEnabled()) {
				log.debug("init", "wrapper-to-concrete-mismatch");
			}
		}
	}
	
	/**
	 * All the metadata methods follow one rule: they delegate only when the wrapped manager is
	 * third generation and also a MetadataConnectionProvider. Otherwise they return null, or false
	 * for the boolean methods.
	 */
	public Object getMetadataConnection(RequestContext context){
		if (isResManager3 && resourceManager3 instanceof MetadataConnectionProvider)
			return ((MetadataConnectionProvider) resourceManager3).getMetadataConnection(context);
		else return null;
	}
	/**
	 * Without a provider this returns false and leaves con untouched, so a connection obtained
	 * elsewhere is not closed here.
	 */
	public boolean closeMetadataConnection(Object con, RequestContext context){
		if (isResManager3 && resourceManager3 instanceof MetadataConnectionProvider)
			return ((MetadataConnectionProvider) resourceManager3).closeMetadataConnection(con, context);
		else return false;
	}
	public boolean supportsMetadata() {
		if (isResManager3 && resourceManager3 instanceof MetadataConnectionProvider)
			return ((MetadataConnectionProvider) resourceManager3).supportsMetadata();
		else return false;
	}
	public String getMetadataSchemaName(){
		if (isResManager3 && resourceManager3 instanceof MetadataConnectionProvider)
			return ((MetadataConnectionProvider) resourceManager3).getMetadataSchemaName();
		else return null;
	}

	public String getBaseTableName() {
		if (isResManager3 && resourceManager3 instanceof MetadataConnectionProvider)
			return ((MetadataConnectionProvider) resourceManager3).getBaseTableName();
		else return null;
	}

	public String[] getPrimaryKeyColumnNames() {
		if (isResManager3 && resourceManager3 instanceof MetadataConnectionProvider)
			return ((MetadataConnectionProvider) resourceManager3).getPrimaryKeyColumnNames();
		else return null;
	}
	
	/**
	 * Returns null for wrappers without a provider, the same as the schema, table and key-column
	 * getters.
	 */
	public ISelectQueryCallback getMetadataCallback(){
		if (isResManager3 && resourceManager3 instanceof MetadataConnectionProvider)
			return ((MetadataConnectionProvider) resourceManager3).getMetadataCallback();
		else return null;
	}
}
