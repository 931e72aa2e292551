// Stand-in for the application server's principal type of a signed-in user.
package com.ibm.websphere.security.auth;

import java.security.Principal;

public interface WSPrincipal extends Principal {
}
