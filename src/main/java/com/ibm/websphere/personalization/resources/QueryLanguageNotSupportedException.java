package com.ibm.websphere.personalization.resources;

/**
 * A query string is in a language the domain does not read.
 */
public class QueryLanguageNotSupportedException extends Exception {

	public QueryLanguageNotSupportedException(String message) {
		super(message);
	}
}
