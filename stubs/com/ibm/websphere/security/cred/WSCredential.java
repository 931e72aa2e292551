// Stand-in for the application server's credential of a signed-in user.
package com.ibm.websphere.security.cred;

import javax.security.auth.login.CredentialExpiredException;

public interface WSCredential {

    long getExpiration() throws CredentialExpiredException;

    String getUniqueSecurityName() throws CredentialExpiredException;

    byte[] getCredentialToken() throws CredentialExpiredException;
}
