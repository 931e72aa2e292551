/*
 * Sends personalized email through JavaMail, taking the body from a URL. The static initializer
 * reads the content-server port and tries to bind one JNDI mail session, which is kept in a static
 * field shared by every instance. The constructor then adopts that session, so instances can be
 * built only after a reachable session has been stored. To send, the body is fetched once over a
 * URLConnection that carries an optional Basic Authorization header, an LTPA cookie and the
 * recipient id. It is cached on the EmailRequest, and the message is sent unless the context is in
 * preview mode.
 */
package com.ibm.websphere.personalization.rules.email;

import com.ibm.misc.BASE64Encoder;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.util.EJSUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Utility class to send email
 * 
 */
public class EmailDispatcher {

   private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, "
         + "5724-E76 and 5724-E77, " + "(C) Copyright Example Corp. 2001, 2004 - "
         + "All Rights reserved. " + "US Government Users Restricted Rights - "
         + "Use, duplication or disclosure restricted by GSA ADP Schedule " + "Contract with Example Corp.";

   private final static Logger log = LogFactory.getLog(EmailDispatcher.class);

   private static final String HEADER_COOKIE = "cookie";
   private static final String LTPA_TOKEN_PREFIX = "LtpaToken=";

   /**
    * Set only by setSessionResource, and only after a test connect and close succeed; it is
    * static, so one resource serves every dispatcher.
    */
   private static Session sessionResource = null;
   private Session session = null;
   public static int emailPortDefault = 80;
   public static int emailPort = emailPortDefault;
   public static String jndiName = null;

   static {
      try {
         // A missing key yields "80"; a non-numeric value throws NumberFormatException, which is
         // logged, and emailPort keeps its initializer value of 80.
         emailPort = Integer.parseInt(PersConfig.getString(
               "email.contentServer.port", Integer
               .toString(emailPortDefault)));
      } catch (RuntimeException e) {
         log.error(EmailDispatcher.class.getName(), "<static init>", "error setting email content server port", e);
      }

      // If a mail session resource name is specified, get it.
      String sessionJndiName = PersConfig.getString("email.session.jndiName");
      // With no configured name, sessionResource stays null and every later constructor call
      // throws until setSessionResource succeeds.
      if (sessionJndiName != null) {
         setSessionResource(sessionJndiName);
      } else {
         if (log.isDebugEnabled()) {
            log.debug("<init>",
                  "The mail session has not been specified in your PersonalizationService.properties file.  Please specify a jndi name for a mail session and restart.");
         }
      }
   }

   /**
    * Get a JavaMail session. Prefer to use the default Mail Session resource if
    * available.
    * 
    * @throws PersonalizationException
    *          If Java Mail resource has not been initialized.
    */
   public EmailDispatcher() throws PersonalizationException {
      
      if (log.isEntryExitEnabled()) {
         log.entering(EmailDispatcher.class.getName(), "EmailDispatcher");
      }

      // Throw exception if the mail server resource has not been set properly
      // and the default properties were not obtained.
      if ((session == null) && (sessionResource == null)) {
         throw new PersonalizationException(
               1,
               "The mail host is either down, " + "or it has not been properly setup.");
      }
      session = connect();

      if (log.isEntryExitEnabled()) {
         log.exiting(EmailDispatcher.class.getName(), "EmailDispatcher");
      }
   }

   /**
    * Set a session resource to use. This is the preferred method for obtaining
    * email connections.
    * 
    * @param sessionName
    *          The name of the Mail session resource to set.
    */
   public static Session setSessionResource(String sessionName) {
      if (log.isEntryExitEnabled()) {
         log.entering(EmailDispatcher.class.getName(), "setSessionResource", new Object[] { sessionName });
      }

      InitialContext jndiContext = EJSUtil.getInitialContext();

      try {
         Object bean = null;
         // A NamingException from the lookup leaves sessionResource unchanged and is logged at
         // debug level rather than rethrown.
         bean = jndiContext.lookup(sessionName);

         if (bean != null && bean instanceof Session) {
            Session s = (Session) bean;

            try {
               // Any failure in getTransport, connect or close is swallowed, so a down mail host
               // leaves any earlier sessionResource in place.
               Transport tr = s.getTransport();
               if (tr != null) {
                  tr.connect();

                  // Close it as soon as you are done testing for availability.
                  tr.close();
                  // Storing only after a successful round trip keeps sessionResource from holding
                  // a session that could not connect at registration time.
                  sessionResource = s;
               } else {
                  log.debug("setSessionResource",
                           "Unable to get SMTP transport. "
                                 + "You will be unable to send personalized e-mail.");
               }
            } catch (Exception error) {
               log.debug("setSessionResource",
                     "Unable to connect to JavaMail session. "
                           + "The Mail host is either down, "
                           + "or it has not been properly setup. "
                           + "You will be unable to send personalized e-mail.");
            }
         } else {
            if (log.isDebugEnabled()) {
               log.debug("setSessionResource", "could not find mail session",
                     new Object[] { sessionName });
            }

         }

      } catch (NamingException error) {
         log.debug("setSessionResource", "Mail session could not be found.  You will be unable to send personalized e-mail.");
      }

      if (log.isEntryExitEnabled()) {
         log.exiting(EmailDispatcher.class.getName(), "setSessionResource", sessionResource);
      }
      // Returns the static field, not the looked-up object, so a failed lookup returns whatever an
      // earlier call stored, or null.
      return sessionResource;

   }

   /**
    * Return a connection to the mail server.
    */

   private Session connect() {
      if (log.isEntryExitEnabled()) {
         log.entering(EmailDispatcher.class.getName(), "connect");
      }

      // Keeps an already assigned session; otherwise it prefers the JNDI resource and falls back
      // to the JVM-wide default session built from system properties.
      if (session == null) {
         // If a session resource has been specified, use it by default.
         if (sessionResource != null) {
            session = sessionResource;
         } else {
            session = Session.getDefaultInstance(System.getProperties(), null);
         }
      }

      if (log.isEntryExitEnabled()) {
         log.exiting(EmailDispatcher.class.getName(), "connect", session);
      }

      return session;
   }

   /**
    * Get the URL connection for the body of the email.
    * 
    * @param url
    *          URL the URL of the e-mail
    * @param recipientId
    *          String the recipient id
    * @param request
    *          EmailRequest the request
    * @return URLConnection
    */
   private URLConnection getBody(URL url, String recipientId, EmailRequest request) throws MalformedURLException,
         IOException {
      if (log.isEntryExitEnabled()) {
         log.entering(EmailDispatcher.class.getName(), "getBody", new Object[] { url,
               recipientId, request });
      }

      String queryStr = "?";

      if (url.toString().indexOf(queryStr) > 0) {
         queryStr = "&";
      }

      String recipientSuffix = null;

      if (recipientId != null) {
         String encodedURI = URLEncoder.encode(recipientId, "UTF-8");
         recipientSuffix = queryStr + "pzn.emailRecipient"
               + "=" + encodedURI;
      } else {
         // With no recipient id, the URL is requested unchanged.
         recipientSuffix = "";
      }

      URL _url = new URL(url.toExternalForm() + recipientSuffix);
      URLConnection conn = _url.openConnection();
      // Headers must be set before the connection is opened for reading, which happens later in
      // readBody via getInputStream.
      setupRequestHeaders(conn, request);

      if (log.isEntryExitEnabled()) {
         log.exiting(EmailDispatcher.class.getName(), "getBody", conn);
      }
      return conn;
   }

   /**
    * Read the body as a string.
    * 
    * @param conn
    *          URLConnection the email URL connection
    */

   public String readBody(URLConnection conn) throws IOException, EmailException {
      if (log.isEntryExitEnabled()) {
         log.entering(EmailDispatcher.class.getName(), "readBody", new Object[] { conn });
      }

      String retStr = "";
      // getContentType makes the connection, so connection and HTTP errors can surface here before
      // the text check.
      String contentType = conn.getContentType();
      
      if (log.isDebugEnabled()) {
         log.debug("readBody", "connection type", contentType);
      }

      // The check ignores case and looks only at the prefix, so "text/html; charset=UTF-8" passes,
      // "application/pdf" throws EmailException, and a null type is accepted.
      if (contentType != null && !contentType.toUpperCase().startsWith("TEXT")) {
         throw new EmailException("The email body must be text based. "
                     + contentType + " is not supported.");
      }

      BufferedReader inputStream = null;

      try {
         // Bytes are decoded with the platform default charset, since no charset is passed to
         // InputStreamReader.
         inputStream = new BufferedReader(new InputStreamReader(conn
               .getInputStream()));
      } catch (IOException error) {
         log.debug("readBody",
               "Either a file is not found, or the file belongs to a secured "
                     + "application to which the user running "
                     + "this e-mail action does not have access.");
         log.throwing(EmailDispatcher.class.getName(), "readBody", error);
         // The original IOException is rethrown after logging, so callers see the real cause.
         throw (error);
      }

      String temp = "";

      while ((temp = inputStream.readLine()) != null) {
         // Each line ends with "\n" whatever terminator the source used, so the result always ends
         // in a newline unless the body is empty.
         retStr += temp + "\n";
      }

      if (log.isEntryExitEnabled()) {
         log.exiting(EmailDispatcher.class.getName(), "readBody", retStr);
      }

      return (retStr);
   }

   /**
    * Send the message using this dispatcher's mail session.
    * 
    * @param request
    *          EmailRequest the request
    * @throws PersonalizationException
    * @throws MessagingException
    * @throws MalformedURLException
    */
   public void send(EmailRequest request, RequestContext context) throws PersonalizationException,
         MessagingException, MalformedURLException, IOException {
      // Delegates only when the constructor's session and a request are both present; otherwise it
      // throws instead of building a message.
      if (session != null && request != null) {
         send(session, request, context);
         return;
      }

      throw new PersonalizationException(
            1,
            "Mail server session not established or email undefined.");
   }

   /**
    * Send the message using connection info.
    * 
    * @param session
    *          Session the mail session
    * @param request
    *          EmailRequest the request
    * @throws MessagingException
    * @throws IOException
    * @throws SendFailedException
    * @throws EmailException
    */
   public void send(Session session, EmailRequest request, RequestContext context)
         throws MessagingException, IOException, SendFailedException, EmailException {
      if (log.isEntryExitEnabled()) {
         log.entering(EmailDispatcher.class.getName(), "send", new Object[] { session, request });
      }
      // The fetched body and its content type are cached on the request, so resending the same
      // request skips the URL fetch.
      if (request.getMailContents() == null) {
         // If there is no cached mail content, fetch it from the content server.
         URLConnection bodyConnection = getBody(request.getBodyURL(), request.getBodyUserId(), request);
         request.setMailContent(readBody(bodyConnection));
         request.setMailContentType(bodyConnection.getContentType());
      }
      // In preview mode the body is still fetched and cached, but no message is built or sent and
      // the sent flag is left unchanged.
      if (!context.isPreviewMode()) {

         MimeMessage mimeMessage = new MimeMessage(session);
         mimeMessage.setFrom(request.getFrom());
         mimeMessage.setSubject(request.getSubject());

         InternetAddress[] toArray = request.getTo();
         InternetAddress[] ccArray = request.getcc();
         InternetAddress[] bccArray = request.getbcc();

         // TO recipients are added without a null or empty check, unlike CC and BCC.
         mimeMessage.addRecipients(MimeMessage.RecipientType.TO, toArray);

         if (ccArray != null && ccArray.length > 0) {
            mimeMessage.addRecipients(MimeMessage.RecipientType.CC, ccArray);
         }

         if (bccArray != null && bccArray.length > 0) {
            mimeMessage.addRecipients(MimeMessage.RecipientType.BCC, bccArray);
         }
         // The content type reported by the content server becomes the MIME type, so HTML served
         // as text/html is mailed as HTML.
         mimeMessage.setContent(request.getMailContents(),
               request.getMailContentType());

         if (log.isDebugEnabled())
         {
            log.debug("send", "message", mimeMessage);
         }
         // Transport.send connects using the message's session, sends and closes, so no transport
         // is held between sends.
         Transport.send(mimeMessage);
         // Marked sent only after Transport.send returns; a SendFailedException or
         // MessagingException leaves the flag unset.
         request.setSent(true);
      }
      if (log.isEntryExitEnabled()) {
         log.exiting(EmailDispatcher.class.getName(), "send");
      }
   }

   /**
    * Set up the headers for the request.
    * 
    * @param connection
    * @param request
    */
   protected void setupRequestHeaders(URLConnection connection, EmailRequest request) throws ProtocolException {
      if (log.isEntryExitEnabled()) {
         log.entering(EmailDispatcher.class.getName(), "setupRequestHeaders", new Object[] { connection, request });
      }
      // Authorization is added first; the cookie set next uses setRequestProperty, which replaces
      // any existing cookie value on this connection.
      addAuthenticationToConnection(connection, request);

      String ltpaToken = request.getLtpaToken();

      // A blank or whitespace-only token adds no cookie.
      if (ltpaToken != null && ltpaToken.trim().length() > 0) {
         connection.setRequestProperty(HEADER_COOKIE, LTPA_TOKEN_PREFIX
               + ltpaToken);
      }
      if (log.isEntryExitEnabled()) {
         log.exiting(EmailDispatcher.class.getName(), "setupRequestHeaders");
      }
   }

   private void addAuthenticationToConnection(URLConnection connection, EmailRequest request) throws ProtocolException {
      if (log.isEntryExitEnabled()) {
         log.entering(EmailDispatcher.class.getName(), "addAuthenticationToConnection", new Object[] { connection, request });
      }

      // Both the authenticated flag and a non-blank user id are required; otherwise no
      // Authorization header is sent.
      if (request.isAuthenticated()) {
         if (request.getSecurityUserId() != null
               && request.getSecurityUserId().trim().length() > 0) {
            if (log.isDebugEnabled()) {
               log.debug("addAuthenticationToConnection", "is authenticated");
            }
            String encodedPw = request.getSecurityUserId()
                  + ":" + request.getSecurityPassword();
            String auth = null;
            try {
               // Builds an HTTP Basic credential from "user:password" in UTF-8. For example, user
               // "u" and password "p" give "u:p", which encodes to "Basic dTpw".
               auth = "Basic "
                     + new BASE64Encoder().encode(encodedPw.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
               log.throwing(EmailDispatcher.class.getName(), "addAuthenticationToConnection", e);
               // This should never happen
               throw new UnsupportedOperationException(e.getMessage());
            }

            if (log.isDebugEnabled()) {
               log.debug("addAuthenticationToConnection", "adding auth header");
            }

            connection.addRequestProperty("Authorization", auth);
         }

      }

      if (log.isEntryExitEnabled()) {
         log.exiting(EmailDispatcher.class.getName(), "addAuthenticationToConnection");
      }
   }

}
