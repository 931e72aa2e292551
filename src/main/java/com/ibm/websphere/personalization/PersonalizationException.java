package com.ibm.websphere.personalization;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * PersonalizationException is the checked exception of the personalization APIs.
 */

public class PersonalizationException extends Exception implements Serializable 
{
    private final static String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";
    private final static String copyright =
    "Licensed Materials - Property of IBM\n\n5724-B88\n\n\u00a9 Copyright IBM Corp.  2001, 2002";

    // Various error types
    public final static int ERROR = 0;
    public final static int WARNING = 1;
    public final static int INFORMATION = 2;

    protected String errorKey;
    /**
     * Stays ERROR (0) unless a constructor or setErrorType changes it.
     */
    protected int errorType = PersonalizationException.ERROR;
    /**
     * When null, getMessage returns the raw text. When non-null, even if empty, the text is
     * treated as a MessageFormat pattern.
     */
    protected String[] msgArguments;
    /**
     * Creates an Exception containing the given error key and message arguments.
     *
     * @param errKey the error key
     * @param msgArguments message arguments
     */
    public PersonalizationException ( String errKey, 
    							   	 String[] msgArguments )
    {
        super(errKey); // specify the default message
        this.errorKey = errKey;
        this.msgArguments = msgArguments;
    }

    /**
     * 
     * @param errKey
     * @param msgArguments
     * @param cause
     */
    public PersonalizationException(String errKey,
                                    String[] msgArguments, Throwable cause) {
        super(errKey, cause);;
        this.errorKey = errKey;
        this.msgArguments = msgArguments;
    }

    
    /**
     * 
     * @param errorType
     * @param errKey
     * @param msgArguments
     */
    public PersonalizationException ( int errorType, 
    							   	 	String errKey, 
									 	String[] msgArguments )
    {
        super(errKey);
        this.errorType = errorType;
        this.errorKey = errKey;
        this.msgArguments = msgArguments;
    }

    /**
     * Creates an Exception containing the given message.
     *
     * @param msg		the message.
     */
    public PersonalizationException ( String msg )
    {
        super(msg);
        this.errorKey = msg;
        // An empty array still sends the message through MessageFormat. A single quote in msg is
        // consumed, so "can't" reads "cant", and braces must form valid placeholders.
        msgArguments = new String[0];
    }
    
    
    /**
     * Creates an Exception with given error type and name
     * @param type  The error type
     * @param name   The keyname
     */
    public PersonalizationException ( int type, String name )
    {
	    // Chaining leaves msgArguments empty; the type set by the delegate is then overridden.
	    this(name);
	    this.errorType = type;    
    }
    

    /**
     * Creates an Exception with the unknown error message and no keyname.
     *
     */
    public PersonalizationException ()
    {
        // errorKey and msgArguments stay null, so getMessage returns this key unformatted.
        super("E9_UnknownErrorMessage"); // specify the default message
        this.errorKey = null;
        this.errorType = PersonalizationException.ERROR;
    }
    
    /*
     * This method accept a message and next Exception.
     * 
     * @param msg The message
     * @param next The next Exception
     *
     */
    public PersonalizationException
    (
        String msg,
        Throwable next 
    ) {
        // errorKey and msgArguments stay null, so getMessage returns msg unformatted and
        // getErrorKey returns null.
        super(msg, next);  
    }
    
    
    /*
     * This method accepts a next Exception.
     * 
     * @param next The next Exception
     *
     */    
    public PersonalizationException(Throwable next) { 
        // Throwable(Throwable) takes next.toString() as the message when next is non-null.
        // errorKey and msgArguments stay null.
        super(next);
    }
    

    // Override the method, modify the return string
    public String getMessage()
    {
        if(msgArguments == null) {
            return super.getMessage();
        } else if (super.getMessage()!= null ) {
            // For example, key "Rule {0} failed" with arguments {"r1"} gives "Rule r1 failed". A
            // malformed pattern throws IllegalArgumentException.
            return MessageFormat.format(super.getMessage(), msgArguments);
        } else {
            return null; // no message to format
        }
    }

    public String getLocalizedMessage(){
        // Returns the same text as getMessage; no locale is applied here.
        return getMessage();
    }

    public String getErrorKey()
    {
        return errorKey;
    }
    public int getErrorType()
    {
        return errorType;
    }
    
    public void setErrorKey(String key) {
        this.errorKey = key;
    }
    
    public void setErrorType( int type ){
        this.errorType = type;
    }
    
    public String[] getMessageArgs() {
        // This is the stored array itself, so changes made by the caller alter later messages.
        return this.msgArguments;
    }
}
