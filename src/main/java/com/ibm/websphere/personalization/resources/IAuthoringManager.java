/*
 * Declares a resource manager that joins the ResourceDomain2 and ResourceManager2 contracts and
 * adds conversion of resources to and from character streams. Reading returns either one Resource
 * or an Enumeration of them, and writing takes either one Resource or an Enumeration, each tagged
 * with a format string. Failures surface as checked exceptions specific to creating or writing,
 * and init reports failure through InitException.
 */
package com.ibm.websphere.personalization.resources;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

public interface IAuthoringManager 
  extends ResourceDomain2, ResourceManager2 {

    static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Takes a Reader rather than a byte stream, so the caller has already chosen the character
     * decoding.
     */
    public Resource createResourceFromStream(InputStreamReader inStream, 
                                             ResourceContext rc, 
                                             String format)
        throws CreateResourceFromStreamException;


    public void writeResourceToStream(OutputStreamWriter outStream, 
                                      Resource res, 
                                      ResourceContext rc, 
                                      String format)
        throws WriteResourceToStreamException;

    /**
     * The Enumeration is untyped, so callers must cast each element.
     */
    public Enumeration createResourcesFromStream(InputStreamReader inStream, 
                                                 ResourceContext rc, 
                                                 String format)
        throws CreateResourceFromStreamException;

    public void writeResourcesToStream(OutputStreamWriter outStream, 
                                      Enumeration resources, 
                                      ResourceContext rc, 
                                      String format)
        throws WriteResourceToStreamException;

    public String[] getSupportedStreamFormats();

  /**
   * Initializes the resource manager.
   */
  public void init() throws InitException;        
  
}
