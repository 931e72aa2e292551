package com.ibm.websphere.personalization.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves external references by loading them as resources from a class
 * loader.
 */
public class ClassLoaderEntityResolver implements EntityResolver {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 

	private ClassLoader cl = null;

	/**
	 * This constructor uses the class loader that loaded this class.
	 * If a different class loader is needed, use the other constructor
	 * explicitly.
	 */
	public ClassLoaderEntityResolver() {
		this(ClassLoaderEntityResolver.class.getClassLoader());

	}

	/**
	 * Creates a resolver that loads resources from the given class loader.
	 * @param cl the class loader used to look up resources
	 */
	public ClassLoaderEntityResolver(ClassLoader cl) {
		this.cl = cl;
	}


	/**
	 * @see org.xml.sax.EntityResolver#resolveEntity(String, String)
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		InputSource rc = null;
		// A null result makes the parser fall back to its own handling of the reference, both here
		// and when no resource matches.
		if (systemId == null) {
			// without a system id there is nothing to look up
			return null;
		}

		InputStream is = null;
		// The system id is used as the resource path as given. Lookup errors are only printed and
		// end as a null result, not a parse failure.
		try {
			is = cl.getResourceAsStream(systemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is != null)
			rc = new InputSource(is);
		return rc;
	}
}
