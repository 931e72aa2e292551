package com.ibm.websphere.personalization.xml;

import java.io.IOException;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * PznDOMParser is a Xerces DOM parser that can parse with a different
 * working directory for resolving relative entity references.
 */

public class PznDOMParser extends DOMParser{

    private static final String
        copyright = "Licensed Materials - Property of Example Corp\n\n" +
                    "5724-B88\n\n" +
                    "\u00A9 Copyright Example Corp.  2001, 2002";
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 
	String defaultEntityResolvePath;
	/**
	 * public constructor
	 * @param defaultEntityResolvePath directory set as user.dir while parsing, or null/empty to leave it unchanged
	 */
	public PznDOMParser(String defaultEntityResolvePath){
		super();
		this.defaultEntityResolvePath = defaultEntityResolvePath;
	}

	public void parse(InputSource source) throws SAXException, IOException{
		// relative entity references are resolved against user.dir while parsing
		// user.dir is process-wide, so parses that read and restore it run one at a time
		synchronized (PznDOMParser.class) {
		String previous = System.getProperty("user.dir");
		// The previous user.dir is read before any change so it can be put back. Only a non-empty
		// path replaces it.
		if (defaultEntityResolvePath!=null && defaultEntityResolvePath.length()>0)
			System.setProperty("user.dir", defaultEntityResolvePath);
		// The finally block restores user.dir even when parsing throws, so the change lasts only
		// for this call.
		try {
			super.parse(source);
		} finally {
			System.setProperty("user.dir", previous);
		}
		}
	}

	/**
	 * Same steps as parse(InputSource), applied to a system id given directly.
	 */
	public void parse(String systemId) throws SAXException, IOException{
		// relative entity references are resolved against user.dir while parsing
		synchronized (PznDOMParser.class) {
		String previous = System.getProperty("user.dir");
		if (defaultEntityResolvePath!=null && defaultEntityResolvePath.length()>0)
			System.setProperty("user.dir", defaultEntityResolvePath);
		try {
			super.parse(systemId);
		} finally {
			System.setProperty("user.dir", previous);
		}
		}
	}
	
	
}
