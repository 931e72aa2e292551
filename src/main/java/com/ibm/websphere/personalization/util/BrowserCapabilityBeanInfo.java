/*
 * Supplies JavaBeans introspection metadata for BrowserCapability: a bean descriptor and read-only
 * property descriptors. Each builder names the getter explicitly, passes null for the write
 * method, and sets display name, name and short description to the same capitalized label.
 * getPropertyDescriptors returns only the six properties it lists, and the other builders are
 * protected methods that subclasses can call. Exposing another property means enlarging that array
 * and adding its builder call.
 */
package com.ibm.websphere.personalization.util;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BrowserCapabilityBeanInfo extends SimpleBeanInfo
{
   private static final String COPYRIGHT  = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " +
   "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
   "US Government Users Restricted Rights - " + 
   "Use, duplication or disclosure restricted by GSA ADP " +
   "Schedule Contract with Example Corp.";

   public java.beans.BeanDescriptor getBeanDescriptor() {

      BeanDescriptor descriptor 
         = new BeanDescriptor(com.ibm.websphere.personalization.util.BrowserCapability.class, null);
      descriptor.setDisplayName("BrowserCapability");
      descriptor.setName("BrowserCapability");
      descriptor.setShortDescription("BrowserCapability");

      return descriptor;
   }

   /**
    * The array's order is fixed by index. A builder that hits IntrospectionException returns null,
    * so a slot can be null, and a tool reading the array must allow for that.
    */
   public java.beans.PropertyDescriptor[] getPropertyDescriptors() 
   {
      PropertyDescriptor[] descriptors = new PropertyDescriptor[6];
      descriptors[0] = this.getAgentPropertyDescriptor();
      descriptors[1] = this.getMajorVersionPropertyDescriptor();
      descriptors[2] = this.getFullVersionPropertyDescriptor();
      descriptors[3] = this.getBrowserTypePropertyDescriptor();
      descriptors[4] = this.getAcceptLanguagePropertyDescriptor();
      descriptors[5] = this.getMimeTypesPropertyDescriptor();

      return descriptors;
   }

   /**
    * Construction checks that BrowserCapability has a public getAgent. If it doesn't, the stack
    * trace is printed and null is returned. setName then replaces the programmatic name "agent"
    * with "Agent", so getName on the returned descriptor reports the capitalized form, and every
    * builder here does the same.
    */
   protected PropertyDescriptor getAgentPropertyDescriptor() {
      PropertyDescriptor pd = null;
      try {
         pd =
            new PropertyDescriptor(
               "agent",
               com.ibm.websphere.personalization.util.BrowserCapability.class,
               "getAgent",
               null);
         pd.setDisplayName("Agent");
         pd.setName("Agent");
         pd.setShortDescription("Agent");
      } catch (IntrospectionException e) {
         e.printStackTrace();
      }

      return pd;
   }

   /**
    * getMajorVersion returns Integer, so introspection reports this property's type as Integer,
    * not int.
    */
   protected PropertyDescriptor getMajorVersionPropertyDescriptor() {
      PropertyDescriptor pd = null;
        try {
            pd =
                new PropertyDescriptor(
                    "majorVersion",
                    com.ibm.websphere.personalization.util.BrowserCapability.class,
                    "getMajorVersion",
                    null);
            pd.setDisplayName("MajorVersion");
            pd.setName("MajorVersion");
            pd.setShortDescription("MajorVersion");
        } catch (IntrospectionException e) {
            e.printStackTrace();
        }

      return pd;
   }

   /**
    * The property type comes from getFullVersion and is Float.
    */
   protected PropertyDescriptor getFullVersionPropertyDescriptor() {
      PropertyDescriptor pd = null;
        try {
            pd =
                new PropertyDescriptor(
                    "fullVersion",
                    com.ibm.websphere.personalization.util.BrowserCapability.class,
                    "getFullVersion",
                    null);
            pd.setDisplayName("FullVersion");
            pd.setName("FullVersion");
            pd.setShortDescription("FullVersion");
         } catch (IntrospectionException e) {
            e.printStackTrace();
         }

      return pd;
   }

   /**
    * The property type is String, and the attached enumeration lists the fixed values that
    * BrowserCapability assigns.
    */
   protected PropertyDescriptor getBrowserTypePropertyDescriptor() {
      PropertyDescriptor pd = null;
        try {
            pd =
                new PropertyDescriptor(
                    "browserType",
                    com.ibm.websphere.personalization.util.BrowserCapability.class,
                    "getBrowserType",
                    null);
            pd.setDisplayName("BrowserType");
            pd.setName("BrowserType");
            pd.setShortDescription("BrowserType");
            // The values come in groups of three, one group per type constant, each repeating the
            // same string. No group covers the initial "Unknown" that an object holds before it
            // sees a non-blank agent.
            pd.setValue("enumerationValues", new Object[] {"Mozilla", "Mozilla", "Mozilla", 
                                                            "Firefox", "Firefox", "Firefox", 
                                                            "Netscape", "Netscape", "Netscape", 
                                                            "Internet Explorer", "Internet Explorer", "Internet Explorer",
                                                            "Opera", "Opera", "Opera", 
                                                            "Safari", "Safari", "Safari",
                                                            "Other", "Other", "Other"});
         } catch (IntrospectionException e) {
             e.printStackTrace();
         }

      return pd;
   }

   /**
    * The property is backed by getRemoteHost, which returns whatever the request reported.
    */
   protected PropertyDescriptor getRemoteHostPropertyDescriptor() {
      PropertyDescriptor pd = null;
        try {
            pd =
                new PropertyDescriptor(
                    "remoteHost",
                    com.ibm.websphere.personalization.util.BrowserCapability.class,
                    "getRemoteHost",
                    null);
            pd.setDisplayName("RemoteHost");
            pd.setName("RemoteHost");
            pd.setShortDescription("RemoteHost");
         } catch (IntrospectionException e) {
            e.printStackTrace();
         }

      return pd;
   }

   /**
    * The property is backed by getRemoteUser, which returns "Unknown" instead of null once a
    * request has been set.
    */
   protected PropertyDescriptor getRemoteUserPropertyDescriptor() {
      PropertyDescriptor pd = null;
      try {
        pd =
          new PropertyDescriptor(
              "remoteUser",
              com.ibm.websphere.personalization.util.BrowserCapability.class,
              "getRemoteUser",
              null);
        pd.setDisplayName("RemoteUser");
        pd.setName("RemoteUser");
        pd.setShortDescription("RemoteUser");
      } catch (IntrospectionException e) {
        e.printStackTrace();
      }

      return pd;
   }

   /**
    * The property is backed by getReferer, which reads "None" for a missing referer once
    * setAdditionalProperties has run.
    */
   protected PropertyDescriptor getRefererPropertyDescriptor() {
      PropertyDescriptor pd = null;
      try {
         pd =
            new PropertyDescriptor(
               "referer",
               com.ibm.websphere.personalization.util.BrowserCapability.class,
               "getReferer",
               null);
         pd.setDisplayName("Referer");
         pd.setName("Referer");
         pd.setShortDescription("Referer");
      } catch (IntrospectionException e) {
         e.printStackTrace();
      }

      return pd;
   }

   /**
    * The property is backed by the raw Accept-Language header, so it can be null.
    */
   protected PropertyDescriptor getAcceptLanguagePropertyDescriptor() {
      PropertyDescriptor pd = null;
      try {
            pd =
               new PropertyDescriptor(
                  "acceptLanguage",
                  com.ibm.websphere.personalization.util.BrowserCapability.class,
                  "getAcceptLanguage",
                  null);
            pd.setDisplayName("AcceptLanguage");
            pd.setName("AcceptLanguage");
            pd.setShortDescription("AcceptLanguage");
         } catch (IntrospectionException e) {
            e.printStackTrace();
         }

      return pd;
   }

   /**
    * Naming getJavaEnabled explicitly lets a Boolean property use a get prefix instead of the is
    * form that introspection looks for by default.
    */
   protected PropertyDescriptor getJavaEnabledPropertyDescriptor() {
      PropertyDescriptor pd = null;
      try {
            pd =
               new PropertyDescriptor(
                  "javaEnabled",
                  com.ibm.websphere.personalization.util.BrowserCapability.class,
                  "getJavaEnabled",
                  null);
            pd.setDisplayName("JavaEnabled");
            pd.setName("JavaEnabled");
            pd.setShortDescription("JavaEnabled");
         } catch (IntrospectionException e) {
            e.printStackTrace();
         }

      return pd;
   }

   /**
    * The property is backed by getAllowsCookies, which stays null until setAdditionalProperties
    * runs.
    */
   protected PropertyDescriptor getAllowsCookiesPropertyDescriptor() {
      PropertyDescriptor pd = null;
      try {
            pd =
               new PropertyDescriptor(
                  "allowsCookies",
                  com.ibm.websphere.personalization.util.BrowserCapability.class,
                  "getAllowsCookies",
                  null);
            pd.setDisplayName("AllowsCookies");
            pd.setName("AllowsCookies");
            pd.setShortDescription("AllowsCookies");
         } catch (IntrospectionException e) {
            e.printStackTrace();
         }

      return pd;
   }

   /**
    * The property is backed by getPlatform, which stays null until setAdditionalProperties
    * supplies a platform.
    */
   protected PropertyDescriptor getPlatformPropertyDescriptor() {
      PropertyDescriptor pd = null;
      try {
         pd =
            new PropertyDescriptor(
               "platform",
               com.ibm.websphere.personalization.util.BrowserCapability.class,
               "getPlatform",
               null);
         pd.setDisplayName("Platform");
         pd.setName("Platform");
         pd.setShortDescription("Platform");
      } catch (IntrospectionException e) {
         e.printStackTrace();
      }

      return pd;
   }

   /**
    * The property name "acceptMimeTypes" follows the getter, not this method's name, and its type
    * is String[].
    */
   protected PropertyDescriptor getMimeTypesPropertyDescriptor() {
      PropertyDescriptor pd = null;
      try {
         pd =
            new PropertyDescriptor(
                "acceptMimeTypes",
                com.ibm.websphere.personalization.util.BrowserCapability.class,
                "getAcceptMimeTypes",
                null);
         pd.setDisplayName("AcceptMimeTypes");
         pd.setName("AcceptMimeTypes");
         pd.setShortDescription("AcceptMimeTypes");
      } catch (IntrospectionException e) {
         e.printStackTrace();
      }

      return pd;
   }

   /**
    * The property type is String[], taken from getPlugins.
    */
   protected PropertyDescriptor getPluginsPropertyDescriptor() {
      PropertyDescriptor pd = null;
      try {
         pd =
            new PropertyDescriptor(
                "plugins",
                com.ibm.websphere.personalization.util.BrowserCapability.class,
                "getPlugins",
                null);
         pd.setDisplayName("Plugins");
         pd.setName("Plugins");
         pd.setShortDescription("Plugins");
         } catch (IntrospectionException e) {
            e.printStackTrace();
         }

      return pd;
   }

}
