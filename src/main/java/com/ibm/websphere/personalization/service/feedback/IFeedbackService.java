/*
 * Declares a feedback contract: a rule-interest boolean query and logging of rule details from a
 * servlet request.
 */
package com.ibm.websphere.personalization.service.feedback;

import com.ibm.websphere.personalization.service.ServiceException;

import javax.servlet.http.HttpServletRequest;

public interface IFeedbackService 
{
	public boolean queryRuleInterest();
	public void logRuleInfo(HttpServletRequest request, String ruleType, String ruleName, String objectName, Object[] info) throws ServiceException;
}
