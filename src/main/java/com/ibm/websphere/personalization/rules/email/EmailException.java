/*
 * Signals email failures, such as readBody rejecting a non-text body. It adds no state of its own,
 * and each constructor passes its arguments straight to the matching PersonalizationException
 * constructor.
 */
package com.ibm.websphere.personalization.rules.email;

import com.ibm.websphere.personalization.PersonalizationException;

public class EmailException extends PersonalizationException {
   private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, "
         + "5724-E76 and 5724-E77, " + "(C) Copyright Example Corp. 2001, 2004 - "
         + "All Rights reserved. " + "US Government Users Restricted Rights - "
         + "Use, duplication or disclosure restricted by GSA ADP Schedule " + "Contract with Example Corp.";

   public EmailException() {
      super();
   }

   public EmailException(String message) {
      super(message);
   }

   public EmailException(int errorCode, String message) {
      super(errorCode, message);
   }

}
