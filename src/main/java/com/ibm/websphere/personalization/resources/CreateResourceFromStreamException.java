package com.ibm.websphere.personalization.resources;

/**
 * Resources could not be read from a stream.
 */
public class CreateResourceFromStreamException extends Exception {

	public CreateResourceFromStreamException(String message) {
		super(message);
	}
}
