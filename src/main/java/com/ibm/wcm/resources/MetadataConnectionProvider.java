/*
 * Declares how a resource source supplies metadata storage: whether metadata is supported, the
 * schema, base table and primary key column names, a query callback, and per-request opening and
 * closing of connections.
 */
package com.ibm.wcm.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.ISelectQueryCallback;

public interface MetadataConnectionProvider {
    static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + 
    "5724-E76 and 5724-E77, " + 
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + 
    "US Government Users Restricted Rights - Use, " + 
    "duplication or disclosure restricted by " + 
    "GSA ADP Schedule Contract with IBM Corp.";
    /**
     * The returned connection is untyped, matching the Object parameter of
     * closeMetadataConnection.
     */
    public Object getMetadataConnection(RequestContext p_reqCtx);
    public boolean closeMetadataConnection(Object connection, RequestContext p_reqCtx);
    public boolean supportsMetadata();
    public String getMetadataSchemaName();
    public String getBaseTableName();
    public String[] getPrimaryKeyColumnNames();
    public ISelectQueryCallback getMetadataCallback();

}
