package com.ibm.websphere.personalization.rules.email;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.PznPortletRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.WSSecurityHelper;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.security.auth.Subject;
import javax.security.auth.login.CredentialExpiredException;

public class EmailRequest implements Resource 
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " +
			"5724-E76 and 5724-E77, " +
			"(C) Copyright Example Vendor 2001, 2004 - " +
			"All Rights reserved. US Government Users Restricted " +
			"Rights - Use, duplication or disclosure restricted by " +
	"GSA ADP Schedule Contract with Example Vendor.";

	private String name, personalizeForUserId;
	private URL bodyURL=null;              // URL from which the body of the e-mail is retrieved

	private InternetAddress from;  // email address used in the 'from' field


	private String subject;


	private List replyToAddress = new ArrayList();
	private List toRecipients = new ArrayList();
	private List ccRecipients = new ArrayList();
	private List bccRecipients = new ArrayList();
	//store invalid recipients from input
	private List invalidRecipients = new ArrayList();

	private String ltpaToken; // if not set, retrieved from the run-as subject
	/**
	 * This is evaluated once per instance at construction. A later change to server security does
	 * not affect an existing request.
	 */
	private boolean authenticate = WSSecurityHelper.isServerSecurityEnabled(); // defaults to whether server security is enabled
	private String securityUserId;
	private String securityPassword;

	private RequestContext context = null;  // RequestContext to use for retrieving and rendering the body 
	private boolean sent = false;
	private String mailContents=null;
	private String mailContentType=null;

	/**
	 * These values select the recipient list in addRecipient and getRecipient. Any other int is
	 * rejected.
	 */
	public static final int to=0;
	public static final int cc=1;
	public static final int bcc=2;
	public static final int replyTo=3;

	private static final Logger log = LogFactory.getLog(EmailRequest.class);
	
	protected Dictionary properties=null;

	/**
	 * Inside a portlet request a PortalEmailRequest is loaded by name and filled through setters,
	 * because it is built with the no-argument constructor. If loading or casting fails for any
	 * reason, the failure is logged and a plain EmailRequest is returned, so callers never get
	 * null. context must not be null.
	 */
	public static EmailRequest getEmailRequest(String name, String bodyUserId, RequestContext context) {
		EmailRequest cRequest = null;
		if (context.getPznRequestObjectInterface() instanceof PznPortletRequestObjectInterface) {
			try {
				cRequest = (EmailRequest) Class.forName("com.ibm.websphere.personalization.rules.email.PortalEmailRequest").newInstance();
				cRequest.setName(name);
				cRequest.setBodyUserId(bodyUserId);
				cRequest.setRequestContext(context);
			} catch (Exception e) {
				log.error(EmailRequest.class.getName(),"getEmailRequest","unable to use PortalEmailRequest",e);
			}

		}
		if (cRequest == null)
			cRequest = new EmailRequest(name, bodyUserId, context);

		return cRequest;

	}

	protected EmailRequest() {
	}

	protected EmailRequest(String name, String personalizeForUserId, RequestContext context) {
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"EmailRequest",new Object[] {name, personalizeForUserId, context});

		this.name = name; 

		this.personalizeForUserId = personalizeForUserId;     
		this.context = context; 
		
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"EmailRequest");
	}

	public RequestContext getRequestContext() {
		return context;
	}

	public void setRequestContext(RequestContext context) {
		this.context=context;
	}

	public String getName() {
		return name;
	}

	/**
	 * Sets the name
	 * @param name java.lang.String
	 */
	protected void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the the body userid
	 * @return java.lang.String
	 */
	public String getBodyUserId() {
		return personalizeForUserId;
	}

	/**
	 * Sets the body userid
	 * @param personalizeForUserId java.lang.String
	 */
	protected void setBodyUserId(String personalizeForUserId) {
		this.personalizeForUserId = personalizeForUserId;
	}

	/**
	 * Adds the given addresses as recipients of the given type.
	 * Each address is parsed into an InternetAddress; addresses
	 * that cannot be parsed are collected in the invalidRecipients
	 * list, which can be read with getInvalidRecipients().
	 * 
	 * @param newRecipients String Array containing the list
	 * emails being sent.
	 * @param type email recipient type (to, cc, bcc or replyTo)
	 * @exception PersonalizationException Thrown if the recipient type is unknown.
	 */
	public void setRecipients(String[] newRecipients,int type) throws PersonalizationException
	{	
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"setRecipients",new Object[] {newRecipients,Integer.toString(type)});
		// The invalid list is replaced on every call, so getInvalidRecipients() reports only the
		// last call. Valid addresses still accumulate across calls; nothing is cleared.
		invalidRecipients=new ArrayList();
		for (int i = 0; i < newRecipients.length; i++) {
			try{
				addRecipient(newRecipients[i],type);
			}
			catch (AddressException e)
			{
				// A bad address is recorded and the loop goes on, so the valid entries before and
				// after it are still added.
				invalidRecipients.add(newRecipients[i]);
			}
		}
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"setRecipients");
	}
	/**
	 * Adds the given addresses as 'to' recipients.
	 * Addresses that cannot be parsed are collected in the
	 * invalidRecipients list, which can be read with
	 * getInvalidRecipients().
	 * 
	 * @param newRecipients String Array containing the list
	 * emails being sent.
	 */
	public void setRecipients(String[] newRecipients) throws PersonalizationException
	{	
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"setRecipients",new Object[] {newRecipients});

		setRecipients(newRecipients,to);
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"setRecipients");
	}

	/**
	 * Returns the addresses that could not be parsed by the
	 * last call to setRecipients(String[], int).
	 * 
	 * @return array containing bad email 
	 * addresses.
	 */
	public String[] getInvalidRecipients() {
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"getInvalidRecipients");
		String[] invalidR=new String[invalidRecipients.size()];
		for (int i=0; i<invalidRecipients.size();i++) {
			invalidR[i]=(String)invalidRecipients.get(i);
		}
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"getInvalidRecipients",invalidR);
		return invalidR;
	}

	/**
	 * Unlike the String[] variant, this does not reset the invalid list. An unknown type aborts at
	 * the first element.
	 */
	public void setRecipients(InternetAddress[] newRecipients,int type) throws PersonalizationException
	{	
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"setRecipients",new Object[] {newRecipients,Integer.toString(type)});


		for (int i = 0; i < newRecipients.length; i++)
		{
			addRecipient(newRecipients[i],type);
		}
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"setRecipients");
	}
	/**
	 * This method adds the recipient of the EmailRequest
	 * @param recipient java.lang.String
	 */
	public void addRecipient(String recipient, int type) throws AddressException,PersonalizationException{
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"addRecipient",new Object[] {recipient,Integer.toString(type)});

		// Parsing comes before the type check, so a malformed address raises AddressException even
		// when the type is also unknown.
		addRecipient(new InternetAddress(recipient),type); 
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"addRecipient");

	}
	/**
	 * This method adds the email recipient of the EmailRequest
	 * to the list for the given recipient type.
	 * @param recipient the address to add
	 */
	public void addRecipient(InternetAddress recipient,int type) throws PersonalizationException {
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"addRecipient",new Object[] {recipient,Integer.toString(type)});

		// Duplicates are not filtered; adding the same address twice lists it twice.
		switch (type) {
		case to:    toRecipients.add(recipient);
		break;
		case cc:    ccRecipients.add(recipient);
		break;
		case bcc:   bccRecipients.add(recipient);
		break;
		case replyTo: replyToAddress.add(recipient);
		break;
		default:
			// No list is changed when the type is unknown.
			throw new PersonalizationException(1,"Unknown recipient type "+type);
		}
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"addRecipient");
	}

	/**
	 * Sets the body URL.
	 * A string that is not a full URL is treated as a path on the
	 * local host at the e-mail port.
	 */
	public void setBodyURL(String urlString) throws MalformedURLException {
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"setBodyURL",new Object[] {urlString});

		URL bodyURL=null;
		try{
			bodyURL=new URL(urlString);
		}
		catch(MalformedURLException e){
			if (!urlString.startsWith("/")) {
				urlString = "/"+urlString;  
			}
			// The IPv6 loopback needs brackets to be a legal URL host. The choice follows the
			// java.net.preferIPv6Addresses system property.
			String eserv = (Boolean.getBoolean("java.net.preferIPv6Addresses") ? "[::1]" : "127.0.0.1");
			bodyURL=new URL("http",eserv,EmailDispatcher.emailPort,urlString);
		} 

		if (log.isDebugEnabled()) {
			log.debug("setBodyURL","url",bodyURL);
		}

		setBodyURL(bodyURL);
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"setBodyURL");
	}

	/**
	 * Sets a URL from which the body of the e-mail is retrieved.
	 */
	public void setBodyURL(URL bodyURL) {
		this.bodyURL=bodyURL;
	}

	/**
	 * Retrieves the body URL for the body of the e-mail as a URL.
	 * @return java.net.URL
	 */
	public URL getBodyURL() {
		return bodyURL;
	}

	/**
	 * Sets the from address
	 * @param newFrom javax.mail.internet.InternetAddress
	 */
	public void setFrom(InternetAddress newFrom) {
		from = newFrom;
	}

	public void setFrom(String newFrom) throws AddressException {
		this.from= new InternetAddress(newFrom);
	}

	/**
	 * Gets the from address of this EmailRequest
	 * @return the from address
	 */
	public InternetAddress getFrom() {
		return from;
	}

	/**
	 * Sets the subject of the email
	 * @param newSubject java.lang.String
	 */
	public void setSubject(String newSubject) {
		// Null is stored as "", but a subject that was never set still reads as null.
		if (newSubject == null) 
			newSubject = "";
		subject = newSubject;
	}

	/**
	 * Gets the subject of this EmailRequest
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Get the specified recipient
	 */
	public InternetAddress[] getRecipient(int type) 
	throws PersonalizationException
	{    
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"getRecipient",new Object[] {Integer.toString(type)});

		// An unknown type throws instead of returning null or an empty array.
		InternetAddress[] result = null;
		switch (type) {
		case to: 
			result = getTo();
			break;
		case cc: 
			result = getcc();
			break;
		case bcc:
			result = getbcc();
			break;
		case replyTo:
			result = getReplyTo();
			break;
		default: 
			throw new EmailException(1,"Unknown recipient type "+type);
		}

		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"getRecipient",result);
		return result;
	}

	public InternetAddress[] getTo() {

		return getRecipientArray(toRecipients);
	} 

	public InternetAddress[] getcc() {

		return getRecipientArray(ccRecipients);
	} 

	public InternetAddress[] getbcc() {

		return getRecipientArray(bccRecipients);
	}

	public InternetAddress[] getReplyTo() {

		return getRecipientArray(replyToAddress);
	}

	private InternetAddress[] getRecipientArray(List list) {
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"getRecipientArray",new Object[] {list});
		// This returns a new array, so changing it does not change the recipient lists. An empty
		// list gives a zero-length array.
		InternetAddress[] temp = new InternetAddress[list.size()];

		for (int i=0; i<list.size(); i++)
		{

			temp[i] = (InternetAddress)list.get(i);
		}
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"getRecipientArray",temp);
		return temp;
	}

	/**
	 * @param ltpaToken java.lang.String
	 */
	public void setLtpaToken(String ltpaToken) {
		this.ltpaToken = ltpaToken;
	}

	/**
	 * Returns the LTPA token that was set, or else the first non-empty
	 * credential token of the run-as subject, Base64 encoded.
	 */
	public String getLtpaToken() {
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"getLtpaToken");

		// An explicitly set token always wins. Otherwise the token is looked up again from the
		// run-as subject on every call and never cached.
		String ltpa = ltpaToken;
		if (ltpa == null)
		{
			try {
				Subject subject = WSSubject.getRunAsSubject();
				if (subject != null)
				{
					Object[] creds = subject.getPublicCredentials(WSCredential.class).toArray();
					if (creds != null && creds.length > 0)
					{
						for (int i=0; i<creds.length; i++)
						{
							if (log.isDebugEnabled()) 
								log.debug("getLtpaToken","examining token",new Object[] {new Integer(i+1), new Integer(creds.length)});
                        	WSCredential cred = (WSCredential)creds[i];
							byte[] token = cred.getCredentialToken();
							if (log.isDebugEnabled()) 
								log.debug("getLtpaToken","found credential",new Object[] {cred});
							// Empty tokens are skipped. The first credential with a non-empty
							// token is used, Base64 encoded and turned into a String.
							if (token != null && token.length > 0)
							{
								if (log.isDebugEnabled()) 
									log.debug("getLtpaToken","found token",new Integer(token.length));
								byte[] encodedToken = Base64Coder.base64Encode(token);

								try
								{
									ltpa = new String(encodedToken,"UTF8");
									if (log.isDebugEnabled()) 
										log.debug("getLtpaToken","token string created");
									break;
								}
								catch (UnsupportedEncodingException e)
								{
									// If encoding fails, the loop moves on and tries the next
									// credential.
									log.error(EmailRequest.class.getName(),"getLtpaToken","could not get credentials, unsupported encoding",e);
								}
							}
							else
							{
								if (log.isDebugEnabled()) 
									log.debug("getLtpaToken","credential token null or empty",token);
							}
						}
					}
					else
					{
						if (log.isDebugEnabled()) 
							log.debug("getLtpaToken","credentials not found on subject",creds);
					}
				}
				else
				{
					if (log.isDebugEnabled()) 
						log.debug("getLtpaToken","subject is null");
				}
			}
			catch (WSSecurityException e)
			{
				// Security failures are logged, not thrown, so the caller sees null.
				log.error(EmailRequest.class.getName(),"getLtpaToken","could not get credentials",e);
			}
			catch (CredentialExpiredException e)
			{
				log.error(EmailRequest.class.getName(),"getLtpaToken","could not get credentials",e);
			}
		}
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"getLtpaToken",ltpa);
		// This is null when no token was set and none could be taken from the subject.
		return ltpa;
	}

	/**
	 * @param userId java.lang.String
	 */
	public void setSecurityUserId(String userId) {
		this.securityUserId = userId;
	}

	public String getSecurityUserId() {
		return securityUserId;
	}

	public void setAuthenticated(boolean authenticate) {
		this.authenticate = authenticate;
	}

	public boolean isAuthenticated() {
		return authenticate;
	}

	/**
	 * @param password java.lang.String
	 */
	public void setSecurityPassword(String password) {
		this.securityPassword = password;
	}

	public String getSecurityPassword() {
		return securityPassword;
	}

	/**
	 * Sends the email request through the EmailDispatcher
	 */
	public void send() throws PersonalizationException {
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(),"send");

		// Each send uses a new dispatcher. Any failure is logged with this request's toString()
		// and rethrown wrapped in a PersonalizationException.
		try{
			EmailDispatcher eDispatcher=new EmailDispatcher();          
			// The sent flag is not changed here.
			eDispatcher.send(this,context);
		}
		catch(Exception e){
			log.error(EmailRequest.class.getName(),"send","error while sending email request = "+this,e);
			PersonalizationException iqe=new PersonalizationException("EmailRequest.send() failed.",e);
			log.throwing(EmailRequest.class.getName(),"send",iqe);
			throw iqe;
		}
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(),"send");
	}

	/**
	 * Returns the mail sent flag
	 * @return boolean the mail sent flag
	 */
	public boolean isSent() {
		return sent;
	}

	/**
	 * set the mail sent flag.
	 */
	public void setSent(boolean _sent) {
		sent=_sent;
	}

	/**
	 * @return Returns the mailContents.
	 */
	public String getMailContents() {
		return mailContents;
	}
	/**
	 * @param content The mailContents to set.
	 */
	public void setMailContent(String content) {
		mailContents = content;
	}
	/**
	 * @return Returns the mailContentType.
	 */
	public String getMailContentType() {
		return mailContentType;
	}
	/**
	 * @param type The mailContentType to set.
	 */
	public void setMailContentType(String type) {
		mailContentType = type;
	}
	
	public String getId(){
		// A null name or user id appears as "null". For example, name "welcome" and user "user1"
		// give "welcome:user1".
		return getName()+":"+getBodyUserId();
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.resources.Resource#put(java.lang.String, java.lang.Object)
	 */
	public void put(String key, Object value) {
		// The table is created on the first put only, so get, remove and keys must handle a null
		// table. Hashtable throws NullPointerException for a null key or value.
		if(properties==null){
			properties=new Hashtable();
		}
		properties.put(key,value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.resources.Resource#get(java.lang.String)
	 */
	public Object get(String key) {
		Object value =null;

    	if(properties!=null){
    		value=properties.get(key);
    	}
		return value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.resources.Resource#remove(java.lang.String)
	 */
	public void remove(String key) {
		if (properties!=null){
			properties.remove(key);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.resources.Resource#keys()
	 */
	public Enumeration keys() {
		if(properties!=null){
			return properties.keys();
		}
		else{
            // With no properties, an empty enumeration is returned rather than null.
            return new Vector().elements();
		}
	}
	
	public String toString(){
		StringBuffer sb=new StringBuffer();

		// Recipients and security fields are not included. The mail contents are included in full.
		sb.append("[EmailRequest@");

		sb.append(this.hashCode());
		sb.append(" ");

		sb.append("name="); 
		sb.append(getName());
		sb.append(" bodyUserId=");	
		sb.append(getBodyUserId());
		sb.append(" bodyURL=");
		sb.append(getBodyURL());
		sb.append(" mailContents=");
		sb.append(getMailContents());
		sb.append(" mailContentType=");
		sb.append(getMailContentType());
		sb.append(" sent=");
		sb.append(isSent());
		
		sb.append("]");

		return sb.toString();
	}

}
