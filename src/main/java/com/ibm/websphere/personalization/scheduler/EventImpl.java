package com.ibm.websphere.personalization.scheduler;

/**
 * Simple Event holding a user rule name and an execution rule name.
 */
public class EventImpl implements Event {
  protected String _userRule;
  protected String _executionRule;

  /**
   * No checks; either name may be null and passes unchanged to the task.
   */
  public EventImpl(String userRuleName, String executionRuleName) {
    _userRule = userRuleName;
    _executionRule = executionRuleName;
  }

  public String getUserRuleName() {
    return _userRule;
  }

  public String getExecutionRuleName() {
    return _executionRule;
  }
}
