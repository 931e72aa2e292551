package com.ibm.websphere.personalization.resources;

/**
 * A resource could not be deleted.
 */
public class DeleteResourceException extends Exception {

	public DeleteResourceException(String message) {
		super(message);
	}
}
