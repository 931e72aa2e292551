package com.ibm.websphere.personalization.resources;

/**
 * A resource manager could not set up its store.
 */
public class InitException extends Exception {

	public InitException(String message) {
		super(message);
	}
}
