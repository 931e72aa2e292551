package com.ibm.websphere.personalization.resources;

/**
 * A changed resource could not be stored.
 */
public class ResourceUpdateException extends Exception {

	public ResourceUpdateException(String message) {
		super(message);
	}
}
