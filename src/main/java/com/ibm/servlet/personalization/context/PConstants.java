package com.ibm.servlet.personalization.context;

public interface PConstants extends com.ibm.websphere.personalization.context.PConstants {
    static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + 
    "5724-E76 and 5724-E77, " + 
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + 
    "US Government Users Restricted Rights - Use, " + 
    "duplication or disclosure restricted by " + 
    "GSA ADP Schedule Contract with IBM Corp.";    

}
