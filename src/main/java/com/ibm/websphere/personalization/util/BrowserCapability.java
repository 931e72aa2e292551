/*
 * Derives browser facts from a servlet request's headers and remote information. These are the
 * user agent, a browser family matched from agent substrings, a numeric version cut out of the
 * agent, the remote host and user, and the accepted language and MIME types. init takes the
 * servlet request out of a personalization RequestContext when it is HTTP-backed, calls
 * setRequest, and stores this object as request attribute "pzn.browser". setRequest runs the
 * private setters in a fixed order because the browser type needs the agent, the full version
 * needs the type, and the major version needs the full version. Platform, cookies, Java, plugins
 * and referer come only through setAdditionalProperties.
 */
package com.ibm.websphere.personalization.util;

import com.ibm.websphere.personalization.PznHttpRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.SelfInitializingApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class BrowserCapability implements Serializable, SelfInitializingApplicationObject
{
   private static final String COPYRIGHT  = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " +
   "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
   "US Government Users Restricted Rights - " + 
   "Use, duplication or disclosure restricted by GSA ADP " +
   "Schedule Contract with Example Corp.";
   private static final Logger log = LogFactory.getLog(BrowserCapability.class);
   
   private static final String BROWSER_TYPE_MOZILLA      = "Mozilla";
   private static final String BROWSER_TYPE_IE           = "Internet Explorer";
   private static final String BROWSER_TYPE_SAFARI       = "Safari";
   private static final String BROWSER_TYPE_OPERA        = "Opera";
   private static final String BROWSER_TYPE_NETSCAPE     = "Netscape";
   private static final String BROWSER_TYPE_FIREFOX      = "Firefox";
   private static final String BROWSER_TYPE_UNRECOGNIZED = "Other";
      
   /**
    * Starts at 0 and is later set by truncating fullVersion, so it only changes when setRequest
    * runs.
    */
   protected Integer majorVersion = new Integer(0);
   /**
    * Stays 0.0 when no version can be parsed, and keeps its earlier value if a later parse fails.
    */
   protected Float fullVersion = new Float(0.0d);
   /**
    * Holds the lowercased user-agent header, or null when the header is absent.
    */
   protected String agent;
   /**
    * Holds a trimmed lowercase copy of the agent that every substring match uses; it is null
    * whenever agent is null.
    */
   private String  lowerCaseAgent;
   /**
    * Holds "Unknown" until a non-blank agent is seen, then exactly one of the BROWSER_TYPE
    * constants; setFullVersion compares it with ==, so assign only those constant references.
    */
   protected String browserType = "Unknown"; 
   protected String remoteHost  = "Unknown";
   protected String remoteUser  = "Unknown";
   protected String acceptLanguage;
   protected Boolean javaEnabled;
   /**
    * Stays null until setRequest runs, then becomes an array that is empty when there is no Accept
    * header.
    */
   protected String[] acceptMimeTypes = null;
   /**
    * Stays null until setAdditionalProperties succeeds in copying a plugin Vector.
    */
   protected String[] plugins = null;
   protected String referer;
   protected HttpServletRequest request;
   protected Boolean allowsCookies;
   protected String platform = null;
   
   
   public String getAcceptLanguage()
   {
       return acceptLanguage;
   }
   
   /**
    * Returns the stored array itself, so a caller's changes to its elements show up here.
    */
   public String[] getAcceptMimeTypes()
   {
       return acceptMimeTypes;
   }
   
   public String getAgent()
   {
       return agent;
   }
   
   public Boolean getAllowsCookies()
   {
       return allowsCookies;
   }
   
   public String getBrowserType()
   {
       return browserType;
   }

   public Float getFullVersion()
   {
       return fullVersion;
   }
   
   public Boolean getJavaEnabled()
   {
       return javaEnabled;
   }
   
   public Integer getMajorVersion()
   {
       return majorVersion;
   }
   
   public String getPlatform()
   {
       return platform;
   }
   
   public String[] getPlugins()
   {
       return plugins;
   }
   
   public String getReferer()
   {
       return referer;
   }
   
   public String getRemoteHost()
   {
       return remoteHost;
   }
   
   public String getRemoteUser()
   {
       return remoteUser;
   }
   
   public HttpServletRequest getRequest()
   {
       return request;
   }
   
   private void setAcceptLanguage()
   {
      // Stores the raw header, or null if absent; language tags and quality values are not parsed.
      this.acceptLanguage = request.getHeader("accept-language");
   }
   
   /**
    * Splits on commas only, with no trimming, so "text/html, application/xml;q=0.9" gives
    * "text/html" and " application/xml;q=0.9", keeping the leading space and the q parameter.
    */
   private void setAcceptMimeTypes()
   {
       String acceptString = request.getHeader("accept");
       Vector list = new Vector();
       
       if ( acceptString != null && acceptString.length() > 0 ) {
         StringTokenizer tok = new StringTokenizer( acceptString, "," );
        
          while ( tok.hasMoreTokens() ) {
            list.addElement(tok.nextToken());
         }
       }
       
       acceptMimeTypes = new String[list.size()];
       list.copyInto(acceptMimeTypes);
   }
   
   /**
    * Each setter sits in its own try, so a RuntimeException in one is logged and the rest still
    * run. For example, a null pluginsVector makes setPlugins throw, plugins keeps its previous
    * value, and the referer, cookies and platform are still set.
    */
   public void setAdditionalProperties(String platform, boolean cookiesAllowed, boolean javaEnabled, Vector pluginsVector, String referer)
   {
       try {
           setJavaEnabled(javaEnabled);
       } 
       catch ( RuntimeException e ) {
         log.error(BrowserCapability.class.getName(), "setAdditionalProperties", "error setting JavaEnabled flag", e);
       }
       
       try {
           setPlugins(pluginsVector);
       } 
       catch ( RuntimeException e ) {
           log.error(BrowserCapability.class.getName(), "setAdditionalProperties", "error setting plugins", e);
       }
       
       try {
           setReferer(referer);
       } 
       catch ( RuntimeException e ) {
           log.error(BrowserCapability.class.getName(), "setAdditionalProperties", "error setting Referer attribute", e);
       }
       
       try {
           setAllowsCookies(cookiesAllowed);
       } 
       catch ( RuntimeException e ) {
           log.error(BrowserCapability.class.getName(), "setAdditionalProperties", "error setting AllowCookies flag", e);
       }

       try {
           setPlatform(platform);
       } 
       catch ( RuntimeException e ) {
           log.error(BrowserCapability.class.getName(), "setAdditionalProperties", "error setting Platform attribute", e); 
       }
   }
   
   /**
    * For "  Mozilla/5.0 " the agent becomes "  mozilla/5.0 " and lowerCaseAgent becomes
    * "mozilla/5.0"; only the latter is used for matching.
    */
   private void setAgent()
   {
       String userAgent = request.getHeader("user-agent");
       
       if ( userAgent != null ) {
          agent = userAgent.toLowerCase();
          lowerCaseAgent = agent.trim().toLowerCase();
       }
       else {
          agent = null;
          lowerCaseAgent = null;
       }
   }
   
   private void setAllowsCookies(boolean cookiesAllowed)
   {
       this.allowsCookies = new Boolean(cookiesAllowed);
   }
   
   /**
    * The first match wins, so the order of the tests matters. Firefox agents also contain
    * "mozilla", so firefox is tested first. An agent holding both "opera" and "msie" is classed as
    * Opera, and "america online" maps to Mozilla. A null or blank agent leaves browserType as it
    * was, which is "Unknown" on a new object.
    */
   private void setBrowserType()
   {
      int index = 0;
      
      if ( agent != null && agent.trim().length() > 0 ) {
         if ( lowerCaseAgent.indexOf("firefox") >= 0 ) {
            browserType = BROWSER_TYPE_FIREFOX;
         }
         else if ( lowerCaseAgent.indexOf("america online") >= 0 ) {
            browserType = BROWSER_TYPE_MOZILLA;
         }
         else if ( lowerCaseAgent.indexOf("opera") >= 0 ) {
            browserType = BROWSER_TYPE_OPERA;
         }
         else if ( lowerCaseAgent.indexOf("netscape") >= 0 ) {
            browserType = BROWSER_TYPE_NETSCAPE;
         }
         else if ( lowerCaseAgent.indexOf("safari") >= 0 ) {
            browserType = BROWSER_TYPE_SAFARI;
         }
         else if ( lowerCaseAgent.indexOf("msie") >= 0 || lowerCaseAgent.indexOf("microsoft internet explorer") >= 0 || lowerCaseAgent.indexOf("microsoft pocket internet explorer") >= 0 ) {
            browserType = BROWSER_TYPE_IE;
         }
         else if ( lowerCaseAgent.indexOf("mozilla") >= 0 ) {
            browserType = BROWSER_TYPE_MOZILLA;
         }
         else {
            browserType = BROWSER_TYPE_UNRECOGNIZED;
         }
      }
   }

   /**
    * Cuts the version out of the agent for the detected type and parses its leading number. For IE
    * with "mozilla/4.0 (compatible; msie 6.0; windows nt 5.1)", the start skips "msie " and the
    * cut ends at the next space, giving "6.0;". The parse reads the leading number and stops at
    * ';', so the result is 6.0. "firefox/3.6" at the end of the agent has no following space and
    * gives 3.6.
    */
   private void setFullVersion() {
      String versionStr = null;
      String searchFor = null;

      try {
         // Identity comparison works only because browserType is assigned these same constant
         // objects. "Unknown" and "Other" match none of them, so searchFor stays null and no
         // version is read.
         if ( this.getBrowserType() == BROWSER_TYPE_IE ) {
            searchFor = "msie";
         }
         else if ( this.getBrowserType() == BROWSER_TYPE_MOZILLA ) {
            searchFor = "mozilla";
         }
         else if ( this.getBrowserType() == BROWSER_TYPE_NETSCAPE ) {
            searchFor = "netscape";
         }
         else if ( this.getBrowserType() == BROWSER_TYPE_OPERA ) {
            searchFor = "opera";
         }
         else if ( this.getBrowserType() == BROWSER_TYPE_SAFARI ) {
            searchFor = "safari";
         }
         else if ( this.getBrowserType() == BROWSER_TYPE_FIREFOX ) {
            searchFor = "firefox";
         }

         if ( searchFor != null ) {
            int startIndex = lowerCaseAgent.indexOf(searchFor);
            
            if ( startIndex >= 0 ) {
               // version text follows the tag and one separator character
               startIndex += searchFor.length()+1;
               
               // If the tag ends the agent, startIndex passes the string's end and substring
               // throws; the RuntimeException catch below logs it and fullVersion keeps its value.
               int endIndex = lowerCaseAgent.indexOf(' ', startIndex);
               
               if ( endIndex >= 0 ) {
                  versionStr = lowerCaseAgent.substring(startIndex, endIndex); 
               }
               else {
                  versionStr = lowerCaseAgent.substring(startIndex); 
               }
            }
            else if ( log.isDebugEnabled() ) {
               log.debug("setFullVersion", "browser type tag not found in agent string, unable to determine version");
            }
         }
         else if ( log.isDebugEnabled() ) {
            log.debug("setFullVersion", "unable to determine version for unknown browser type " + this);
         }
         
         if ( log.isDebugEnabled() ) {
            log.debug("setFullVersion", "version", versionStr);
         }
      
         if ( versionStr != null ) {
            // Locale.ENGLISH fixes '.' as the decimal separator whatever the server locale is.
            // Text that starts with a non-digit, such as "(compatible;", throws ParseException,
            // which is caught below.
            Number fullVersionNum = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(versionStr);
            fullVersion = new Float(fullVersionNum.floatValue());
         }
      }
      catch ( ParseException e ) {
         log.error(BrowserCapability.class.getName(), "setFullVersion", "error parsing full version from agent " + this, e);
      }
      catch ( RuntimeException e ) {
         log.error(BrowserCapability.class.getName(), "setFullVersion", "error determining full version from agent " + this, e);
      }
      finally {
         // Makes sure fullVersion is non-null on exit, so setMajorVersion and the getter always
         // get a value.
         if ( fullVersion == null ) {
            if ( log.isDebugEnabled() ) {
               log.debug("setFullVersion", "version not found, defaulting to 0.0 " + this);
            }
            
            fullVersion = new Float(0.0d);
         }
      }
   } 
   
   private void setJavaEnabled(boolean javaEnabled)
   {
       this.javaEnabled = new Boolean(javaEnabled);
   }
   
   /**
    * Truncates toward zero: 6.0 gives 6 and 3.6 gives 3.
    */
   private void setMajorVersion()
   {
       if ( fullVersion != null ) {
           majorVersion = new Integer(fullVersion.intValue());
       }
   }
   
   private void setPlatform(String platform)
   {
       this.platform = platform;
   }
   
   /**
    * Copies the Vector into a new array; a null Vector throws NullPointerException here, which the
    * caller catches.
    */
   private void setPlugins(Vector plugins)
   {
       this.plugins = new String[plugins.size()];
       plugins.copyInto(this.plugins);
   }
   
   /**
    * A null or empty referer is stored as "None", so the getter never returns null after this
    * runs.
    */
   private void setReferer(String referer)
   {
       this.referer = referer;
       
       if ( this.referer == null || this.referer.length() < 1 ) {
           this.referer = "None";
       }
   }
   
   /**
    * Overwrites the "Unknown" default with whatever the request reports, with no fallback.
    */
   private void setRemoteHost()
   {
      this.remoteHost = request.getRemoteHost();
   }

   /**
    * A request without an authenticated user keeps "Unknown" instead of null.
    */
   private void setRemoteUser()
   {
      this.remoteUser = request.getRemoteUser();

      if ( remoteUser == null ) {
         this.remoteUser = "Unknown";
      }
   }

   /**
    * servletRequest must not be null, because the setters call methods on it. Because of the
    * blank-agent and failed-parse cases, browserType and fullVersion can carry over from an
    * earlier call on the same object.
    */
   public void setRequest(HttpServletRequest servletRequest)
   {
      this.request = servletRequest;
      
      this.setAgent();
      this.setBrowserType();
      this.setFullVersion();
      this.setMajorVersion();
      this.setRemoteHost();
      this.setRemoteUser();
      this.setAcceptLanguage();
      this.setAcceptMimeTypes();
   }
   
   /**
    * When the request object is not HTTP-backed, setRequest is skipped and the fields keep their
    * defaults, but the object is still stored under "pzn.browser".
    */
   public void init(RequestContext pzn) {
      PznRequestObjectInterface requestObject = pzn.getPznRequestObjectInterface();
      
      if ( requestObject instanceof PznHttpRequestObjectInterface ) {
         HttpServletRequest servletRequest = ((PznHttpRequestObjectInterface)requestObject).getServletRequest();
         
         this.setRequest(servletRequest);
      }
      
      pzn.setRequestAttribute("pzn.browser", this);
   }   

   /**
    * The arrays are appended with their default Object text, not their elements. setFullVersion
    * puts this string into its log messages.
    */
   public String toString() {
      StringBuffer out = new StringBuffer("BrowserCapability:  ");
      
      out.append("acceptLanguage=" + this.acceptLanguage);
      out.append(", agent=" + this.agent);
      out.append(", browserType=" + this.browserType);
      out.append(", platform=" + this.platform);
      out.append(", referer=" + this.referer);
      out.append(", remoteHost=" + this.remoteHost);
      out.append(", remoteUser=" + this.remoteUser);
      out.append(", acceptMimeTypes=" + this.acceptMimeTypes);
      out.append(", allowsCookies=" + this.allowsCookies);
      out.append(", fullVersion=" + this.fullVersion);
      out.append(", javaEnabled=" + this.javaEnabled);
      out.append(", majorVersion=" + this.majorVersion);
      out.append(", plugins=" + this.plugins);
      
      return out.toString();
   }

}
