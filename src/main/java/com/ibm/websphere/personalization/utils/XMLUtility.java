/*
 * Converts JavaBeans resources to XML and back, and parses related XML. The writers introspect an
 * object's class and emit a root element named after that class. Inside it go one properties
 * element per object, one property element per bean property, and, for metadata objects,
 * dynamic_property elements. The readers parse with a Xerces DOMParser whose external entities are
 * turned off, create the named class through an optional class loader, collect property text into
 * a table and pass it to SpectUtility.updateBean2. The metadata read and write methods wrap these
 * calls around WPCPMetadata lookups and carry the PUBLISHABLE key between a resource and its
 * metadata.
 */
package com.ibm.websphere.personalization.utils;

import com.ibm.wcm.resources.WPCPMetadata;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.IMVResource;
import com.ibm.websphere.personalization.resources.Resource;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.dom.TextImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Helper class for XML Utilities
 */
public class XMLUtility {
	private final static String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, " + "(C) Copyright Acme 2001, 2004 - All Rights reserved. US Government Users Restricted Rights "
			+ "- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme.";

	/**
	 * Failures in this class go to this logger, and the method then returns null, an empty result
	 * or partial output instead of throwing.
	 */
	private static final Logger log = LogFactory.getLog(XMLUtility.class);

	/**
	 * Printed as the first line by every writer except the legacy publish format.
	 */
	public static final String xmlVersion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Returns the whole document as a string, or null when p is null or introspection throws. The
	 * root tag is the fully qualified class name, so an object of class a.b.Foo gives <a.b.Foo>.
	 * createPropertiesSection logs its own errors, so a failure there still returns the partial
	 * text.
	 */
	public static String createXMLFromObject(Object p) {
		if (p == null)
			return (null);

		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);

		out.println(xmlVersion);

		try {
			String beanName = p.getClass().getName();
			out.println("<" + beanName + ">");

			// The BeanDescriptor normally carries a display name, because it defaults to the
			// class's simple name, so displayName is usually written.
			BeanInfo bi = Introspector.getBeanInfo(p.getClass());
			BeanDescriptor bd = bi.getBeanDescriptor();
			String beanDescription = bd.getShortDescription();
			if (beanDescription != null)
				out.println(" <description>" + escapeStringForXML(beanDescription) + "</description>");
			String beanDisplayName = bd.getDisplayName();
			if (beanDisplayName != null)
				out.println(" <displayName>" + escapeStringForXML(beanDisplayName) + "</displayName>");
			createPropertiesSection(p, out);
			out.println("</" + beanName + ">");
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "create XML from object", "issue creating XML", ex);
			return (null);
		}
		return (sw.getBuffer().toString());
	}

	/**
	 * Streaming form of the method above. It writes to osw and flushes but does not close it, so
	 * the caller still owns the writer and its stream.
	 */
	public static void createXMLFromObject(Object p, OutputStreamWriter osw) {
		if (p == null)
			return;
		PrintWriter out = new PrintWriter(osw);
		out.println(xmlVersion);
		try {
			String beanName = p.getClass().getName();
			out.println("<" + beanName + ">");

			BeanInfo bi = Introspector.getBeanInfo(p.getClass());
			BeanDescriptor bd = bi.getBeanDescriptor();
			String beanDescription = bd.getShortDescription();
			if (beanDescription != null)
				out.println(" <description>" + escapeStringForXML(beanDescription) + "</description>");
			String beanDisplayName = bd.getDisplayName();
			if (beanDisplayName != null)
				out.println(" <displayName>" + escapeStringForXML(beanDisplayName) + "</displayName>");
			createPropertiesSection(p, out);
			out.println("</" + beanName + ">");
			// The OutputStreamWriter buffers encoded bytes, so without this flush the caller's
			// stream may receive nothing.
			out.flush();
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createXMLFromObject", "issue creating xml", ex);
		}
	}

	/**
	 * Writes several resources under one root. The root name, description and display name come
	 * only from the first element, so the vector is expected to hold objects of one class. Three
	 * resources give one root with three properties children. A null or empty vector returns null.
	 */
	public static String createXMLFromObjects(Vector spts) {
		if (spts == null || spts.size() == 0)
			return (null);

		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);

		out.println(xmlVersion);

		Object p = spts.elementAt(0);

		try {
			String beanName = p.getClass().getName();
			out.println("<" + beanName + ">");

			BeanInfo bi = Introspector.getBeanInfo(p.getClass());
			BeanDescriptor bd = bi.getBeanDescriptor();
			String beanDescription = bd.getShortDescription();
			if (beanDescription != null)
				out.println(" <description>" + escapeStringForXML(beanDescription) + "</description>");
			String beanDisplayName = bd.getDisplayName();
			if (beanDisplayName != null)
				out.println(" <displayName>" + escapeStringForXML(beanDisplayName) + "</displayName>");

			int count = spts.size();
			for (int i = 0; i < count; i++) {
				createPropertiesSection(spts.elementAt(i), out);
			}
			out.println("</" + beanName + ">");
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createXMLFromObject", "issue creating XML", ex);
			return (null);
		}
		return (sw.getBuffer().toString());
	}

	/**
	 * Streaming form of the vector writer. It flushes osw but leaves it open.
	 */
	public static void createXMLFromObjects(Vector spts, OutputStreamWriter osw) {
		if (spts == null || spts.size() == 0)
			return;

		PrintWriter out = new PrintWriter(osw);

		out.println(xmlVersion);
		Object p = spts.elementAt(0);

		try {
			String beanName = p.getClass().getName();
			out.println("<" + beanName + ">");

			BeanInfo bi = Introspector.getBeanInfo(p.getClass());
			BeanDescriptor bd = bi.getBeanDescriptor();
			String beanDescription = bd.getShortDescription();
			if (beanDescription != null)
				out.println(" <description>" + escapeStringForXML(beanDescription) + "</description>");
			String beanDisplayName = bd.getDisplayName();
			if (beanDisplayName != null)
				out.println(" <displayName>" + escapeStringForXML(beanDisplayName) + "</displayName>");

			int count = spts.size();
			for (int i = 0; i < count; i++) {
				createPropertiesSection(spts.elementAt(i), out);
			}
			out.println("</" + beanName + ">");
			out.flush();
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createXMLFromObjects", "issue creating xml", ex);
		}
	}

	/**
	 * Writes one properties element for p. p must be a Resource: the cast below comes before any
	 * output, so any other object prints nothing and only logs a ClassCastException. Each readable
	 * property becomes a property element whose body is its escaped toString text.
	 */
	public static void createPropertiesSection(Object p, PrintWriter out) {
		try {
			Resource resource = null;
			// Introspector.getBeanInfo(Class) also reports the class property from getClass(), so
			// that property is written as well.
			BeanInfo bi = Introspector.getBeanInfo(p.getClass());
			PropertyDescriptor pds[] = bi.getPropertyDescriptors();
			// An empty argument array, used to call no-argument getters through reflection.
			Object nav[] = new Object[0];
			resource = (Resource) p;
			out.println("  <properties resourceId=\"" + escapeStringForXML(resource.getId()) + "\"" + " wpcpVersion=\"" + escapeStringForXML("6.0") + "\">");

			boolean simpleType;
			for (int i = 0; i < pds.length; i++) {
				simpleType = true;
				PropertyDescriptor pd = pds[i];
				String propertyName = pd.getName();
				Class type = pd.getPropertyType();
				String typeName = type.getName();
				// For arrays the type attribute holds the element type, so a String[] property is
				// written with type java.lang.String and array="true".
				if (type.isArray())// this is an array
				{
					typeName = type.getComponentType().getName();
					simpleType = SpectUtility.isSimpleType(typeName);
				}
				Method getter = pd.getReadMethod();

				// A descriptor whose ibmwcp.transient attribute is Boolean TRUE is left out
				// entirely. The cast assumes the attribute value is a Boolean.
				Boolean transientFlag = (Boolean) pd.getValue("ibmwcp.transient");
				if (transientFlag != null && transientFlag.booleanValue())
					continue;

				Object r = null;
				// A property without a getter, and a getter that returns null, are both written as
				// empty text, so a reader cannot tell them apart.
				if (getter != null) {
					r = getter.invoke(p, nav);
				}

				// need to do something here if r is null
				// we may have to show some special value
				if (r == null) {
					r = "";
				}

				out.print("    <property name=\"" + escapeStringForXML(propertyName) + "\" type=\"" + typeName + "\"");

				if (type.isArray()) {
					out.println(" array=\"true\" simpleType=\"" + simpleType + "\">");

					if (typeName.length() > 2) {
						// Array.getLength and Array.get also accept primitive arrays and box their
						// elements. For {"a","b"} this writes arrayValue index 0 with a and index
						// 1 with b. A null element becomes empty text.
						int arrayCount = Array.getLength(r);
						for (int j = 0; j < arrayCount; j++) {
							Object o = Array.get(r, j);
							// Elements that are not of a simple type get a one-level listing of
							// their own bean properties instead of text.
							if (!simpleType) {
								out.println("      <arrayValue index=\"" + j + "\">");
								createNestedPropertiesSection(o, out);
								out.println("      </arrayValue>");
							} else
								out.println("      <arrayValue index=\"" + j + "\">" + escapeStringForXML(o == null ? "" : o.toString()) + "</arrayValue>");
						}
					}
					out.println("    </property>");
				} else {

					out.print(">");
					if (!simpleType) {

						createNestedPropertiesSection(r, out);
					} else
						out.print(escapeStringForXML(r.toString()));
					out.println("</property>");
				}

			}

			// For metadata, the key/value entries are added after the bean properties, inside the
			// same properties element.
			if (p instanceof WPCPMetadata) {
				addDynamicProperties((Resource) p, out);
			}

			out.println("  </properties>");
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createPropertiesSection", "issue constructing properties section", ex);
		}
	}

	/**
	 * Lists a nested object's bean properties one level deep, each as escaped toString text.
	 * Unlike the top-level writer, it has no properties wrapper, no transient check and no
	 * recursion. A null p prints nothing.
	 */
	private static void createNestedPropertiesSection(Object p, PrintWriter out) {
		try {
			if (p != null) {
				BeanInfo bi = Introspector.getBeanInfo(p.getClass());
				PropertyDescriptor pds[] = bi.getPropertyDescriptors();
				Object nav[] = new Object[0];

				for (int i = 0; i < pds.length; i++) {
					PropertyDescriptor pd = pds[i];
					String propertyName = pd.getName();
					String typeName = pd.getPropertyType().getName();

					Method getter = pd.getReadMethod();
					Object r = null;
					if (getter != null) {
						r = getter.invoke(p, nav);
					}

					// need to do something here if r is null
					// we may have to show some special value
					if (r == null) {
						r = "";
					}

					out.println("       <property name=\"" + escapeStringForXML(propertyName) + "\" type=\"" + typeName + "\">" + escapeStringForXML(r.toString()) + "</property>");
				}
			}
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createNestedPropertiesSection", "issue creating nested properties", ex);
		}
	}

	// keeps the parser from resolving external entities and external DTDs
	private static void disableExternalEntities(DOMParser parser) {
		// Called before every parse in this class. If the parser rejects a feature, the exception
		// is swallowed and the remaining features are not set.
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// the parser does not support these features; its defaults stay in effect
		}
	}

	// --------------------------------------- CREATION ---------------------------------
	/**
	 * Method createResourcesFromXML
	 * 
	 */
	public static Object createResourcesFromXML(final InputStreamReader xmlReader, final ClassLoader cl) {
		// Returns an Object[] with one entry for each properties element anywhere in the document.
		// Every entry is built as the class named by the root element. An entry that fails to
		// build is null in the array. A parse error gives an empty array.
		trace("createResourcesFromXML()", "begin");

		Object[] resources = new Object[0];
		String beanName = null;
		String errMsg = "";
		try {
			DOMParser parser = new DOMParser();
			disableExternalEntities(parser);
			InputSource inputSrc = new InputSource(xmlReader);
			parser.parse(inputSrc);
			Document doc = parser.getDocument();
			Node domNode = doc.getDocumentElement();
			beanName = domNode.getNodeName();
			// getElementsByTagName walks the whole document in document order, so array positions
			// follow the order of the properties elements.
			NodeList nl = doc.getElementsByTagName("properties");
			trace("createResourcesFromXML()", "beanName = " + beanName);
			resources = new Object[nl.getLength()];

			for (int i = 0; i < nl.getLength(); i++) {
				Object resource = createResourceFromNode(nl.item(i), beanName, null, false, cl);
				resources[i] = resource;
			}
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createResourcesFromXML", errMsg, ex);
			resources = new Object[0];
		}
		return resources;
	}

	public static Object createResourceFromXML(final InputStreamReader xmlReader, final String beanName, final ClassLoader cl) {
		// The cast picks the Reader overload. Without it this call would resolve to this same
		// method and recurse without end.
		return createResourceFromXML((Reader) xmlReader, beanName, cl);
	}

	public static Object createResourceFromXML(final InputStreamReader xmlReader, final ClassLoader cl) {
		// A null bean name means the class is taken from the root element's name.
		return createResourceFromXML(xmlReader, null, cl);
	}

	public static Object createResourceFromXML(final Reader xmlReader, final ClassLoader cl) {
		return createResourceFromXML(xmlReader, null, cl);
	}

	/**
	 * Builds one resource from the first properties element only. A non-null beanName overrides
	 * the root element's name. A document without a properties element makes
	 * createResourceFromNode fail, so null is returned.
	 */
	public static Object createResourceFromXML(final Reader xmlReader, final String beanName, final ClassLoader cl) {
		trace("createResourceFromXML()", "begin");

		Object resource = null;
		String localBeanName = beanName;
		String errMsg = "";
		try {
			DOMParser parser = new DOMParser();
			disableExternalEntities(parser);
			InputSource inputSrc = new InputSource(xmlReader);
			parser.parse(inputSrc);
			Document doc = parser.getDocument();
			Node domNode = doc.getDocumentElement();
			if (localBeanName == null)
				localBeanName = domNode.getNodeName();
			NodeList nl = doc.getElementsByTagName("properties");
			trace("createResourceFromXML()", "beanName = " + localBeanName);

			resource = createResourceFromNode(nl.item(0), localBeanName, null, false, cl);
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createResourceFromXML", errMsg, ex);
		}
		return resource;
	}

	/**
	 * Fills metadata from a metadata document. When wpcp is null, a new WPCPMetadata is built from
	 * the resourceId attribute, and a missing or empty attribute makes the method return null.
	 * Without a wpcpVersion attribute, the metadata is returned with none of the document's
	 * properties applied. For example, <properties resourceId="g1"> with a null wpcp returns a
	 * bare WPCPMetadata built from g1.
	 */
	public static Object createMetadataFromXML(final InputStreamReader xmlReader, WPCPMetadata wpcp, ClassLoader cl) {
		trace("createResourceFromXML()", "begin");

		Object resource = null;
		String localBeanName = "com.ibm.wcm.resources.WPCPMetadata";

		String guid = null;
		String errMsg = "";
		String wpcpVersion = null;

		try {
			DOMParser parser = new DOMParser();
			disableExternalEntities(parser);
			InputSource inputSrc = new InputSource(xmlReader);
			parser.parse(inputSrc);
			Document doc = parser.getDocument();
			Node domNode = doc.getDocumentElement();
			if (localBeanName == null)
				localBeanName = domNode.getNodeName();
			NodeList nl = doc.getElementsByTagName("properties");
			trace("createResourceFromXML()", "beanName = " + localBeanName);

			Node n = nl.item(0);
			NamedNodeMap attrs = n.getAttributes();

			if (wpcp == null) {
				Node gNode = attrs.getNamedItem("resourceId");
				guid = gNode.getNodeValue();
				trace("createResourceFromXML", "GUID from XML = " + guid);
				if (guid != null && guid.length() > 0) {
					wpcp = new WPCPMetadata(guid);
				} else {
					throw new Exception("GUID not found for metadata object");
				}
			}
			Node wpcpVersionNode = attrs.getNamedItem("wpcpVersion");

			if (wpcpVersionNode != null) {
				wpcpVersion = wpcpVersionNode.getNodeValue();
			}
			trace("createResourceFromXML", "XML Version = " + wpcpVersion);

			// createResourceFromNode fills wpcp in place and returns it, or returns null if that
			// fails.
			if (wpcpVersion != null)
				resource = createResourceFromNode(n, localBeanName, wpcp, false, cl);
			else
				resource = wpcp;

		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createMetadataFromXML", errMsg, ex);
		}
		return resource;
	}

	/**
	 * Builds or fills one object from a properties-like node. The object is wpcp when it is given,
	 * a new instance made from the resourceId text at top level, or a no-argument instance when
	 * nested. Direct property children go into a name-to-text table, which is then applied through
	 * SpectUtility.updateBean2. Any exception returns null.
	 */
	private static Object createResourceFromNode(Node n, String beanName, WPCPMetadata wpcp, boolean isNested, ClassLoader cl) {
		Object resource = null;

		String guid = null;
		String errMsg = "";

		Node gNode = null;
		try {
			// the XML names the class, so a bean is read only into a resource class
			if (!isNested && !SpectUtility.isResourceClass(beanName, cl))
				throw new ClassCastException(beanName + " is not a resource class");
			// When metadata is supplied, it is filled in place and the node's resourceId attribute
			// is not read.
			if (wpcp == null) {
				if (!isNested) {
					gNode = n.getAttributes().getNamedItem("resourceId");
					// A missing resourceId attribute throws here, and the catch below turns that
					// into a null result.
					guid = gNode.getNodeValue();

					// The resourceId text is passed to SpectUtility.newObject as a
					// java.lang.String argument for the named class.
					resource = SpectUtility.newObject(beanName, "java.lang.String", guid, cl);
					if (resource == null) // if the resource is null, we will have to quit everything
					{
						System.out.println("createResourceFromNode: could not create resource " + beanName + " with " + guid);
						return null;
					}

				} else {
					try {
						// Nested objects need a public no-argument constructor. When cl is given,
						// the class is resolved through it so classes visible only to that loader
						// can be found.
						if (cl != null) {
							Class clz = Class.forName(beanName, true, cl);
							resource = clz.newInstance();
						} else {
							Class clz = Class.forName(beanName);
							resource = clz.newInstance();
						}
					} catch (ClassNotFoundException cnfe) {
						log.error(XMLUtility.class.getName(), "createResourceFromNode", "could not create resource " + beanName, cnfe);
						return null;

					}
				}
			} else {
				resource = wpcp;
			}

			Hashtable properties = new Hashtable();
			Hashtable dynamic_properties = new Hashtable();
			NodeList nl = n.getChildNodes();
			for (int j = 0; j < nl.getLength(); j++) {
				Node node = nl.item(j);

				// Only element children are examined, so whitespace text between property elements
				// is ignored.
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("property")) {
					String value = "";
					NamedNodeMap attrs = node.getAttributes();
					Node pNode = attrs.getNamedItem("name");
					// A property without a name attribute throws, and the whole object comes back
					// null.
					String propName2 = pNode.getNodeValue().trim();

					boolean simpleType = true;

					// Any array attribute, whatever its value, marks the property as an array. The
					// simpleType flag is read only at top level, so nested arrays are always
					// treated as simple.
					if (attrs.getNamedItem("array") != null) {
						if (!isNested) {
							pNode = attrs.getNamedItem("simpleType");

							if (pNode != null) {
								// Only the exact text true, after trimming, counts as simple;
								// simpleType="TRUE" is read as not simple.
								simpleType = Boolean.TRUE.toString().equals(pNode.getNodeValue().trim());
							}
						}

						StringBuffer sb = new StringBuffer();
						NodeList children = node.getChildNodes();
						for (int i = 0; i < children.getLength(); i++) {
							Node child = children.item(i);
							if (child.getNodeType() == Node.ELEMENT_NODE) {
								if (!simpleType) {
									// a nested value may only be of the element type that the bean declares
									String typeName = attrs.getNamedItem("type").getNodeValue().trim();
									// The type attribute carries the element type written by
									// createPropertiesSection. An element whose type differs from
									// the bean's declared element type is dropped.
									Object nestedResource = typeName.equals(SpectUtility.getArrayElementTypeName(resource, propName2)) ? createResourceFromNode(child, typeName, wpcp, true, cl) : null;
									if (resource instanceof IMVResource && nestedResource != null)
									{
										((IMVResource) resource).addMultiValuePropertyValue(propName2, nestedResource);
									}
								} else {
									// should we worry about r being null?
									String r = "";
									// An empty arrayValue still adds its separator, so values a,
									// empty and b join as "a;;b;". Each value is trimmed.
									if (child.getChildNodes().item(0) != null)
										r = child.getChildNodes().item(0).getNodeValue().trim();
									sb.append(r).append(';');
								}
							}

						}
						value = sb.toString();
					} else {
						// A plain value is the first child's text, untrimmed. An empty element
						// keeps the empty string.
						if (node.getChildNodes().item(0) != null)
							value = node.getChildNodes().item(0).getNodeValue();
					}

					// Arrays of non-simple values never reach the table; they were added through
					// IMVResource above.
					if (simpleType)
						properties.put(propName2, value);
				}

				else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("dynamic_property") && resource instanceof WPCPMetadata) {
					String value = "";
					String propName2 = node.getAttributes().getNamedItem("name").getNodeValue().trim();
					trace("createResourceFromNode()", "propName = " + propName2);
					if (node.getChildNodes().item(0) != null)
						value = node.getChildNodes().item(0).getNodeValue();
					// Empty dynamic values are skipped, so they never overwrite an existing entry.
					if (value != null && !value.equals("")) {
						trace("createResourceFromNode()", "propValue = " + value);
						dynamic_properties.put(propName2, value);
					}
				}
			}

			BeanInfo bi = null;

			Class clazz = null;
			// The descriptors come from the class named in beanName, loaded through the same
			// loader rules as the instance.
			if (cl != null) {
				clazz = Class.forName(beanName, true, cl);
			} else {
				clazz = Class.forName(beanName);
			}

			bi = Introspector.getBeanInfo(clazz);

			PropertyDescriptor[] pds = bi.getPropertyDescriptors();

			SpectUtility.updateBean2(resource, pds, properties);

			// Dynamic entries are stored as strings after the bean properties have been applied,
			// in Hashtable key order, which is unspecified.
			if (resource instanceof WPCPMetadata) {
				trace("createResourceFromNode()", "adding dynamic properties");
				Enumeration keys = dynamic_properties.keys();

				while (keys.hasMoreElements()) {
					Object keyValue = keys.nextElement();
					String propName2 = keyValue.toString();
					keyValue = dynamic_properties.get(propName2);

					String value = keyValue.toString();
					((WPCPMetadata) resource).put(propName2, value);
				}
			}
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createResourceFromNode", errMsg, ex);
			return null;
		}
		return resource;
	}

	/**
	 * Describes a class's properties, not their values: name, type, escaped description, size,
	 * getter name, array flag, ibmwcp.type and enumerations. Only a null name returns null. Any
	 * other error is logged and the partial text is returned.
	 */
	public static String createXMLFromBeanInfo(String beanName, ClassLoader cl) {
		if (beanName == null)
			return (null);

		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);

		out.println(xmlVersion);

		try {
			out.println("<bean-info beanName=\"" + beanName + "\">");

			Class clazz = null;
			if (cl != null) {
				clazz = Class.forName(beanName, true, cl);
			} else {
				clazz = Class.forName(beanName);
			}

			BeanInfo bi = Introspector.getBeanInfo(clazz);
			
			BeanDescriptor bd = bi.getBeanDescriptor();
			String beanDescription = bd.getShortDescription();
			if (beanDescription != null)
				out.println(" <description>" + escapeStringForXML(beanDescription) + "</description>");
			String beanDisplayName = bd.getDisplayName();
			if (beanDisplayName != null)
				out.println(" <displayName>" + escapeStringForXML(beanDisplayName) + "</displayName>");

			PropertyDescriptor pds[] = bi.getPropertyDescriptors();
			// The primary descriptor's name becomes the resourceIdProperty attribute. If it is
			// null, output stops here and the partial text is returned.
			PropertyDescriptor primaryKey = SpectUtility.getPrimaryDescriptor(bi, pds);

			out.println("  <properties resourceIdProperty=\"" + primaryKey.getName() + "\">");

			// Properties are listed in the order given by their ibmwcp.columnOrder attribute.
			pds = SpectUtility.sortPropertyDescriptorsBy(pds, "ibmwcp.columnOrder");

			for (int i = 0; i < pds.length; i++) {
				PropertyDescriptor pd = pds[i];

				String propertyName = pd.getName();

				String description = pd.getShortDescription();

				Class type = pd.getPropertyType();

				String typeName = type.getName();

				Method getter = pd.getReadMethod();

				out.print("    <property name=\"" + propertyName + "\" type=\"" + typeName + "\" description=\"" + escapeStringForXML(description) + "\"");
				out.print(" size=\"" + SpectUtility.getDescriptorMaxLength(pd) + "\"");
				if (getter != null) {
					out.print(" readMethod=\"" + getter.getName() + "\"");
				}

				if (type.isArray()) {
					out.print(" array=\"true\"");
				}

				String wcmType = (String) pd.getValue("ibmwcp.type");

				if (wcmType != null)
					out.print(" wcmType=\"" + wcmType + "\"");

				// The enumerationValues attribute is read as a flat array of triples: id, value,
				// description. {"a","1","First","b","2","Second"} gives two enumValue elements. A
				// length that is not a multiple of three throws partway and cuts the output short.
				Object[] enumerationValues = (Object[]) pd.getValue("enumerationValues");

				if (enumerationValues != null) {
					out.println(" enumerationValues=\"true\">");
					for (int aa = 0; aa < enumerationValues.length; aa += 3) {
						String enumId = (String) enumerationValues[aa];
						String enumValue = (String) enumerationValues[aa + 1];
						String enumDescription = (String) enumerationValues[aa + 2];

						out.println("      <enumValue name=\"" + escapeStringForXML(enumId) + "\" description=\"" + escapeStringForXML(enumDescription) + "\" value="
								+ "\"" + escapeStringForXML(enumValue) + "\" />");
					}
					// Indents the closing tag to match the property line after the enumValue
					// children.
					out.print("    ");
				} else {
					out.print(">");
				}

				out.println("</property>");
			}

			out.println("  </properties>");
			out.println("</bean-info>");
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "createXMLFromBeanInfo", "", ex);
		}

		return (sw.getBuffer().toString());
	}

	// --------------------------------------- CREATION ---------------------------------
	/**
	 * 
	 * this is for creating metadata from xml if there isnt existing metadata
	 * 
	 */
	public static WPCPMetadata readMetadata(final InputStreamReader xmlReader, String beanName, ClassLoader cl) {
		trace("readMetadata()", "begin");

		WPCPMetadata wpcp = null;

		trace("readMetadata()", "creating metadata for: " + beanName);
		wpcp = WPCPMetadata.getWPCPMetadataFromBeanName(beanName);
		wpcp = (WPCPMetadata) createMetadataFromXML(xmlReader, wpcp, cl);

		return wpcp;
	}

	/**
	 * This is the creation method that should be used if metadata exists.
	 * 
	 */

	public static WPCPMetadata readMetadata(final InputStreamReader xmlReader, Resource r, ClassLoader cl) {
		trace("readMetadata()", "begin");
		WPCPMetadata wpcp = null;
		wpcp = WPCPMetadata.getWPCPMetadataFromResource(r);
		wpcp = (WPCPMetadata) createMetadataFromXML(xmlReader, wpcp, cl);

		Object x = (wpcp != null) ? wpcp.get("PUBLISHABLE") : null;
		if (x != null)
			r.put("PUBLISHABLE", x);
		return wpcp;
	}

	/**
	 * Same as the form above, but the caller supplies the metadata object directly.
	 */
	public static WPCPMetadata readMetadata(final InputStreamReader xmlReader, WPCPMetadata wpcp, Resource r, ClassLoader cl) {
		trace("readMetadata()", "begin");

		wpcp = (WPCPMetadata) createMetadataFromXML(xmlReader, wpcp, cl);

		Object x = (wpcp != null) ? wpcp.get("PUBLISHABLE") : null;
		if (x != null)
			r.put("PUBLISHABLE", x);
		return wpcp;
	}

	/**
	 * Reads into the supplied metadata without touching any resource.
	 */
	public static WPCPMetadata readMetadata(final InputStreamReader xmlReader, WPCPMetadata wpcp, ClassLoader cl) {
		trace("readMetadata()", "begin");
		wpcp = (WPCPMetadata) createMetadataFromXML(xmlReader, wpcp, cl);
		return wpcp;
	}

	/**
	 * Encodes as UTF-8 to match the XML declaration. The writer is flushed but not closed, so the
	 * caller still owns os.
	 */
	public static void writeMetadata(Resource spt, OutputStream os) throws IOException {
		OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
		writeMetadata(spt, osw);
	}

	/**
	 * Changes the resource's metadata before writing it. wcp.parentResourceId defaults to the
	 * resource id, and PUBLISHABLE is copied from the resource when the metadata lacks it. Both
	 * changes stay on the metadata object after the call.
	 */
	public static void writeMetadata(Resource spt, OutputStreamWriter osw) throws IOException {
		Object x;
		PrintWriter out = new PrintWriter(osw);
		WPCPMetadata wpcp = WPCPMetadata.getWPCPMetadataFromResource(spt);
		String beanName = wpcp.getClass().getName();

		out.println(xmlVersion);
		out.println("<" + beanName + ">");

		if ((x = wpcp.get("wcp.parentResourceId")) == null) {
			wpcp.put("wcp.parentResourceId", spt.getId());
		}

		x = wpcp.get("PUBLISHABLE");
		trace("writeMetadata()", "publishable = " + x);

		if (x == null) {
			x = spt.get("PUBLISHABLE");
			trace("writeMetadata()", "value = " + x);
			if (x != null) {
				wpcp.put("PUBLISHABLE", x);
			}
		}

		createPropertiesSection(wpcp, out);
		out.println("</" + beanName + ">");
		out.flush();
	}

	/**
	 * 
	 * Generate Legacy XML for Metadata
	 * 
	 */

	public static void writeLegacyPublishMetadata(Resource r, OutputStream os) throws IOException {
		// Uses the platform default charset. The legacy format has no XML declaration.
		OutputStreamWriter osw = new OutputStreamWriter(os);
		writeLegacyPublishMetadata(r, osw);
	}

	/**
	 * Writes only LASTMODIFIED, PROJECTID and WORKSPACE. Values go in through string
	 * concatenation, so a null becomes the text null.
	 */
	public static void writeLegacyPublishMetadata(Resource spt, OutputStreamWriter osw) throws IOException {
		PrintWriter out = new PrintWriter(osw);
		WPCPMetadata wpcp = WPCPMetadata.getWPCPMetadataFromResource(spt);

		out.println("<resource id=\"" + spt.getId() + "\">");
		out.println("  <metadata name=\"LASTMODIFIED\" type=\"java.lang.Long\">" + wpcp.getLastModifiedAslong() + "</metadata>");
		out.println("  <metadata name=\"PROJECTID\" type=\"java.lang.String\">" + wpcp.getProjectID() + "</metadata>");
		out.println("  <metadata name=\"WORKSPACE\" type=\"java.lang.String\">" + wpcp.getWorkspace() + "</metadata>");
		out.println("</resource>");

		out.flush();
	}

	/**
	 * Writes the given metadata as UTF-8 without looking it up or changing it. The stream is
	 * flushed, not closed.
	 */
	public static void writeDebugMetadata(WPCPMetadata wpcp, OutputStream os) {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(os, Charset.forName("UTF-8")));

		String beanName = wpcp.getClass().getName();
		out.println(xmlVersion);
		out.println("<" + beanName + ">");
		createPropertiesSection(wpcp, out);
		out.println("</" + beanName + ">");
		out.flush();
	}

	/**
	 * Writes every key of r, with the toString forms of the key and its value, as a
	 * dynamic_property element. An exception stops the loop; lines already printed remain.
	 */
	public static void addDynamicProperties(final Resource r, PrintWriter out) {
		try {
			Enumeration e = r.keys();

			while (e.hasMoreElements()) {
				Object x = e.nextElement();
				String propName = x.toString();
				x = r.get(propName);
				String value = x.toString();

				out.print("    <dynamic_property name=\"" + escapeStringForXML(propName) + "\">");
				out.print(escapeStringForXML(value));
				out.println("</dynamic_property>");
			}
		} catch (Exception eee) {
			log.error(XMLUtility.class.getName(), "addDynamicProperties", "", eee);
		}

	}

	/**
	 * Method convertXMLError
	 */
	public static Hashtable convertXMLError(String errXML) {
		Hashtable h = new Hashtable(5);

		String errMsg = null;
		String action = null;
		if (log.isDebugEnabled()) {
			log.debug("convertXMLError", errXML);
		}
		try {
			DOMParser parser = new DOMParser();
			disableExternalEntities(parser);
			byte[] b = errXML.getBytes("UTF-8");
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			InputSource inputSrc = new InputSource(bis);
			parser.parse(inputSrc);
			Document doc = parser.getDocument();
			Node domNode = doc.getDocumentElement();

			NodeList nl1 = domNode.getChildNodes();
			// Prefill to avoid rehash()
			HashMap map = new HashMap(nl1.getLength());
			int paramXMLID = 0;
			for (int i = 0; i < nl1.getLength(); i++) {
				Node n = nl1.item(i);
				String nodeName = n.getNodeName();
				// The map holds each child's first child, usually its text node. When names
				// repeat, the later node wins, and text children of the root store null under
				// #text.
				n = n.getChildNodes().item(0);
				map.put(nodeName, n);
			}

			// now parse the nodes
			Node nlError = (Node) map.get("message");
			if (nlError != null) {
				errMsg = nlError.getNodeValue().trim();
			}
			if (errMsg == null) {
				errMsg = "publishUnknownError";
			}
			h.put("message", errMsg);

			nlError = (Node) map.get("action");
			if (nlError != null) {
				action = nlError.getNodeValue().trim();
			}
			if (action == null) {
				action = "";
			}
			h.put("action", action);
			// Parameters are read consecutively from 0 until the first missing number, so
			// parameter0, parameter1 and parameter3 yield only the first two.
			nlError = (Node) map.get("parameter" + paramXMLID);
			while (nlError != null) {
				String propName = nlError.getNodeValue().trim();
				if (propName == null) {
					propName = "null";
				}
				h.put("parameter" + paramXMLID, propName);
				paramXMLID++;
				nlError = (Node) map.get("parameter" + paramXMLID);
			}

			// params lists the parameter strings in index order, for use as message arguments.
			Object[] params = new Object[paramXMLID];
			for (int i = 0, l = params.length; i < l; i++) {
				params[i] = h.get("parameter" + i);
				if (params[i] == null) {
					params[i] = (Object) new String("null");
				}
			}
			h.put("params", params);
		} catch (Exception ex) {
			log.error(XMLUtility.class.getName(), "convertXMLError", "", ex);
		}
		return h;
	}

	/**
	 * Removes comment nodes from the whole subtree of n, recursing into every child that is not a
	 * comment.
	 */
	public static void removeComments(Node n) {
		if (n == null) {
			return;
		}

		Node child = n.getFirstChild();

		while (child != null) {
			// The next sibling is captured before removal, because a removed node no longer links
			// to its siblings.
			if (child.getNodeType() == Node.COMMENT_NODE) {
				Node temp = child;
				child = child.getNextSibling();
				n.removeChild(temp);
			} else {
				removeComments(child);
				child = child.getNextSibling();
			}
		}
	}

	/**
	 * Removes ignorable or whitespace-only text nodes from the whole subtree of n. Text nodes must
	 * be Xerces TextImpl instances, as the Xerces DOMParser produces; any other implementation
	 * throws ClassCastException.
	 */
	public static void removeWhitespaceNodes(Node n) {
		if (n == null) {
			return;
		}

		Node child = n.getFirstChild();

		while (child != null) {
			if (child.getNodeType() == Node.TEXT_NODE) {
				if (((TextImpl) child).isIgnorableWhitespace()) {
					Node temp = child;
					child = child.getNextSibling();
					n.removeChild(temp);
				} else {
					String nodeValue = null;
					try {
						nodeValue = child.getNodeValue().trim();
					} catch (Exception e) {
						// not doing anything here if an exception is thrown
						// because nodeValue will still be null bother next if stmt
					}
					// Text such as a newline plus spaces is removed, while " a " stays unchanged.
					// Text nodes have no children, so there is no recursion here.
					if (nodeValue != null && nodeValue.equals("")) {
						Node temp = child;
						child = child.getNextSibling();
						n.removeChild(temp);
					} else
						child = child.getNextSibling();
					continue;
				}
			} else {
				removeWhitespaceNodes(child);
				child = child.getNextSibling();
			}
		}
	}

	/**
	 * A no-op, but callers still build the message strings they pass in.
	 */
	public static void trace(final String s, final String s1) {
		// tracing is disabled
	}

	/**
	 * Escapes < > & and the double quote as named entities and keeps newlines. Letters and digits
	 * of any script stay as they are; every other code point becomes a decimal character
	 * reference. So "a b" becomes a&#32;b, é stays, and U+1F600 becomes &#128512;. A null s throws
	 * NullPointerException.
	 */
	public static String escapeStringForXML(final String s) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\n':
				result.append(ch);
				break;
			default:
				int cp = s.codePointAt(i);
				if (!Character.isLetterOrDigit(cp)) {
					result.append("&#").append(cp).append(";");
				} else {
					result.appendCodePoint(cp);
				}
				// Skips the low surrogate of a supplementary character, which codePointAt has
				// already consumed.
				i += Character.charCount(cp) - 1;
			}
		}
		return result.toString();
	}
}
