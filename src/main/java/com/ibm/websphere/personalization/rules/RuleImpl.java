package com.ibm.websphere.personalization.rules;

/**
 * Default implementation for java.rules classes.
 * @ibm-private
 */

public class RuleImpl implements Rule 
{	
	private String _ruleDef    = "";
	private String _implementor = "";
	private String _ruleName = "";

	/**
	 * Arguments are stored as given, so a null argument replaces the empty-string default and the
	 * matching getter returns null.
	 */
	public RuleImpl(String ruleName, String implementorClassName, String ruleDef)
	{
		_ruleDef = ruleDef;
		_implementor = implementorClassName;
		_ruleName = ruleName;
	}
    
	/**
	 * Returns XML rule definition
	 * @return The rule definition as a string.
	 */
	public String getRuleDefinition()
	{
		return _ruleDef;
	}
	
	/**
	 * Returns fully qualified class name of class that interprets the rule definition format
	 * @return The class name of the Rule implementation
	 */
	public String getImplementorClassName()
	{
		return _implementor;
	}
	
	/**
	 * Returns name of rule
	 * @return The name of the Rule.
	 */
	public String getRuleName()
	{
		return _ruleName;
	}
}
