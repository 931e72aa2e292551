package com.ibm.websphere.personalization.scheduler;

/**
 * Names a user rule and the execution rule to trigger for each of its results.
 */
public interface Event {
  /**
   * Name of the rule whose results pick the users to act on.
   */
  public String getUserRuleName();
  public String getExecutionRuleName();
}
