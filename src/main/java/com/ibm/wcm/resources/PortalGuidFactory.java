package com.ibm.wcm.resources;

import java.util.UUID;

/**
 * The default IGuidFactory of WPCPMetadata: every call gives a new random UUID string (36
 * characters, which fits the VARCHAR(64) WPCPGUID column). The resource type does not enter the
 * GUID.
 */
public class PortalGuidFactory implements IGuidFactory {

    public PortalGuidFactory() {
    }

    public WPCPGuid getGuid(String resourceType) {
        return new WPCPGuid(UUID.randomUUID().toString());
    }
}
