package com.ibm.websphere.personalization.applicationObjects;

/**
 * Simple holder for an application object's name, context key and class name.
 */
public class ApplicationObjectImpl implements ApplicationObject
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
  
  /**
   * Application object name
   */
  private String name;
  
  /**
   * Context key for this object
   */
  private String key;
  
  /**
   * Application object class
   */
  private String className;
  
  /**
   * constructor
   */
  public ApplicationObjectImpl(String name, String key, String className)
  {
    // The constructor does no validation; isValid reports whether the fields are usable.
    this.name = name;
    this.key = key;
    this.className = className;
  }
  
  /**
   * @return the class name
   */
  public String getClassName()
  {
    return className;
  }

  /**
   * @param className
   */
  public void setClassName(String className)
  {
    this.className = className;
  }

  /**
   * @return the context key
   */
  public String getContextKey()
  {
    return key;
  }

  /**
   * @param key
   */
  public void setContextKey(String key)
  {
    this.key = key;
  }

  /**
   * @return the application object name
   */
  public String getApplicationObjectName()
  {
    return name;
  }

  /**
   * @param name
   */
  public void setApplicationObjectName(String name)
  {
    this.name = name;
  }
  
  /**
   * Check to see if this application object is valid
   * @return boolean
   */
  public boolean isValid()
  {
    //check for a valid name
    if(name != null && name.length() > 0)
    {
      //check for a valid key
      if(key != null)
      {
        //check for a valid class name
        if(className != null)
        {
          //everything is valid
          return true;
        }
      }
    }

    // Reached when the name is null or empty, or when key or className is null. An empty key or
    // class name still counts as valid.
    return false;
  }
  
  /**
   * Check to see if the passed in object is the same as this object 
   * @return boolean
   */
  @Override
  public boolean equals(Object obj)
  {
    //we are equal if the passed in object is the same class and has the same name
    boolean equal = obj instanceof ApplicationObjectImpl;
    // Equality uses only the name, so objects differing in key or class name but sharing a name
    // are equal, as are two null names. Subclass instances also pass the instanceof check.
    if(equal)
    {
      //check to see if the names are the same
      String objName = ((ApplicationObjectImpl)obj).getApplicationObjectName();
      equal = (name == null && objName == null) ||
              (name != null && name.equals(objName));
    }
    
    return equal;
  }
  
  @Override
  public String toString()
  {
    // Unset fields print as "null", e.g. "ApplicationObject: name=a, key=null, class=null".
    StringBuffer buff = new StringBuffer("ApplicationObject: ");
    buff.append("name=").append(name)
        .append(", key=").append(key)
        .append(", class=").append(className);
    
    return buff.toString();
  }
}
