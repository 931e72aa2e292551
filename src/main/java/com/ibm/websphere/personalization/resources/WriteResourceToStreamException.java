package com.ibm.websphere.personalization.resources;

/**
 * Resources could not be written to a stream.
 */
public class WriteResourceToStreamException extends Exception {

	public WriteResourceToStreamException(String message) {
		super(message);
	}
}
