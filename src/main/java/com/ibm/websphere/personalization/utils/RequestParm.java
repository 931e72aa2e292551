package com.ibm.websphere.personalization.utils;

/**
 * One submitted form value (a String, or the bytes of an uploaded file) that
 * SpectUtility.updateBean copies onto the bean property of the same name.
 */
public class RequestParm {

	private final Object content;

	public RequestParm(Object content) {
		this.content = content;
	}

	public Object getContent() {
		return content;
	}
}
