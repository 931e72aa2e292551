package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

/**
 * Adds, changes and deletes the resources of a collection, given the request context; reads
 * and writes them as text streams in the formats it names, and sets up its store.
 */
public interface ResourceManager3 {

	public void add(Resource resource, RequestContext context) throws AddResourceException, DuplicateResourceException;

	public void delete(Resource resource, RequestContext context) throws DeleteResourceException;

	public void sync(Resource resource, RequestContext context) throws ResourceUpdateException;

	public Resource createResourceFromStream(InputStreamReader stream, RequestContext context, String format)
		throws CreateResourceFromStreamException;

	public Enumeration createResourcesFromStream(InputStreamReader stream, RequestContext context, String format)
		throws CreateResourceFromStreamException;

	public void writeResourceToStream(OutputStreamWriter stream, Resource resource, RequestContext context, String format)
		throws WriteResourceToStreamException;

	public void writeResourcesToStream(OutputStreamWriter stream, Enumeration resources, RequestContext context, String format)
		throws WriteResourceToStreamException;

	/**
	 * The stream format names this manager reads and writes.
	 */
	public String[] getSupportedStreamFormats();

	/**
	 * Sets up the store (for example creates its tables).
	 */
	public void init(RequestContext context) throws InitException;
}
