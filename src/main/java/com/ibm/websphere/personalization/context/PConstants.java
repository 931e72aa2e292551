package com.ibm.websphere.personalization.context;

/**
 * Table of constants used by personalization
 */
public interface PConstants 
{
	/**
	 * Copyright statement
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " +
		      "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government " +
		      "Users Restricted Rights - Use, duplication or disclosure restricted by " +
		      "GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Name of the user member in the session
	 */
	public static final String user = "pzn.user";
	
	/**
	 * Name of the email recipient attached to the user in the session
	 */
	public static final String emailRecipient = "pzn.emailRecipient";
	
	/**
	 * User name used for anonymous users
	 */
	public static final String ANONYMOUS_USER = "anonymous";
	
	/**
	 * Name of the session member which contains the current user ID
	 */
	public static final String userName = "pzn.userName";
	
	/**
	 * Name of the request object containing the date when this request was made
	 */
	public static final String reqDate = "pzn.requestDate";
	
	/**
	 * Name of the personalization session object
	 */
	public static final String session = "pzn.ss";
	
	/**
	 * Prefix for all of the objects that live in the top
	 * level session
	 */
	public static final String prefix = "pzn";
	
	/**
	 * session variable indicating that the browser allows cookies
	 */
	public static final String browser = "pzn.browser";
	
	/**
	 * Resource Ref for the Mail Session
	 */
	public static final String pznMailSessionResourceRef = "java:comp/env/mail/pzn/MailSession";
	
	/**
	 * An IP address for localhost
	 */
	public static final String LOCALHOST = "127.0.0.1";

	/**
	 * Another IP address for localhost
	 */
	public static final String LOCALHOST_V6 = "[::1]";

	/**
	 * This map stores the preview artifacts that should be surfaced on the preview page upon
	 * turning on preview
	 */
	public static final String PREVIEW_ARTIFACTS_MAP = "pzn.previewArtifacts";


}
