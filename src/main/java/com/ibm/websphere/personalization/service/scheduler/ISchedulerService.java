/*
 * Declares a single no-argument, no-result wake call.
 */
package com.ibm.websphere.personalization.service.scheduler;

public interface ISchedulerService
{
   public void wake(); 
}
