package com.ibm.websphere.personalization.rules;

/**
 * List of constants used in parsing the rule xml
 * 	
 */
public interface XMLConstants  {
	/**
	 * Every field here is a compile-time constant, so using classes copy the value when compiled.
	 * Changing a value means recompiling every class that reads it, and rule XML already written
	 * with the old name no longer matches.
	 */
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	//Constants for Rules
	public final static String RULE = "rule";
	
	//**Purpose: Pattern for <pzn:profilerParams
	public final static String PROFILER_PARAMS = "profilerParams";
	//**Purpose: Pattern for <pzn:profilerParamsStatement
	public final static String PROFILER_PARAMS_STATEMENT = "profilerParamsStatement";
	//**Purpose: Pattern for <pzn:profilerStatements
	public final static String PROFILER_STATEMENTS = "profilerStatements";
	//**Purpose: Pattern for <pzn:profilerStatement
	public final static String PROFILER_STATEMENT = "profilerStatement";
	//**Purpose: Pattern for <pzn:profilerCondition
	public final static String PROFILER_CONDITION = "profilerCondition";
	//**Purpose: Pattern for <pzn:profilerOperation
	public final static String PROFILER_OPERATION = "profilerOperation";
	//**Purpose: Profiler name attribute
	public final static String PROFILER_NAME = "profilerName";
	//**Purpose: Profile name attribute
	public final static String PROFILE_NAME = "profileName";
	//**Purpose: Operands pattern for <pzn:operands operation="and" ...
	public final static String OPERANDS = "operands";
	//**Purpose: Pattern for <pzn:quantifiable
	public final static String QUANTIFIABLE = "quantifiable";
	//**Purpose: Operation pattern for <pzn:operation valueDataType="static"  ...
	public final static String OPERATION = "operation";
	
	//**Purpose: Statement pattern for <pzn:otherwiseProfilerParamsStatement 
	public final static String OTHERWISE_PROFILER_PARAMS_STATEMENT = 
		"otherwiseProfilerParamsStatement";
	//**Purpose: Value pattern  for <pzn:value profile="CustomerBase" attribute="UserID" />
	public final static String VALUE = "value";

	//Constants for Email rule implementations
	//**Purpose: Parameter pattern for <pzn:emailParams in Email Rule Element
	public final static String EMAIL_PARAMS = "emailParams";
	//**Purpose: Parameter pattern for <pzn:recipient> in Email Rule Element
	public final static String EMAIL_RECIPIENT = "recipient";
	//**Purpose: Subject pattern for <pzn:subject> in Email Rule Element
	public final static String SUBJECT = "subject";
	//**Purpose: From pattern for <pzn:from> in Email Rule Element
	public final static String FROM = "from";
	//**Purpose: Body pattern for <pzn:bodyURI> in Email Rule Element
	public final static String BODY_URI = "bodyURI";

	
	//**Purpose: Parameter pattern for <pzn:recommendationActionParams
	public final static String RECOMMENDATION_ACTION_PARAMS = "recommendationActionParams";
	//**Purpose: Parameter pattern for <pzn:itemContext>
	public final static String ITEM_CONTEXT = "itemContext";
	//**Purpose:  Parameter pattern for <pzn:selectActionParams>
	public final static String SELECT_ACTION_PARAMS = "selectActionParams";
	//**Purpose:  Parameter pattern for <pzn:sortStatement propertyName="" ... />
	public final static String SORT_STATEMENT = "sortStatement";
	
	/**
	 * Element pattern for <pzn:orderStatements>; its orderType attribute takes ORDER_TYPE_SORT,
	 * ORDER_TYPE_RANDOM or ORDER_TYPE_NONE.
	 */
	public final static String ORDER_STATEMENTS = "orderStatements";
	
	//**Purpose:  Action pattern for <pzn:actionStatements>
	public final static String ACTION_STATEMENTS = "actionStatements";
	//**Purpose: Parameter pattern for <pzn:actionCondition
	public final static String ACTION_CONDITION = "actionCondition";
	
	//**Purpose: Parameter pattern for <pzn:actionOperands>
	public final static String ACTION_OPERANDS = "actionOperands";
	
	//**Purpose: Parameter pattern for <pzn:resourceInstance
	public final static String RESOURCE_INSTANCE = "resourceInstance";
	
	//**Purpose: Parameter pattern for <pzn:keyField />
	public final static String KEY_FIELD = "keyField";
	
	//**Purpose: Parameter pattern for <pzn:resource
	public final static String RESOURCE = "resource";
	
	//**Purpose: Parameter pattern for <pzn:limitStatement
	public final static String LIMIT_STATEMENT = "limitStatement";
	
	//Constants for Binding rule implementations
	//**Purpose: Parameter pattern for <pzn:bindingParams
	public final static String BINDING_PARAMS = "bindingParams";
	
	//**Purpose: Parameter pattern for <pzn:profiler
	public final static String PROFILER = "profiler";
	
	//**Purpose: Parameter pattern for <pzn:inlineProfiler
	public final static String INLINE_PROFILER = "inlineProfiler";

	//**Purpose: Parameter pattern for <pzn:inlineBinding
	public final static String INLINE_BINDING = "inlineBinding";
	
	//**Purpose: Parameter pattern for <pzn:binding
	public final static String BINDING = "binding";
	
	//**Purpose: Parameter pattern for <pzn:profiles
	public final static String PROFILES = "profiles";
	
	//**Purpose: Parameter pattern for <pzn:profile
	public final static String PROFILE = "profile";
	
	//Constants for Filter rule implementations
	//**Purpose: Action pattern for <pzn:actions
	public final static String ACTIONS = "actions";
	//**Purpose: Action pattern for <pzn:otherwiseActions
	public final static String OTHERWISE_ACTIONS = "otherwiseActions";
	//**Purpose: Action pattern for <pzn:alwaysActions
	public final static String ALWAYS_ACTIONS = "alwaysActions";
	//**Purpose: Action pattern for <pzn:excludeActions
	public final static String EXCLUDE_ACTIONS = "excludeActions";
	//**Purpose: Action pattern for <pzn:includeOnlyActions
	public final static String INCLUDE_ONLY_ACTIONS = "includeOnlyActions";
	//**Purpose: Action pattern for <pzn:actionRef
	public final static String ACTION_REF = "actionRef";
	//**Purpose: Rule pattern for <pzn:ruleRef
	public final static String RULE_REF = "ruleRef";
	
    //Constants for Update rule implementations
    public final static String UPDATE_ACTION_PARAMS = "updateActionParams";
    /**
     * Element pattern for <pzn:updateOperation>; its operation attribute takes EVAL_SETTO through
     * EVAL_DIVIDEBY below.
     */
    public final static String UPDATE_OPERATION = "updateOperation";
    public final static String UPDATE_ACTION_CONDITION = "updateActionCondition";
    /**
     * Singular "operand", distinct from OPERANDS ("operands"); the two differ by one letter.
     */
    public final static String OPERAND = "operand";

	//**Purpose: Collection pattern for <pzn:collectionParams
	public final static String COLLECTION_PARAMS = "collectionParams";
	
	/**
	 * RULE_TYPE and TYPE hold the same string "type", so both match the same attribute. Changing
	 * one without the other splits them.
	 */
	public final static String RULE_TYPE = "type";
	
	// Enriched Rule Definition constants
	public final static String TYPE = "type";
	
	public final static String CONTEXT_ID = "contextId";
	
	public final static String DESCRIPTION = "description";
	
	public final static String OUTPUT_TYPE = "outputType";
	
	// stand-alone implementor class name for the rule
	public final static String CUSTOM_IMPL = "customImpl";
	
	// inline Java Rule implementation
	public final static String JAVA_RULE_IMPL = "javaRuleImpl";
	
	// Personalization version for the rule definition
	public final static String VERSION = "version";
	
	//**Purpose: profile attribute of <pzn:value
	public final static String PROFILE_ATTR = "profile";
	
	/**
	 * Holds the same string as OPERATION, and VALUE_ATTR matches VALUE, PROFILE_ATTR matches
	 * PROFILE. Whether a name is read as an element or an attribute depends on where it is used,
	 * not on the string.
	 */
	public final static String OPERATION_ATTR = "operation";
	
	//**Purpose: arithmetic attribute of <pzn:operation
	public final static String ARITHMETIC = "arithmetic";
	
	//**Purpose: bean name attribute of <pzn:operation
	public final static String BEAN_NAME = "beanName";

	

	//**Purpose: property name attribute of <pzn:operation
	public final static String PROPERTY_NAME = "propertyName";
	
	/**
	 * Takes PROP_TYPE_FIXED, PROP_TYPE_DATE or PROP_TYPE_DYNAMIC.
	 */
	public final static String PROPERTY_TYPE = "propertyType";
	
	/**
	 * Holds a Java class name such as java.lang.String, not one of the PROP_TYPE_ values.
	 */
	public final static String PROPERTY_TYPE_JAVA = "propertyTypeJava";	// java.lang.String etc
	
	public final static String PZN_CONTEXT_ID = "pznContextId";
	
	public final static String RESOURCE_COLLECTION = "resourceCollection";
	
	/**
	 * Same string as EMAIL_RECIPIENT; takes RECIPIENT_TO, RECIPIENT_CC or RECIPIENT_BCC.
	 */
	public final static String RECIPIENT_TYPE = "recipient";
	
	public final static String ENGINE_TYPE = "engineType";
	
	/**
	 * Takes SORT_ASCENDING or SORT_DESCENDING.
	 */
	public final static String SORT_ORDER = "sortOrder";
	
	public final static String ORDER_TYPE = "orderType";
	
	
	//**Purpose:Name pattern like <pzn:rule name="..."
	public final static String NAME = "name";
	
	//**Purpose:id attribute
	public final static String ID = "id";
	
	//**Purpose:value attribute
	public final static String VALUE_ATTR = "value";
	
	//**Purpose: pattern for <pzn:operands operation="and" ...
	public final static String AND = "and";
	//pattern for pzn:operands operation="or"
	public final static String OR = "or";
	
	//**Purpose: patterns for all operators used for conditions 
	
	public final static String EVAL_IS ="is";
	/**
	 * Operator values are matched as exact, case-sensitive strings, so "isnot" is not EVAL_ISNOT.
	 */
	public final static String EVAL_ISNOT = "isNot";
	public final static String EVAL_ISANYOF = "isAnyOf";
	public final static String EVAL_ISNOTANYOF = "isNotAnyOf";
	public final static String EVAL_ISALLOF = "isAllOf";
	public final static String EVAL_EQUAL = "equal";
	public final static String EVAL_NOTEQUAL = "notEqual";
	public final static String EVAL_LESSTHAN = "lessThan";
	public final static String EVAL_GREATERTHAN = "greaterThan";
	public final static String EVAL_LESSTHANOREQUAL = "lessThanOrEqual";
	public final static String EVAL_GREATERTHANOREQUAL = "greaterThanOrEqual";
	public final static String EVAL_ISBETWEEN = "isBetween";
	public final static String EVAL_STARTS_WITH = "startsWith";
	public final static String EVAL_INCLUDES = "includes";
	public final static String EVAL_ISBETWEENBUTNOTEQUAL = "isBetweenButNotEqual";
	/**
	 * The value "includedIn" lacks the "is" that the constant name carries. Rule XML must use the
	 * value, not the constant name.
	 */
	public final static String EVAL_ISINCLUDEDIN = "includedIn";
	/**
	 * The values "includesAny" and "notIncludesAny" drop the "Of" in the constant names.
	 */
	public final static String EVAL_INCLUDESANYOF = "includesAny";
	public final static String EVAL_NOTINCLUDESANYOF = "notIncludesAny";
	public final static String EVAL_ISEMPTY = "isEmpty";
	public final static String EVAL_ISNOTEMPTY = "isNotEmpty";
	public final static String EVAL_ISEXACTLY = "isExactly";
	public final static String EVAL_FALLSUNDER = "fallsUnder";
	
	//**Purpose: patterns for all operators used for count,arithmetic
	//used for operations
	public static final String ARITHMETIC_ADD = "add";
	public static final String ARITHMETIC_SUBTRACT = "subtract";
	public static final String ARITHMETIC_MULTIPLY = "multiply";
	public static final String ARITHMETIC_DIVIDE = "divide";
	/**
	 * Same string "none" as ORDER_TYPE_NONE, but the two are used for different attributes.
	 */
	public static final String ARITHMETIC_NONE = "none";
	public static final String ARITHMETIC_COUNT = "count";
	
	//patterns for propertyType
	public final static String PROP_TYPE_FIXED = "fixed";
	public final static String PROP_TYPE_DATE = "date";
	public final static String PROP_TYPE_DYNAMIC = "dynamic";
	
	//**Purpose: patterns for valueDataType
	public final static String PROP_TYPE_SESSION = "session";
	/**
	 * Despite the PROP_TYPE_ prefix, these four are valueDataType values, not propertyType values.
	 */
	public final static String PROP_TYPE_REQUEST_PARAM = "requestParameter";
	public final static String PROP_TYPE_REQUEST_ATTRIBUTE = "requestAttribute";
	public final static String PROP_TYPE_PORTLET = "portlet";	// propType for portlet preference
	
	//**Purpose: patterns for email rule implementations
	public final static String RECIPIENT_TO = "to";
	public final static String RECIPIENT_CC = "cc";
	public final static String RECIPIENT_BCC = "bcc";
	
	
	//**Purpose: patterns for different engines used in Collaborative case
	public final static String CLICK_STREAM = "clickStream";
	public final static String PREFERENCE = "preference";
	public final static String ITEM_AFFINITY ="itemAffinity";

	//**Purpose: patterns for sort orders used in recommendations
	public final static String SORT_ASCENDING = "ascending";
	public final static String SORT_DESCENDING = "descending";
	
	// patterns for order types used in recommendations
	// <pzn:orderStatements orderType = ""> 
	public final static String ORDER_TYPE_SORT = "sort";
	public final static String ORDER_TYPE_RANDOM = "random";
	public final static String ORDER_TYPE_NONE = "none";
	
	//**Purpose: patterns for operator used in  update actions
	//<pzn:updateOperation operation="">
	public static final String EVAL_SETTO = "setTo";
	/**
	 * prepend and append apply to java.lang.String values, remove and removeAll to collections,
	 * and the "By" operations to numbers.
	 */
	public static final String EVAL_PREPEND= "prepend"; //java.lang.String
	public static final String EVAL_APPEND= "append";	//java.lang.String
	public static final String EVAL_REMOVE= "remove"; //Collection
	public static final String EVAL_REMOVEALL= "removeAll"; //Collection
	public static final String EVAL_INCREMENTBY= "incrementBy"; //int float etc
	public static final String EVAL_DECREMENTBY= "decrementBy"; 
	public static final String EVAL_MULTIPLYBY= "multiplyBy";
	public static final String EVAL_DIVIDEBY= "divideBy"; 

	//Strings containing attribute names used when putting session attributes needed
	// by rules running in a preview situation
	public static final String BROWSER_ATTRIBUTE = "pzn.browser";
	public static final String CATEGORYCOUNT_ATTRIBUTE = "pzn.catcount";
	public static final String CATEGORYBEAN_ATTRIBUTE = "pzn.catbean";
	public static final String ACTIONCOUNT_ATTRIBUTE = "pzn.actcount";
	public static final String ACTIONBEAN_ATTRIBUTE = "pzn.actbean";
	/**
	 * Unlike the other keys here, these two carry no "pzn." prefix, so writer and reader must use
	 * exactly these strings.
	 */
	public static final String ACTIONNAMES_ATTRIBUTE = "actionNames";
	public static final String CATEGORYNAMES_ATTRIBUTE = "categoryNames";
	
	//string for storing special attribute into session
	public static final String SA_ATTRIBUTE = "pzn.sa";	// session attribute
}
