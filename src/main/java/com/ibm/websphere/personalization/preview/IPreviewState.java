package com.ibm.websphere.personalization.preview;

import com.ibm.websphere.personalization.PznPortletRequestObjectInterface;

import java.util.Date;

/**
 * Read access to the simulated state of a preview: time, user context, workspace and repository.
 * It is tied to the request object returned by getPortletRequestObjectInterface. The
 * session-initialized and hidden-shown flags are the only state a caller can change through this
 * interface. User objects can be looked up either by collection name or by application object
 * name.
 */
public interface IPreviewState 
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " +
        "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government " +
        "Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * Retrieves the preview time to simulate
     * @return the preview time
     */
    public Date getPreviewTime();
    
    /**
     * Retrieves a specific piece of previewed state
     * @param key the key
     * @return the object
     */
    public Object getPreviewValue(String key);
    
    /**
     * Retrieves the preview user context
     * @return the context id for the user, as a String
     */
    public String getContextId();
    
    /**
     * Retrieves the workspace name
     * @return the workspace name
     */
    public String getWorkspaceName();
    
    /**
     * Retrieves the repository name
     * @return the repository name
     */
    public String getRepositoryName();
    
    /**
     * Returns true if the preview session is initialized.
     * @return true if the preview session is initialized
     */
    public boolean isSessionInitialized();
    
    /**
     * Sets true if the preview session should be initialized.
     * @param sessionInitialized true if the preview session should be initialized
     */
    public void setSessionInitialized(boolean sessionInitialized);
    
    /**
     * Returns true if preview state reflects show hidden mode
     * @return true if preview state reflects show hidden mode
     */
    public boolean isHiddenShown();
    
    /**
     * Sets true if the preview state reflects show hidden mode
     * @param hiddenShown true if show hidden mode
     */
    public void setHiddenShown(boolean hiddenShown);
    
    /**
     * Retrieves preview user object instance by collection name
     * @param collectionName the collection name
     * @return the preview user object instance
     */ 
    public Object getUserInstanceByCollection(String collectionName);
    /**
     * Retrieves preview user object instance by application object name
     * @param objectName the application object name
     * @return the preview user object instance
     */
    public Object getUserInstanceByApplicationObject(String objectName);
    
    /**
     * Retrieve the corresponding PznPortletRequestObjectInterface that
     * this preview state is associated with.
     * @return the associated PznPortletRequestObjectInterface
     */
    public PznPortletRequestObjectInterface getPortletRequestObjectInterface();
}
