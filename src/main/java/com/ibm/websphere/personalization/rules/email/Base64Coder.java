package com.ibm.websphere.personalization.rules.email;

import java.util.Base64;

/**
 * Base64 encoding of the security token that goes with the request for an e-mail body.
 */
public class Base64Coder {

	/**
	 * @return the Base64 (RFC 4648, with padding, no line breaks) encoding of the bytes
	 */
	public static byte[] base64Encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}
