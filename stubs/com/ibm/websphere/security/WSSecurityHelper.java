// Stand-in for the application server's security helper: security is off in this process.
package com.ibm.websphere.security;

public class WSSecurityHelper {

    private WSSecurityHelper() {
    }

    public static boolean isServerSecurityEnabled() {
        return false;
    }

    public static boolean isGlobalSecurityEnabled() {
        return false;
    }
}
