package com.ibm.websphere.personalization.rules;

/**
 * Implemented by classes that wish to be handled by the rule execution engine.
 * @ibm-api
 */

public interface Rule 
{
	
	/**
	 * Returns XML rule definition
	 * @return The rule definition as a string.
	 */
	public String getRuleDefinition();
	
	/**
	 * Returns fully qualified class name of class that interprets the rule definition format
	 * @return The class name of the Rule implementation
	 */
	public String getImplementorClassName();

	/**
	 * Returns name of rule
	 * @return The name of the Rule.
	 */
	public String getRuleName();
}
