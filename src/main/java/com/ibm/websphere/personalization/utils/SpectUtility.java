/*
 * Converts request strings into typed values and applies them to JavaBeans through their property
 * descriptors. getObjectFromString looks up a valueOf method or a constructor that takes one
 * String for the target type name, in a table built on first use. updateBean and updateBean2 call
 * it for each property before invoking the setter, and they split array values on ';'. Other
 * helpers read descriptor attributes such as "ibmwcp.length", "ibmwcp.dbtype" and
 * "resourceIdPropertyName" to pick a primary property, size a field or order descriptors. Further
 * helpers copy or print bean properties through their getters and setters.
 */
package com.ibm.websphere.personalization.utils;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class SpectUtility
{
  private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  private static final Logger log = LogFactory.getLog(SpectUtility.class);

  /**
   * Maps a type name to the Method or Constructor that builds a value of that type from one
   * String. It stays null until the first conversion of a non-empty value to a type other than
   * String.
   */
  private static Hashtable conversionTable = null;
  /**
   * Holds the names isSimpleType accepts: wrapper, SQL date/time, big-number and String class
   * names, plus the primitive keywords. The static block fills it and the shown code only reads it
   * afterwards.
   */
  private static HashSet simpleTypes = new HashSet();

  static
  {
    simpleTypes.add(Boolean.class.getName());
    simpleTypes.add(Byte.class.getName());
    simpleTypes.add(String.class.getName());
    simpleTypes.add(Timestamp.class.getName());
    simpleTypes.add(Time.class.getName());
    simpleTypes.add(Date.class.getName());
    simpleTypes.add(Integer.class.getName());
    simpleTypes.add(Long.class.getName());
    simpleTypes.add(Short.class.getName());
    simpleTypes.add(Float.class.getName());
    simpleTypes.add(Double.class.getName());
    simpleTypes.add(BigInteger.class.getName());
    simpleTypes.add(BigDecimal.class.getName());
    simpleTypes.add("byte");
    simpleTypes.add("int");
    simpleTypes.add("boolean");
    simpleTypes.add("short");
    simpleTypes.add("long");
    simpleTypes.add("float");
    simpleTypes.add("double");
  }

  /**
   * The match is on the exact name, so "java.lang.Character", "char" or any array name gives
   * false.
   */
  public static boolean isSimpleType(String typeName)
  {
    return simpleTypes.contains(typeName);
  }

  /**
   * Returns null when value is null or empty, when the type has no table entry, or when the
   * converter throws. Primitive names yield their wrapper: ("int", "42") gives Integer 42, while
   * ("int", "4x2") gives null because the NumberFormatException is swallowed.
   */
  public static Object getObjectFromString(String typeName, String value)
  {
    Object result = null;

    // String is checked before the emptiness test, so a String target gets null or "" back
    // unchanged.
    if (typeName.equals(String.class.getName()))
    {
      result = value;
      return result;
    }

    if ((value == null) || (value.length() < 1))
    {
      return result;
    }

    // The table is built under the class lock, so concurrent first callers do not each build it.
    synchronized (SpectUtility.class)
    {
      if (conversionTable == null)
      {
        initializeTable();
      }
    }

    Object converter = conversionTable.get(typeName);

    if (converter != null)
    {
      try {
        // Both kinds of converter take the single String; the Method is static, which is why the
        // receiver is null.
        if ((converter instanceof Method)) {
          Method method = (Method)converter;
          result = method.invoke(null, new Object[] { value });
        } else if ((converter instanceof Constructor)) {
          Constructor constructor = (Constructor)converter;
          result = constructor.newInstance(new Object[] { value });
        }
      }
      catch (Exception ex)
      {
      }
    }
    else System.err.println("could not find [" + typeName + "]");

    return result;
  }

  /**
   * wrapperNames and primitiveNames are paired by index, so both must list the types in the same
   * order. If a lookup throws, the entries stored before it remain and the rest are absent.
   */
  private static void initializeTable()
  {
    conversionTable = new Hashtable();
    try
    {
      Class[] argTypes = { String.class };
      String[] wrapperNames = { "java.lang.Byte", "java.lang.Integer", "java.lang.Boolean", "java.lang.Short", "java.lang.Long", "java.lang.Float", "java.lang.Double" };

      String[] primitiveNames = { "byte", "int", "boolean", "short", "long", "float", "double" };

      for (int i = 0; i < wrapperNames.length; ++i) {
        Class wrapperClass = Class.forName(wrapperNames[i]);
        Method valueOfMethod = wrapperClass.getMethod("valueOf", argTypes);

        conversionTable.put(wrapperNames[i], valueOfMethod);
        conversionTable.put(primitiveNames[i], valueOfMethod);
      }

      // The valueOf methods of Time, Date and Timestamp expect their JDBC escape forms, e.g.
      // "10:45:30" for Time.
      String[] sqlNames = { "java.sql.Time", "java.sql.Date", "java.sql.Timestamp" };

      for (int j = 0; j < sqlNames.length; ++j) {
        Class sqlClass = Class.forName(sqlNames[j]);
        Method valueOfMethod = sqlClass.getMethod("valueOf", argTypes);

        conversionTable.put(sqlNames[j], valueOfMethod);
      }

      // BigInteger and BigDecimal have no valueOf(String), so their String constructors are stored
      // instead.
      Constructor constructor = BigInteger.class.getConstructor(argTypes);
      conversionTable.put("java.math.BigInteger", constructor);

      constructor = BigDecimal.class.getConstructor(argTypes);
      conversionTable.put("java.math.BigDecimal", constructor);
    }
    catch (Exception ex)
    {
      System.out.println("SpectUtility.initializeTable: " + ex);
    }
  }

  /**
   * Loads className through loader, or through this class's own loader when loader is null. It
   * builds the object with a constructor taking argTypeName and passes argValue converted by
   * getObjectFromString. Without such a constructor it uses the no-argument one and ignores
   * argValue. Any failure is logged and null is returned; e.g. ("java.lang.Integer",
   * "java.lang.String", "7", null) gives Integer 7.
   */
  public static Object newObject(String className, String argTypeName, String argValue, ClassLoader loader)
  {
    Object result = null;
    try
    {
      Object beanClass = null;

      if (null != loader) {
        beanClass = Class.forName(className, true, loader);
      }
      else
        beanClass = Class.forName(className);
      // The argument type is resolved with this class's loader, not with the supplied loader.
      Class[] argTypes = { Class.forName(argTypeName) };
      Object constructor = null;
      try {
        constructor = ((Class)beanClass).getConstructor(argTypes);
      }
      catch (NoSuchMethodException ex) {
        if (log.isDebugEnabled()) {
          log.debug("newObject", "no single argument constructor for class, using default constructor", argTypeName);
        }
        constructor = ((Class)beanClass).getConstructor((Class[]) null);
      }
      // The argument is converted even when the no-argument constructor was chosen, in which case
      // it goes unused.
      Object argument = getObjectFromString(argTypeName, argValue);
      if (((Constructor)constructor).getParameterTypes().length == 0)
        result = ((Constructor)constructor).newInstance(new Object[0]);
      else
        result = ((Constructor)constructor).newInstance(new Object[] {
          argument });
    } catch (Exception ex) {
      log.error(SpectUtility.class.getName(), "newObject", "can't instantiate object", ex);
    }return result;
  }

  /**
   * Reorders descriptors in place by the ascending Integer value of attribute key and returns the
   * same array. Null and hidden entries keep their slots, and a descriptor without the attribute
   * moves behind those that have it. For values [3, null, 1], i=0 swaps 3 with 1 giving [1, null,
   * 3], then i=1 swaps null with 3 giving [1, 3, null]. A value that is not an Integer throws
   * ClassCastException.
   */
  public static PropertyDescriptor[] sortPropertyDescriptorsBy(PropertyDescriptor[] descriptors, String key)
  {
    if (descriptors != null) {
      for (int i = 0; i < descriptors.length - 1; ++i) {
        PropertyDescriptor current = descriptors[i];
        if ((current != null) && (!current.isHidden())) {
          Integer currentValue = (Integer)current.getValue(key);

          for (int j = i + 1; j < descriptors.length; ++j) {
            PropertyDescriptor other = descriptors[j];
            if ((other != null) && (!other.isHidden()))
            {
              Integer otherValue = (Integer)other.getValue(key);
              // Skips when other has no value or is not smaller. A null currentValue counts as
              // larger than any value, so it gets swapped out.
              if ((otherValue == null) || ((currentValue != null) && (currentValue.compareTo(otherValue) <= 0)))
                continue;
              descriptors[i] = other;
              descriptors[j] = current;

              // current tracks the new occupant of slot i, so later j compare against the smallest
              // value found so far.
              current = other;
              currentValue = otherValue;
            }
          }
        }
      }
    }

    return descriptors;
  }

  /**
   * Vector form of the array sort above, with the same ordering rules; each element must be a
   * PropertyDescriptor or the cast throws.
   */
  public static Vector sortPropertyDescriptorsBy(Vector descriptors, String key)
  {
    if (descriptors != null) {
      for (int i = 0; i < descriptors.size() - 1; ++i) {
        PropertyDescriptor current = (PropertyDescriptor)descriptors.elementAt(i);
        if ((current != null) && (!current.isHidden())) {
          Integer currentValue = (Integer)current.getValue(key);

          for (int j = i + 1; j < descriptors.size(); ++j) {
            PropertyDescriptor other = (PropertyDescriptor)descriptors.elementAt(j);
            if ((other != null) && (!other.isHidden()))
            {
              Integer otherValue = (Integer)other.getValue(key);
              if ((otherValue == null) || ((currentValue != null) && (currentValue.compareTo(otherValue) <= 0)))
                continue;
              descriptors.setElementAt(other, i);
              descriptors.setElementAt(current, j);

              current = other;
              currentValue = otherValue;
            }
          }
        }
      }
    }
    return descriptors;
  }

  /**
   * A String[] is returned as the same array, while other arrays are copied element by element
   * with toString, keeping null elements as null. Null input, or a value that is not an array,
   * gives an empty array, because Array.getLength throws before strings is replaced.
   */
  public static String[] convertToStringArray(Object value)
  {
    String[] strings = new String[0];

    if (value == null) {
      return strings;
    }

    if ((value instanceof String[])) {
      return (String[])value;
    }
    try
    {
      strings = new String[Array.getLength(value)];

      for (int i = 0; i < Array.getLength(value); ++i) {
        Object element = Array.get(value, i);
        strings[i] = (element == null) ? null : element.toString();
      }
    }
    catch (IllegalArgumentException ex)
    {
    }

    return strings;
  }

  /**
   * A String is returned unformatted, a Long is read as milliseconds since the epoch and a
   * Timestamp is formatted directly. Null and any other type give "", and format is used only in
   * the Long and Timestamp cases.
   */
  public static String dateFormatFromObject(Object value, DateFormat format)
  {
    String str = "";
    if (value == null) {
      return str;
    }
    if ((value instanceof String)) {
      str = (String)value;
    }
    else if ((value instanceof Long)) {
      Long longValue = (Long)value;

      str = format.format(new java.util.Date(longValue.longValue()));
    }
    else if ((value instanceof Timestamp)) {
      str = format.format((java.util.Date)value);
    }
    return str;
  }

  /**
   * For each descriptor whose name is a key in params, converts that RequestParm's content to the
   * property type and calls the setter. A property marked file in "ibmwcp.type" receives String
   * content as bytes in the platform default charset. Content that is not a String is passed
   * through unchanged, and a property without a setter is skipped. Each value in params must be a
   * RequestParm or the cast throws.
   */
  public static void updateBean(Object bean, PropertyDescriptor[] descriptors, Hashtable params)
    throws Exception
  {
    for (int i = 0; i < descriptors.length; ++i)
    {
      PropertyDescriptor descriptor = descriptors[i];

      String propertyName = descriptor.getName();
      Class propertyType = descriptor.getPropertyType();
      String typeName = propertyType.getName();
      Method writeMethod = descriptor.getWriteMethod();

      RequestParm parm = (RequestParm)params.get(propertyName);
      if (parm != null) {
        Object content = parm.getContent();

        String type = (String)descriptor.getValue("ibmwcp.type");
        boolean isFile = (type != null) && (type.equalsIgnoreCase("file"));
        if (isFile) {
          if ((content instanceof String))
            content = ((String)content).getBytes();
        }
        else if (propertyType.isArray()) {
          if ((content instanceof String))
          {
            String token;
            // Reduce the array type name to its element class name
            if (typeName.startsWith("class "))
              typeName = typeName.substring(6);

            // Class.getName gives "[Ljava.lang.Integer;" for Integer[], and these steps reduce it
            // to "java.lang.Integer", the key getObjectFromString looks up.
            if (typeName.startsWith("["))
              typeName = typeName.substring(1);

            if ((typeName.startsWith("L")) && (typeName.endsWith(";"))) {
              typeName = typeName.substring(1, typeName.length() - 1);
            }

            // StringTokenizer drops empty tokens, so "1;;3" gives the two-element array [1, 3]; a
            // token that cannot be converted becomes a null element.
            StringTokenizer tokenizer = new StringTokenizer((String)content, ";");

            Class componentType = propertyType.getComponentType();
            content = Array.newInstance(componentType, tokenizer.countTokens());

            for (int j = 0; tokenizer.hasMoreTokens(); ++j) {
              token = tokenizer.nextToken();
              Array.set(content, j, getObjectFromString(typeName, token));
            }
          }
        }
        else
        {
          if ((content instanceof String)) {
            content = getObjectFromString(typeName, (String)content);
          }

        }

        if (writeMethod != null)
        {
          // A file property with null content leaves the setter uncalled, so the bean keeps its
          // current value.
          if ((isFile) && (content == null))
          {
            continue;
          }
          try {
            writeMethod.invoke(bean, new Object[] { content });
          }
          catch (IllegalArgumentException ex) {
            // Rethrows with the setter's parameter types and the content's class appended, e.g.
            // "<message> - (int); java.lang.String", so the mismatch can be traced. Other
            // exceptions from the setter propagate unchanged.
            Class[] parameterTypes = writeMethod.getParameterTypes();

            StringBuffer message = new StringBuffer(String.valueOf(ex.getMessage()));

            message.append(" - (");

            for (int k = 0; k < parameterTypes.length; ++k) {
              message.append(parameterTypes[k].getName());

              if (k < parameterTypes.length - 1) {
                message.append(", ");
              }
            }
            message.append("); ");
            message.append((content == null) ? "null" : content.getClass().getName());

            throw new IllegalArgumentException(message.toString());
          }
        }
      }
    }
  }

  /**
   * The cast selects the Map overload; without it the call would resolve to this method again and
   * recurse without end.
   */
  public static void updateBean2(Object bean, PropertyDescriptor[] descriptors, Hashtable params) throws Exception
  {
    updateBean2(bean, descriptors, (Map) params);
  }

  /**
   * Uses the same conversion and setter logic as updateBean, but a params value that is not a
   * RequestParm is taken directly as the content, so callers can pass values that are already
   * typed.
   */
  public static void updateBean2(Object bean, PropertyDescriptor[] descriptors, Map params)
    throws Exception
  {
    for (int i = 0; i < descriptors.length; ++i)
    {
      PropertyDescriptor descriptor = descriptors[i];

      String propertyName = descriptor.getName();
      Class propertyType = descriptor.getPropertyType();
      String typeName = propertyType.getName();
      Method writeMethod = descriptor.getWriteMethod();

      Object param = params.get(propertyName);
      if (param != null)
      {
        Object content = null;
        if ((param instanceof RequestParm)) {
          RequestParm parm = (RequestParm)param;
          content = parm.getContent();
        } else {
          content = param;
        }

        String type = (String)descriptor.getValue("ibmwcp.type");

        boolean isFile = (type != null) && (type.equalsIgnoreCase("file"));
        if (isFile) {
          if ((content instanceof String))
            content = ((String)content).getBytes();
        }
        else if (propertyType.isArray()) {
          if ((!propertyType.isPrimitive()) && ((content instanceof String)))
          {
            String token;
            // Reduce the array type name to its element class name
            if (typeName.startsWith("class "))
              typeName = typeName.substring(6);

            if (typeName.startsWith("["))
              typeName = typeName.substring(1);

            if ((typeName.startsWith("L")) && (typeName.endsWith(";"))) {
              typeName = typeName.substring(1, typeName.length() - 1);
            }

            StringTokenizer tokenizer = new StringTokenizer((String)content, ";");

            Class componentType = propertyType.getComponentType();
            content = Array.newInstance(componentType, tokenizer.countTokens());

            for (int j = 0; tokenizer.hasMoreTokens(); ++j) {
              token = tokenizer.nextToken();
              Array.set(content, j, getObjectFromString(typeName, token));
            }
          }
        }
        else
        {
          if ((content instanceof String)) {
            content = getObjectFromString(typeName, (String)content);
          }

        }

        if (writeMethod != null)
        {
          // File properties with null content are skipped here too, while any other null content
          // is passed to the setter.
          if ((!isFile) || (null != content))
          {
            try {
              writeMethod.invoke(bean, new Object[] { content });
            }
            catch (IllegalArgumentException ex) {
              Class[] parameterTypes = writeMethod.getParameterTypes();

              StringBuffer message = new StringBuffer(String.valueOf(ex.getMessage()));

              message.append(" - (");

              for (int k = 0; k < parameterTypes.length; ++k) {
                message.append(parameterTypes[k].getName());
                if (k < parameterTypes.length - 1) {
                  message.append(", ");
                }
              }
              message.append("); ");
              message.append((content == null) ? "null" : content.getClass().getName());

              throw new IllegalArgumentException(message.toString());
            }
          }
        }
      }
    }
  }

  /**
   * Copies each property that has both a getter and a setter, introspecting source's class, so
   * target must be an instance of that class for the setter call to succeed. Values are passed on
   * as the getter returns them. The first failure is printed and ends the copy, leaving the
   * properties already copied in place; a null source or target does nothing.
   */
  public static void copyBean(Object source, Object target) {
    if ((source == null) || (target == null)) {
      return;
    }
    BeanInfo beanInfo = null;
    try {
      beanInfo = Introspector.getBeanInfo(source.getClass());
      PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();

      Object[] noArgs = new Object[0];

      for (int i = 0; i < descriptors.length; ++i) {
        PropertyDescriptor descriptor = descriptors[i];
        Method readMethod = descriptor.getReadMethod();
        Method writeMethod = descriptor.getWriteMethod();
        // Read-only properties such as class are skipped.
        if ((readMethod == null) || (writeMethod == null))
        {
          continue;
        }
        Object value = readMethod.invoke(source, noArgs);
        writeMethod.invoke(target, new Object[] { value });
      }
    } catch (Exception ex) {
      System.out.println("SpectUtility.copyBean: " + ex);
    }
  }

  /**
   * Returns the descriptor whose name equals the bean descriptor's "resourceIdPropertyName"
   * attribute, and the first match wins. It returns null when either argument is null, when the
   * attribute is absent, or when no name matches.
   */
  public static PropertyDescriptor getPrimaryDescriptor(BeanInfo beanInfo, PropertyDescriptor[] descriptors) {
    PropertyDescriptor primary = null;
    if ((beanInfo == null) || (descriptors == null)) {
      return primary;
    }
    Object idPropertyName = (String)beanInfo.getBeanDescriptor().getValue("resourceIdPropertyName");

    for (int i = 0; i < descriptors.length; ++i) {
      PropertyDescriptor descriptor = descriptors[i];
      if (descriptor.getName().equals(idPropertyName)) {
        primary = descriptor;
        break;
      }
    }
    return primary;
  }

  public static PropertyDescriptor getPrimaryDescriptor(String className, ClassLoader loader)
  {
    PropertyDescriptor primary = null;
    try
    {
      Object beanClass = null;
      if (null != loader)
        beanClass = Class.forName(className, true, loader);
      else {
        beanClass = Class.forName(className);
      }

      Object beanInfo = Introspector.getBeanInfo((Class)beanClass);
      PropertyDescriptor[] descriptors = ((BeanInfo)beanInfo).getPropertyDescriptors();

      primary = getPrimaryDescriptor((BeanInfo)beanInfo, descriptors);
      // Without a declared id property the first introspected descriptor is used. An empty
      // descriptor array makes this throw, which is printed and leaves the result null.
      if (primary == null) primary = descriptors[0]; 
    }
    catch (Exception ex)
    {
      System.out.println("SpectUtility.getPrimaryDescriptor2: " + ex);
    }

    return primary;
  }

  /**
   * Returns a field length clamped to 1..255. It is "ibmwcp.length" when that is set and positive,
   * plus 2 when "ibmwcp.scale" is present; otherwise the length for "ibmwcp.dbtype"; otherwise 50.
   * E.g. 10 with a scale gives 12, 300 gives 255, and 0 without a dbtype gives 50.
   */
  public static int getDescriptorMaxLength(PropertyDescriptor descriptor)
  {
    int length = 50;

    Integer declaredLength = (Integer)descriptor.getValue("ibmwcp.length");
    if (declaredLength != null) {
      length = declaredLength.intValue();
    }
    if (length < 1) {
      Integer dbType = (Integer)descriptor.getValue("ibmwcp.dbtype");

      if (dbType != null) {
        length = getLengthFromType(dbType.intValue());
      }
    }
    else {
      Integer scale = (Integer)descriptor.getValue("ibmwcp.scale");

      if (scale != null) {
        length += 2;
      }
    }
    if (length < 1) {
      length = 50;
    }
    if (length > 255) {
      length = 255;
    }
    return length;
  }

  /**
   * Returns defaultValue for null or for any text Integer.parseInt rejects; e.g. ("12x", 5) gives
   * 5.
   */
  public static int convertStringToInt(String value, int defaultValue)
  {
    int result = defaultValue;
    try {
      result = Integer.parseInt(value);
    }
    catch (Exception ex)
    {
    }
    return result;
  }

  /**
   * Becomes true as soon as one non-null, non-hidden descriptor has a non-null value for
   * attributeName. It is false for a null array or when no descriptor has one.
   */
  public static boolean propertyDescriptorsHaveAttributeBy(PropertyDescriptor[] descriptors, String attributeName)
  {
    boolean found = false;

    if (descriptors != null) {
      for (int i = 0; i < descriptors.length; ++i) {
        PropertyDescriptor descriptor = descriptors[i];
        if (descriptor != null) {
          if (!descriptor.isHidden()) {
                Object attribute = descriptor.getValue(attributeName);
                if (attribute == null);         else return true;
          }
        }
      }
    }
    return found;
  }

  /**
   * Maps a numeric type code to a display length; any code not listed gives 50.
   */
  public static int getLengthFromType(int sqlType)
  {
    int length = 50;
    switch (sqlType)
    {
    case 6:
    case 8:
    case -5:
      length = 20; break;
    case 5:
      length = 6; break;
    case 4:
    case 7:
      length = 10; break;
    case 3:
    case 2:
      length = 5; break;
    case -1:
      length = 255; break;
    case 91:
      length = 10; break;
    case 92:
      length = 8; break;
    case 93:
      length = 26;
    }return length;
  }

  /**
   * Wraps the primary descriptor of className in a Vector, which is empty when
   * getPrimaryDescriptor returns null.
   */
  public static Vector getPropertyDescriptors(String className, ClassLoader loader) {
    Vector descriptors = new Vector(1);
    PropertyDescriptor primary = getPrimaryDescriptor(className, loader);

    if (primary != null) {
      descriptors.addElement(primary);
    }
    return descriptors;
  }

  /**
   * Tells whether className, as an XML document names it, is a Resource class. The class is loaded
   * without being initialized, so no code of a class that is not a resource runs.
   */
  public static boolean isResourceClass(String className, ClassLoader loader) throws ClassNotFoundException
  {
    // A null loader falls back to the loader of this class, and a missing class raises
    // ClassNotFoundException to the caller.
    return Resource.class.isAssignableFrom(Class.forName(className, false, (loader != null) ? loader : SpectUtility.class.getClassLoader()));
  }

  /**
   * Returns the element type name of the bean's array property, or null when the bean has no
   * array property of that name. A nested value read from XML may only be of this type.
   */
  public static String getArrayElementTypeName(Object bean, String propertyName) throws IntrospectionException
  {
    PropertyDescriptor[] descriptors = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
    for (int i = 0; i < descriptors.length; ++i) {
      Class type = descriptors[i].getPropertyType();
      // getPropertyType is null for an indexed-only property, so such a property is never matched.
      // The result is "int" for int[] and "java.lang.String" for String[].
      if (descriptors[i].getName().equals(propertyName) && (type != null) && type.isArray())
        return type.getComponentType().getName();
    }
    return null;
  }

  /**
   * Builds "{{Name=value},{Other=value}}" from the display names and getter results, in Vector
   * order. Descriptors without a getter are left out, and a null value prints as "null".
   * Exceptions from a getter propagate to the caller.
   */
  public static String resourceToString(Vector descriptors, Resource resource)
    throws IllegalAccessException, InvocationTargetException
  {
    Object[] noArgs = new Object[0];
    StringBuffer buffer = new StringBuffer("{");
    for (int i = 0; i < descriptors.size(); ++i) {
      PropertyDescriptor descriptor = (PropertyDescriptor)descriptors.elementAt(i);
      Method readMethod = descriptor.getReadMethod();
      if (readMethod != null) {
        if (i > 0)
        {
          buffer.append(",");
        }
        buffer.append("{" + descriptor.getDisplayName() + "=" + String.valueOf(readMethod.invoke(resource, noArgs)) + "}");
      }
    }

    buffer.append("}");
    return buffer.toString();
  }
}
