// Stand-in for the application server's access to the signed-in subject: nobody is signed in.
package com.ibm.websphere.security.auth;

import javax.security.auth.Subject;

import com.ibm.websphere.security.WSSecurityException;

public class WSSubject {

    private WSSubject() {
    }

    public static Subject getRunAsSubject() throws WSSecurityException {
        return null;
    }

    public static Subject getCallerSubject() throws WSSecurityException {
        return null;
    }
}
