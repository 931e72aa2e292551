package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  
 * This class allows access to the personalization configuration file containing
 * properties such as the rules repository and username, password to connect
 * to the rules repository. It also has information specific to collections such
 * as the content workspace etc.
 * Within the configuration file, there are several namespaces:
 *
 * <ul><li>rulesRepository.*    -  these are parameters specific to the rules repository </li>
 *
 * <li>rulesEngine.             - these are parameters to control various aspects of the rules runtime engine </li>
 * 
 * </ul> 
 *
 */
public class PersConfig
{
    private final static String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";

    private final static Logger log = LogFactory.getLog( PersConfig.class );

    /** Name of the key which specifies the the JNDI name of the rules repository */
    public static final String RULES_REPOSITORY_KEY = "rulesRepository.jndiName";

    /** Name of the key which specifies the
    *   name of the workspace where the rules and rule taxonomies are stored. */
    public static final String RULES_WORKSPACE_KEY = "rulesRepository.rulesWorkspace";

    /** enable library support in the rules that are authored */
    public static final String RULES_LIBRARY_SUPPORT_KEY = "rulesRepository.enableLibrarySupport";

    /** The name of the security user (authenticated User) for the rules repository*/
    public static final String RULES_REPOSITORY_USER_KEY = "rulesRepository.userName";

    /** The password  for the security user specified above*/
    public static final String RULES_REPOSITORY_PASSWORD_KEY = "rulesRepository.password";

    /** whether or not to enable large rules */
    public static final String RULES_REPOSITORY_ENABLE_LARGE_RULES = "rulesRepository.enableLargeRules";

    /** Name of the key which specifies the
    *   default name of the workspace where the collections and content taxonomy are stored.
    *   This value is overriden by :
    *   {@see COLLECTIONS_WORKSPACE_KEY_COLLECTION_KEY_PREFIX}CollectionName */
    public static final String COLLECTIONS_WORKSPACE_KEY = "rulesRepository.contentWorkspace";

    /** This prefix is used to get the user defined content workspace name for each collection. The
    *   name of this key is constructed by concatenating the following pieces:
    *   {@see COLLECTIONS_WORKSPACE_KEY_COLLECTION_KEY_PREFIX}CollectionName */
    public static final String COLLECTIONS_WORKSPACE_KEY_COLLECTION_KEY_PREFIX = "rulesRepository.contentWorkspace.";

    /** Name of the key which specifies which exit to trigger when executing rules.*/
    public static final String DEFAULT_RULE_EXIT_KEY = "rulesEngine.defaultRuleExit";

    /** Name of the key to indicate run time exception handling scheme for rules */
    public static final String EXCEPTION_HANDLING_KEY = "rulesEngine.exceptionHandling";

    /** Name of the key to indicate whether to throw an exception if the object referenced by a rule is null. */
    public static final String THROW_EXCEPTION_ON_NULL_OBJECT = "rulesEngine.throwObjectNotFoundException";

    /** User to indicate the security user for accessing the run time */
    public static final String RULES_RUNTIME_USER_KEY = "rulesEngine.userName";
    /** password associated with the security user at run time*/
    public static final String RULES_RUNTIME_PASSWORD_KEY = "rulesEngine.password";
    /** default visibility value if not specified on the object itself. */
    public static final String VISIBILITY_DEFAULT = "rulesEngine.visibilityDefault";
    /** default caching value if not specified on each attribute itself*/
    public static final String CACHING_DEFAULT = "rulesEngine.attributeBasedAdmin.enableCaching";
    /** default for publishing document libraries */
    public static final String PUBLISH_LIBRARIES = "rulesEngine.publish.publishDocumentLibraries";
    /** default bypass link parameter if not specified on the object itself */
    public static final String RULES_RUNTIME_BYPASS_LINKS = "rulesEngine.bypassWebContentLink";
    /** default params for attribute-based rules */
    public static final String VERIFY_HAS_CHILREN = "rulesEngine.attributeBasedAdmin.verifyHasChildren";

    /** if a cache should be setup for collections by default. */
    public static final String CACHE_ENABLED_KEY = "rulesEngine.cache.enabled";

    /* *
    * jndi name of the cache.
    */
	public static final String CACHE_JNDI_NAME = "rulesEngine.cache.jndiName";
    
    /** This value is used to control the maximum size of enum lists.
    *   This value is overriden by :
    * {@see CACHE_MAX_RESULT_SIZE_KEY_COLLECTION_KEY_PREFIX}+ CollectionName */
    public static final String CACHE_MAX_RESULT_SIZE_KEY = "rulesEngine.cache.maxEnumSize";

    /** default cache time out */
    public static final String CACHE_TIMEOUT = "rulesEngine.cache.timeout";

    /** default cache priority */
    public static final String CACHE_PRIORITY = "rulesEngine.cache.priority";

    /** Prefix key to obtain if a cache is enabled for a given collection.  To obtain the
    * value to use this key should be prepended to the collection name as shown in the following
    * example:
    *
    *   <li> Cache_enabled_key_collection_prefix + "myCollection"
    *
    *   This will return true or false whether to enable caching on a collection by collection basis.
    *   The value defaults to {@see CACHE_ENABLED_KEY} if not set */
    public static final String CACHE_ENABLED_COLLECTION_KEY_PREFIX = CACHE_ENABLED_KEY+".";

    /** Prefix key to obtain the cache jndi name to be used by sub-collections if it needs to be
    * different than the main collection. The cache be used for the specific collection that has this
    * parameter specified. */
    public static final String CACHE_JNDI_NAME_COLLECTION_PREFIX = "rulesEngine.cache.jndiName"+".";

    /**
    * Prefix key to obtain a value to be compared against the enum results size.
    * To obtain the value to use this key should be prepended to the collection name as
    * shown in the following example for collection myCollection:
    * CACHE_MAX_RESULT_SIZE_KEY_COLLECTION_KEY_PREFIX + "myCollection"
    * This maximum result size is used to restrict which enum's are cacheable. The value defaults
    * to {@see CACHE_MAX_RESULT_SIZE_KEY} if not set
    */
    public static final String CACHE_MAX_RESULT_SIZE_KEY_COLLECTION_KEY_PREFIX = CACHE_MAX_RESULT_SIZE_KEY+".";

    /**
    * Prefix key to obtain the timeout to be used on the enumerations.
    */
    public static final String CACHE_TIMEOUT_COLLECTION_PREFIX = CACHE_TIMEOUT+".";

    /**
    * Prefix key to obtain the priority to be used on the enumerations.
    */
    public static final String CACHE_PRIORITY_COLLECTION_PREFIX = CACHE_PRIORITY+".";

    /* configuration for collection's database driver
    *
    * <ul><li>datasourceContext     - the contextual info for the JNDI lookup</li>
    * </ul>
    */
    public static final String DATASOURCE_CONTEXT_KEY = "resourceEngine.datasourceContext";

    /*configuration for mail session jndi name */
    public static final String EMAIL_SESSION_JNDI_NAME = "email.session.jndiName";

    /* content server port for mail session */
    public static final String EMAIL_CONTENT_SERVER_PORT = "email.contentServer.port";


    /**
     * Loaded once at class initialization from config/services/PersonalizationService on the
     * classpath. If it is missing, getBundle throws MissingResourceException and the class fails
     * to initialize. Later uses then fail with NoClassDefFoundError.
     */
    private static final ResourceBundle configurationBundle = ResourceBundle.getBundle("config.services.PersonalizationService");

	/**
	 * Holds both values set through setString and bundle values already read. Once a key is here
	 * the bundle is never consulted for it again, so an override lasts as long as the loaded
	 * class. Writes lock on the map itself.
	 */
	private static final HashMap transientProperties = new HashMap();

    /**
     *  Not instantiable; all access is static.
     */
    private PersConfig()
    {
    }

    public static String getString ( String propertyName )
    {
        // Null when the key is neither set nor in the bundle.
        return getString( propertyName, null );
    }

    /**
     * No prefix fallback happens here. getString(CACHE_ENABLED_COLLECTION_KEY_PREFIX +
     * "myCollection") looks up "rulesEngine.cache.enabled.myCollection", and a miss gives
     * defValue, not the CACHE_ENABLED_KEY value.
     */
    public static String getString ( String propertyName, String  defValue )
    {
        // Lookup order is values set or cached here, then the bundle, then defValue. A key
        // explicitly set to null returns null, not defValue, because containsKey is true for it.
        String theString = null;

		//check the set cache
		synchronized ( transientProperties )
		{
		if ( transientProperties.containsKey(propertyName))
			theString = (String)transientProperties.get(propertyName);
		else
		{
			//not in the set list, so get it from the config bundle
	        try {
	            theString = configurationBundle.getString (propertyName);
			
				// found in the bundle, so put it in the set list
				synchronized ( transientProperties )
				{
					// Later lookups of this key skip the bundle.
					transientProperties.put( propertyName, theString );
				}//synchronized
		
	        }
	        catch ( MissingResourceException e ) {
	            // Misses are not cached. Each call for an absent key reads the bundle again and
	            // returns whatever defValue that call passes.
	            theString = defValue;
	        }
		}//transientproperty
		}//synchronized

		return theString;
    }

	public static void setString(String propertyName, String value)
	{
		//throw it in the cache
		synchronized( transientProperties )
		{
			// Held only in memory; the bundle is not changed. It overrides a bundle value even if
			// that key was already read, and a null value makes getString return null for the key.
			transientProperties.put( propertyName, value );
		}
	}

} // PersConfig
