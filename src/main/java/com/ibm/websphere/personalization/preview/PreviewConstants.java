package com.ibm.websphere.personalization.preview;

public interface PreviewConstants 
{
	public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " +
        "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government " +
        "Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Corp.";
	
	// The key under which the preview state is stored (if in a cookie)
	public static final String PREVIEW_STATE_COOKIE_KEY = "ibmpzn.previewCookie";
	
	// The session key under which the preview state is stored (if in a session)
	public static final String PREVIEW_STATE_SESSION_KEY = "ibmpzn.previewSession";
	
    // The preview key used to retrieve the preview state object
    public static final String PREVIEW_KEY = "ibmpzn.previewPortal";
    
    /**
     * Key for the show-hidden preview flag. Keep the ibmpzn prefix so these keys stay apart from
     * the pzn keys in PConstants.
     */
    public static final String PREVIEW_STATE_SHOWHIDDEN_KEY = "ibmpzn.previewShowHidden";
}
