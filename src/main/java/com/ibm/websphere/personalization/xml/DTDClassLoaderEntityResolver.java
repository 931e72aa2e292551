package com.ibm.websphere.personalization.xml;

import java.io.File;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * By default a <code>ClassLoaderEntityResolver</code> loads resources using
 * the resource's system id as the resource path. This resolver only handles
 * DTD references and resolves them from the personalization DTD package,
 * using the file name only, with no directory.
 * 
 * Example for DocumentBuilder:
 * <ul>
 *  <li><code>import com.ibm.websphere.personalization.xml.DTDClassLoaderEntityResolver</code>
 *  <li><code>DocumentBuilderFactory factory;</code>
 *  <li><code>factory = DocumentBuilderFactory.newInstance();</code>
 *  <li><code>DocumentBuilder builder = factory.newDocumentBuilder();</code>
 *  <li><code>builder.setEntityResolver(new DTDClassLoaderEntityResolver());</code>
 * </ul>
 */
public class DTDClassLoaderEntityResolver  extends ClassLoaderEntityResolver {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 

	/**
	 * Class loader resource path: '/' separators and no leading slash.
	 */
	private static final String DTD_RESOURCE_HOME = "com/ibm/websphere/personalization/xml/dtd/";
	private static final String DTD_EXTENSION = ".dtd";


	/**
	 * This constructor uses the class loader that loaded this class.
	 * If a different class loader is needed, use the other constructor
	 * explicitly.
	 */
	public DTDClassLoaderEntityResolver() {
		super();
	}

	/**
	 * Creates a resolver that loads DTDs from the given class loader.
	 * @param cl the class loader used to look up resources
	 */
	public DTDClassLoaderEntityResolver(ClassLoader cl) {
		super(cl);
	}


	/**
	 * @see org.xml.sax.EntityResolver#resolveEntity(String, String)
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		// Anything not ending in .dtd, in any letter case, returns null and is left to the parser.
		// For example "Rules.DTD" is handled and "rules.xml" is not.
		if (systemId == null || !systemId.toLowerCase().endsWith(DTD_EXTENSION)) {
			return null;
		}

	
	// Only use the file name, no directory
			File fileName = new File(systemId);
			// The directory part is dropped, so "../schemas/rules.dtd" and "rules.dtd" both load
			// com/ibm/websphere/personalization/xml/dtd/rules.dtd.
			systemId = DTD_RESOURCE_HOME + fileName.getName();
			

		// The public id is not passed on because the base resolver looks up by system id only.
		return super.resolveEntity(null,systemId);
 
	}
}
