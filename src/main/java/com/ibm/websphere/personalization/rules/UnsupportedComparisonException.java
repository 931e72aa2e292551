package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;

import java.text.MessageFormat;

/**
 * Exception thrown when a comparison cannot be made.
 *  
 */
public class UnsupportedComparisonException extends PersonalizationException {
    private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * Transient, so both operands are null after deserialization.
     */
    private transient Object lhs = null;
    private transient Object rhs = null;
	/**
	 * UnsupportedComparisonException constructor.
	 */
	public UnsupportedComparisonException() {
		super();
	}
	
	/**
	 * UnsupportedComparisonException constructor.
	 * @param lhs the left-hand operand
	 * @param rhs the right-hand operand
	 */
	public UnsupportedComparisonException(Object lhs, Object rhs) {
		// Both operands must be non-null, because getMessage calls getClass on each and throws
		// NullPointerException otherwise.
		super(getMessage(lhs,rhs), 
		        new String[] {lhs.getClass().getName(), rhs.getClass().getName()});
		this.lhs = lhs;
		this.rhs = rhs;
	}
	/**
	 * UnsupportedComparisonException constructor.
	 * @param lhs the left-hand operand
	 * @param rhs the right-hand operand
	 * @param cause the underlying cause
	 */
	public UnsupportedComparisonException(Object lhs, Object rhs, Throwable cause) {
		super(getMessage(lhs,rhs), cause);
		this.lhs = lhs;
		this.rhs = rhs;
	}
	
	private static String getMessage(Object lhs, Object rhs) {
	    // An Integer and a Date give "Could not convert origin of class java.lang.Integer and
	    // destination of class java.util.Date to the same type".
	    return MessageFormat.format("Could not convert origin of class {0} and destination of class {1} to the same type",
	                         (Object[])new String[] {lhs.getClass().getName(), rhs.getClass().getName()});
	}
	
}
