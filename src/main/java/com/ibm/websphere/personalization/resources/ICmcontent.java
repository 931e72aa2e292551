/*
 * Declares the database-side operations of a content store, working directly with JDBC
 * connections, prepared statements, result sets and large-object columns. Most operations come in
 * pairs: one takes a ResourceContext and an IAuthoringManager, the other a RequestContext and an
 * IAuthoringManager3. Adding and syncing are each split into a prepare method that takes a default
 * SQL string and returns a String, and a perform method that receives a PreparedStatement and an
 * insertion ID. Property bags, passed as Object[][], appear in delete, sync, query column
 * conversion and two of the init overloads.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.Query;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;

public interface ICmcontent {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Receives default SQL and returns a String, so an implementation may hand back the input
	 * unchanged or a rewritten statement.
	 */
	public String prepareForAdd(String defaultSql, Resource r, ResourceContext resourceCtx) throws AddResourceException;

	/**
	 * Declares SQLException alongside AddResourceException, so JDBC errors from filling the
	 * statement can reach the caller unwrapped.
	 */
	public void performAdd(PreparedStatement ps, int insertionID, Resource r, ResourceContext resourceCtx) throws SQLException, AddResourceException;
	
	/**
	 * Reports its outcome as a boolean as well as through DeleteResourceException.
	 */
	public boolean delete(Object[][] propertyBags, Resource r, ResourceContext resourceCtx, IAuthoringManager authoringManager) throws DeleteResourceException;
	
	public boolean delete(Object[][] propertyBags, Resource r, RequestContext requestContext,IAuthoringManager3 authoringManager) throws DeleteResourceException;

	public String prepareForSync(String defaultSql, Resource resource, ResourceContext resourceCtx) throws ResourceUpdateException;	
	
	public void performSync(PreparedStatement ps, int insertionID, Resource r, ResourceContext resourceCtx, IAuthoringManager authoringManager,  Object[][] propertyBags) throws ResourceUpdateException;

	public void performSync(PreparedStatement ps, int insertionID, Resource r, RequestContext requestContext, IAuthoringManager3 authoringManager,  Object[][] propertyBags) throws ResourceUpdateException;	
	
	/**
	 * Both the incoming column map and the returned Map are untyped.
	 */
	public Map convertQueryColumnNames(Map otherColumnMap, Object[][] propertyBags, ResourceContext resourceCtx, Query q, String tableName);			

	public String prepareQueryString(ResourceContext resourceCtx, String tableName_plus, Query query, String tableName);
	
	/**
	 * Declares plain Exception, so callers must catch broadly.
	 */
	public Resource findByID(String id, ResourceContext resourceCtx, String outerJoin, IAuthoringManager m) throws Exception;

	public Resource findByID(String id, RequestContext requestContext, String outerJoin, IAuthoringManager3 m) throws Exception;

	public void setCmProperties(ResultSet rs, Resource r, ResourceContext resourceCtx) throws SQLException;	

	public void setCmProperties(ResultSet rs, Resource r, RequestContext requestContext) throws SQLException;

	/**
	 * Connection retrieval and release come with and without a ResourceContext; closeConnection
	 * reports its outcome as a boolean.
	 */
	public Connection getConnection();
	
	public Connection getConnection(ResourceContext resourceCtx);
	
	public boolean closeConnection(Connection conn);

	public boolean closeConnection(Connection conn, ResourceContext resourceCtx);
	
	/**
	 * The returned Object is untyped; its only typed consumer in this interface is the authCache
	 * parameter of checkAuthority.
	 */
	public Object getAuthCache(ResourceContext resourceCtx);

	public Resource checkAuthority(Resource r, Object authCache);

	public Resource createResourceFromStream(InputStreamReader inStream, ResourceContext rc, String format) throws CreateResourceFromStreamException;


	public void writeResourceToStream(OutputStreamWriter outStream, Resource res, ResourceContext rc, String format) throws WriteResourceToStreamException;

	public Enumeration createResourcesFromStream(InputStreamReader inStream, ResourceContext rc, String format) throws CreateResourceFromStreamException;

	public void writeResourcesToStream(OutputStreamWriter outStream, Enumeration resources, ResourceContext rc, String format) throws WriteResourceToStreamException;

	public String[] getSupportedStreamFormats();	

	/**
	 * Four init overloads differ by which of schema, RequestContext, outer-join string and
	 * property bags they receive; all take a table name.
	 */
	public void init(String tableName, String schema) throws InitException;	
	
	public void init(String tableName, RequestContext requestContext, String outerJoin) throws InitException;	

	public void init(String tableName, Object[][] propertyBags, RequestContext requestContext) throws InitException;		

	public void init(String tableName, Object[][] propertyBags) throws InitException;		

	/**
	 * Writes into an existing Clob or Blob and may throw IOException from stream writing as well
	 * as SQLException.
	 */
	public void fillOracleClob(Clob c, String cmStr) throws IOException, SQLException;	
	
	public void fillOracleBlob(Blob b, byte cmStr[]) throws IOException ,SQLException;	  

	/**
	 * Returns a String built for a single Resource.
	 */
	public String getPredicate(Resource r);  

}
