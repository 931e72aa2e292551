package com.ibm.websphere.personalization.resources;

/**
 * A resource could not be added because one with its id exists.
 */
public class DuplicateResourceException extends Exception {

	public DuplicateResourceException(String message) {
		super(message);
	}
}
