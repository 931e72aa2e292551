package com.ibm.websphere.personalization.resources;

/**
 * A resource could not be added.
 */
public class AddResourceException extends Exception {

	public AddResourceException(String message) {
		super(message);
	}
}
