/*
 * Converts resource beans to and from an XML form. Writing runs createXMLFromObject →
 * createPropertiesSection, which introspects the bean's JavaBean properties and writes one
 * property element per property, then addDynamicProperties for the resource's key/value entries;
 * createNestedPropertiesSection flattens non-simple array elements one level deep. Reading runs
 * createResourceFromXML, which parses with Xerces, then createResourceFromNode, which collects
 * property text into a map, puts dynamic properties straight onto the resource, and passes the map
 * to SpectUtility.updateBean2. instantiateResourceObject builds the bean when none is supplied,
 * and removeComments and removeWhitespaceNodes are standalone DOM helpers. No state is shared
 * between calls apart from the logger.
 */
package com.ibm.websphere.personalization.xml;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.IMVResource;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.utils.SpectUtility;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.xerces.dom.TextImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class can create an XML document from a resource bean, or create a bean's
 * instance from an XML document.
 */
public class ResourceXmlUtility
{

    /** logging helper */
    private static final Logger log = LogFactory.getLog(ResourceXmlUtility.class);

    /*
     * The version string for the xml of the resource.
     */
    public static final String xmlVersion = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Private so the class is used only through its static methods.
     */
    private ResourceXmlUtility() 
    {
    }

    /**
     * Creates an XML representation of the resource passed into it.
     *
     * @param rsrc
     *
     * @return the string representation of the resource.
     */
    public static String createXMLFromObject(Resource rsrc) {
    	// Passes a null id, so createPropertiesSection falls back to rsrc.getId().
    	return createXMLFromObject(rsrc, null);
    }
    	
    /**
     * Returns null for a null resource, or when introspection throws (the exception is logged).
     * createPropertiesSection catches and logs its own errors, so a failure inside it still yields
     * a string here, possibly with an unclosed properties element.
     */
    public static String createXMLFromObject(Resource rsrc, String rsrcId) 
    {
        if(rsrc == null)
            return null;

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println(xmlVersion);
        try {
            //
            //Figure out what class we are dealing with and introspect in order to create
            //an XML representation of the resource.
            //
            String className = rsrc.getClass().getName().replaceAll("\\$", "_x0333_");
            // The root element carries the runtime class name with each '$' replaced, e.g.
            // Outer$Inner becomes Outer_x0333_Inner, because '$' is not allowed in an XML element
            // name; createResourceFromXML maps it back.
            printWriter.println("<"+className+">");
            // This BeanInfo is used only for the bean-level description and display name;
            // createPropertiesSection introspects the class again for the properties.
            BeanInfo bi = Introspector.getBeanInfo(rsrc.getClass());
            BeanDescriptor bd = bi.getBeanDescriptor();

            String shortDesc = bd.getShortDescription();
            if(shortDesc != null)
            {
                printWriter.println(" <description>"+escapeStringForXML(shortDesc)+"</description>");
            }

            String dispName = bd.getDisplayName();
            if(dispName != null)
            {
                printWriter.println(" <displayName>"+escapeStringForXML(dispName)+"</displayName>");
            }

            // rsrcId is passed on unchanged; null there means "use the resource's own id".
            createPropertiesSection(rsrc, rsrcId, printWriter);

            printWriter.println("</"+className+">");
        }
        catch(Exception e) {
            log.error(ResourceXmlUtility.class.getName(), "createXMLFromObject", "unable to construct xml", e);
            return null;
        }
        return stringWriter.getBuffer().toString();
    }

    /**
     * createPropertiesSection
     *
     * @param rsrc
     * @param printWriter
     */
    public static void createPropertiesSection(Resource rsrc, String rsrcId, PrintWriter printWriter)
    {
        // The resourceId attribute is omitted only when both the argument and getId() are null.
        // The wpcpVersion value is fixed. Any exception is logged and swallowed, so output stops
        // where the failure happened.
        try {
            BeanInfo bi = Introspector.getBeanInfo(rsrc.getClass());
            PropertyDescriptor[] pds = bi.getPropertyDescriptors();

            //the resource whose info is written to XML
            Resource resource = rsrc;

            //if rsrcId is null, use the resource's id
            if(rsrcId == null)
            	rsrcId = resource.getId();
            
            if(rsrcId != null)
            	printWriter.println("  <properties resourceId=\""+escapeStringForXML(rsrcId)+"\" wpcpVersion=\""+escapeStringForXML("6.0")+"\">");
            else
            	printWriter.println("  <properties wpcpVersion=\""+escapeStringForXML("6.0")+"\">");

            // One empty argument array is shared by every no-argument getter invocation in the
            // loop.
            Object[] args = new Object[0];
            for(int idx=0;idx<pds.length;idx++)
            {
                boolean isSimpleType = true;
                PropertyDescriptor pd = pds[idx];
                String propertyName = pd.getName();

                //skip the class property
                if("class".equals(propertyName))
                    continue;

                Class propertyTypeClass = pd.getPropertyType();
                String propertyType = propertyTypeClass.getName();
                
		        if(log.isDebugEnabled()) 
		        {
                    log.debug("createPropertiesSection", "Property Descriptor: " + pd);
                    log.debug("createPropertiesSection", "Property Name: " + propertyName);
                    log.debug("createPropertiesSection", "Property Type Class: "  + propertyTypeClass);
                    log.debug("createPropertiesSection", "Property Type: "  + propertyType);
		        }

                // For an array, the type attribute names the element type, e.g. a String[]
                // property is written as type="java.lang.String" with array="true". SpectUtility
                // decides whether elements are written as text or as nested property lists.
                // Non-array properties keep isSimpleType true.
                if(propertyTypeClass.isArray())
                {
                    //for arrays get Component Type to be able to create array
                    propertyType = propertyTypeClass.getComponentType().getName();
                    isSimpleType = SpectUtility.isSimpleType(propertyType);
                }

                // A write-only property has no read method, so its value stays null and it is
                // written as a null property.
                Method propertyGetter = pd.getReadMethod();
                //skip properties marked as transient
    			Boolean isPropTransient = (Boolean)pd.getValue("ibmwcp.transient");
    			// Only an explicit TRUE stored under "ibmwcp.transient" on the descriptor skips
    			// the property; a missing value counts as not transient. A non-Boolean value there
    			// throws ClassCastException and ends the whole section through the outer catch.
    			if(isPropTransient == null || isPropTransient == false) {
	    			Object propertyValue = null;
	                if(propertyGetter != null)
	                    propertyValue = propertyGetter.invoke(rsrc, args); 
	
	                // The null form carries no type attribute, and createResourceFromNode stores
	                // null in its map for any property without a type.
	                if(propertyValue == null) {
	                    //print just the property name for a null property value
	                    printWriter.println("    <property name=\""+escapeStringForXML(propertyName)+"\"/>");
	                } else {
		                // The type attribute is a class name and is written without escaping; the
		                // name attribute is escaped.
		                printWriter.print("    <property name=\""+escapeStringForXML(propertyName)+"\" type=\""+propertyType+"\"");
	
		                if(propertyTypeClass.isArray())
		                {
		                    // Example: String[]{"a", null} produces an arrayValue index="0" with
		                    // text a and an arrayValue index="1" with isNull="true".
		                    printWriter.println(" array=\"true\" simpleType=\""+isSimpleType+"\">");
	
		                    if(propertyValue != null && propertyType.length() > 2)
		                    {
		                        int arrLen = Array.getLength(propertyValue);
		
		                        for(int ii=0;ii<arrLen;ii++)
		                        {
		                            Object value = Array.get(propertyValue, ii);
	
		                            if(value == null)
		                            {
		                                // The reader does not look at isNull; for a simple array
		                                // this element contributes an empty entry to the
		                                // ';'-joined list.
		                                printWriter.println("      <arrayValue index=\""+ii+"\" isNull=\"true\"/>");
		                            }
		                            else if(!isSimpleType)
		                            {
		                                // Each non-simple element is written as the flat list of
		                                // its own bean properties, which createResourceFromNode
		                                // can read back as a nested properties node.
		                                printWriter.println("      <arrayValue index=\""+ii+"\">");
		                                createNestedPropertiesSection(value,printWriter);
		                                printWriter.println("      </arrayValue>");
		                            }
		                            else if(value != null)
		                                printWriter.println("      <arrayValue index=\""+ii+"\">"+escapeStringForXML(value.toString())+"</arrayValue>");
		                            else
		                                printWriter.println("      <arrayValue index=\""+ii+"\">"+"</arrayValue>");
		                        }
		                    }
		                    printWriter.println("    </property>");
		                }
		                else
		                { 
		                    // Closes the start tag so the value text follows on the same line as
		                    // the element.
		                    printWriter.print(">");
		                    if(propertyValue != null)
		                    { 
		                        if(!isSimpleType)
		                        {
		                            createNestedPropertiesSection(propertyValue,printWriter); 
		                        }
		                        else
		                            printWriter.print(escapeStringForXML(propertyValue.toString()));
		                    }
		                    printWriter.println("</property>");
		                }
	                }
    			}
            }
            // Dynamic entries go inside the same properties element, after the declared bean
            // properties.
            addDynamicProperties(rsrc, printWriter);
            printWriter.println("  </properties>");
        }
        catch(Exception e)
        {
            log.error(ResourceXmlUtility.class.getName(), "createPropertiesSection", "unable to write properties", e);
        }
    }

    /**
     * Writes every readable property of the bean as text via toString, including the class
     * property, which this method does not skip. Unreadable or null values become empty text, and
     * values are not expanded further. A null bean writes nothing. Errors are logged and may leave
     * partial output.
     */
    private static void createNestedPropertiesSection(Object bean, PrintWriter printWriter)
    {
        try
        {
            if(bean != null)
            {
                BeanInfo bi = Introspector.getBeanInfo(bean.getClass());
                PropertyDescriptor[] pds = bi.getPropertyDescriptors();

                Object[] args = new Object[0];
                for(int ii=0;ii<pds.length;ii++)
                {
                    //PropertyDescriptor to be able to find bean properties
                    PropertyDescriptor pd = pds[ii];

                    String propertyName = pd.getName();
                    // The type written is the declared property type, not the runtime class of the
                    // value.
                    String propertyType = pd.getPropertyType().getName();

                    Method getMethod = pd.getReadMethod();
                    Object propertyValue = null;

                    if(getMethod != null)
                    {
                        propertyValue = getMethod.invoke(bean, args);
                    }
                    if(propertyValue == null)
                        propertyValue = "";

                    printWriter.println("       <property name=\""+escapeStringForXML(propertyName)+"\" type=\""+propertyType+"\">"+escapeStringForXML(propertyValue.toString())+"</property>");
                }
            }
        }
        catch(Exception e)
        {
            log.error(ResourceXmlUtility.class.getName(), "createNestedPropertiesSection", "can't write nested properties", e);
        }
    }

    /**
     * Create the corresponding Java object for the given XML that is passed into this method
     * as a Reader object.
     *
     * @param reader
     *
     * @return
     */
    public static Object createResourceFromXML(Reader reader, Object rsrc, ClassLoader classLoader)
    {
    	// A null className means the root element name chooses the class.
    	return createResourceFromXML(reader, null, rsrc, classLoader);
    }
    
    /**
     * Returns rsrc filled from the XML when rsrc is given, otherwise a new instance, and null when
     * parsing, class checks or population fail (logged). When rsrc is given and population fails
     * part way, rsrc may already be partly changed although null is returned.
     */
    public static Object createResourceFromXML(Reader reader, String className, Object rsrc, ClassLoader classLoader)
    {
        if(log.isEntryExitEnabled()) 
        {
            Object args[] = new Object[3];
            args[0] = reader;
            args[1] = className;
            args[2] = rsrc;
            log.entering(ResourceXmlUtility.class.getName(), "createResourceFromXML", args);
        }
        Object bean = null;
        try
        {
            // A new parser per call keeps calls independent; the features set below switch off
            // external entities and external DTD loading before parsing.
            DOMParser parser = new DOMParser();
            //do not resolve external entities or DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.parse(new InputSource(reader));

            Document document = parser.getDocument();
            Node rootNode = document.getDocumentElement();

            // The root element name is the one written by createXMLFromObject; a non-null
            // className overrides it, so the XML can be read into another class.
            if(className == null) {
            	className = rootNode.getNodeName();
            }
            // The replacement is written as "\\$" because a bare '$' in a replaceAll replacement
            // string refers to a capture group.
            className = className.replaceAll("_x0333_", "\\$");

            if(log.isDebugEnabled()) 
            {
                log.debug("createResourceFromXML", "beanName", className);
            }


            // getElementsByTagName searches the whole document in document order, so this takes
            // the first properties element anywhere. When there is none, item(0) is null and
            // createResourceFromNode logs the resulting exception and returns null.
            NodeList nl = document.getElementsByTagName("properties");
            Node propertiesNode = nl.item(0);

            // isNested false makes createResourceFromNode enforce the resource-class check on the
            // named class.
            bean = createResourceFromNode(propertiesNode, className, false, rsrc, classLoader);
        }
        catch(Exception e)
        {
            log.error(ResourceXmlUtility.class.getName(), "createResourceFromXML", "can't create resource from xml", e);
        }
        if(log.isEntryExitEnabled()) 
        {
            log.exiting(ResourceXmlUtility.class.getName(), "createResourceFromXML", bean);
        }
        return bean;
    }


    /**
     * <code>createResourceFromNode</code> creates or fills a bean from the given properties node.
     */
    private static Object createResourceFromNode(Node propertiesNode, String className, boolean isNested, Object rsrc, ClassLoader classLoader)
    {
        // Rejects a non-resource class at the top level, gets or creates the bean, walks the
        // direct child elements, and finally applies the collected map through updateBean2 using
        // the BeanInfo of className. Any exception is logged and turns the result into null.
        Object bean = rsrc;

        try
        {
            //the XML names the class, so a bean is read only into a resource class
            if(!isNested && !SpectUtility.isResourceClass(className, classLoader))
                throw new ClassCastException(className + " is not a resource class");

            // In a nested call the node is an arrayValue element, which has no resourceId, so rId
            // stays null there.
            Node rNode = propertiesNode.getAttributes().getNamedItem("resourceId");

            String rId = null;
            if(rNode != null)
            {
                rId = rNode.getNodeValue();
            }

            //instantiate the bean if none was given
            if(bean == null)
            {
                // Example: resourceId="r1" gives new Foo("r1") when Foo has a public String
                // constructor, and new Foo() otherwise.
                bean = instantiateResourceObject(className, rId, classLoader);
            }
            // Reached when the class cannot be loaded or instantiated; that failure is logged only
            // at debug level inside instantiateResourceObject.
            if(bean == null)
                return null;

            Map properties = new HashMap();
            Map arrayProperties = new HashMap();
            
            NodeList nodeList = propertiesNode.getChildNodes();

            // Only direct children are examined; whitespace text and other non-element nodes fail
            // the element check and are skipped.
            for(int idx=0;idx<nodeList.getLength();idx++)
            {
                Node node = nodeList.item(idx);
                if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("property")) 
                {
                    Object propertyObject = null;

                    NamedNodeMap nodeMap = node.getAttributes();
                    Node n = nodeMap.getNamedItem("name");
                    Node typeNode = nodeMap.getNamedItem("type");

                    // The writer omits type only for null values, so a missing type maps the
                    // property to null below.
                    boolean haveTypeInfo = typeNode != null;

                    // The name attribute is required; without it this throws and the whole read
                    // returns null.
                    String propertyName = n.getNodeValue().trim();
                    boolean isSimpleType = true;

                    if(haveTypeInfo)
                    {
                        // Only the presence of the array attribute matters, not its value.
                        if(nodeMap.getNamedItem("array") != null)
                        {
                            //check if type is a simple type or not
                            if(!isNested)
                            {
                                // simpleType is read only at the top level, so inside a nested
                                // node every array is handled as simple.
                                Node simpleTypeNode = nodeMap.getNamedItem("simpleType");
                                if(simpleTypeNode != null)
                                {
                                    isSimpleType = Boolean.TRUE.toString().equals(simpleTypeNode.getNodeValue().trim());
                                }
                            }

                            StringBuffer sb = new StringBuffer();
                            NodeList childList = node.getChildNodes();

                            for(int ii=0;ii<childList.getLength();ii++)
                            {
                                // Reusing node is harmless to the outer loop, which fetches
                                // nodeList.item(idx) again on each pass.
                                node = childList.item(ii);
                                if(node.getNodeType() == Node.ELEMENT_NODE)
                                {
                                    if(!isSimpleType)
                                    {
                                        //actually handles nested multivalued properties for now, of the element type that the bean declares
                                        String type = nodeMap.getNamedItem("type").getNodeValue().trim();
                                        // An element is parsed recursively only when the written
                                        // type equals the element type SpectUtility reports for
                                        // this bean property; otherwise the value is null and the
                                        // element is dropped. Values are added only when the bean
                                        // is an IMVResource.
                                        Object value = type.equals(SpectUtility.getArrayElementTypeName(bean, propertyName)) ? createResourceFromNode(node, type, true, null, classLoader) : null;
                                        if(bean instanceof IMVResource)
                                        {
                                            if(value != null)
                                                ((IMVResource)bean).addMultiValuePropertyValue(propertyName,value);
                                        } 
                                    }
                                    else
                                    {
                                        // Each value is trimmed and followed by ';', e.g. values
                                        // a, empty and b give "a;;b;".
                                        String tmp = "";
                                        if(node.getChildNodes().item(0) != null)
                                            tmp = node.getChildNodes().item(0).getNodeValue().trim();
                                        sb.append(tmp).append(";");
                                    }
                                }
                            }

                            //store temporarily as a hack to reuse/invoke updateBean2
                            if(isSimpleType)
                                properties.put(propertyName, sb.toString());
                        }
                        else
                        {
                            // A single value is the first child's raw text, untrimmed; an element
                            // with no content maps to the empty string.
                            if(node.getChildNodes().item(0) != null)
                                properties.put(propertyName,
                                               node.getChildNodes().item(0).getNodeValue());
                            else
                                properties.put(propertyName,"");
                        }
                    }
                    else
                        properties.put(propertyName, propertyObject);
                }
                else if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("dynamic_property") && (bean instanceof Resource))
                {
                    // dynamic_property elements are used only when the bean is a Resource;
                    // otherwise they are ignored.
                    Resource resource = (Resource) bean;
                    Object propertyObject = null;

                    NamedNodeMap nodeMap = node.getAttributes();
                    Node n = nodeMap.getNamedItem("name");

                    String propertyName = n.getNodeValue().trim();
                    boolean isSimpleType = true;

                    if(nodeMap.getNamedItem("array") != null)
                    {
                        //check if type is a simple type or not
                        if(!isNested)
                        {
                            Node simpleTypeNode = nodeMap.getNamedItem("simpleType");
                            if(simpleTypeNode != null)
                            {
                                isSimpleType = Boolean.TRUE.toString().equals(simpleTypeNode.getNodeValue().trim());
                            }
                        }

                        StringBuffer sb = new StringBuffer();
                        NodeList childList = node.getChildNodes();

                        for(int ii=0;ii<childList.getLength();ii++)
                        {
                            node = childList.item(ii);
                            if(node.getNodeType() == Node.ELEMENT_NODE)
                            {
                                if(!isSimpleType)
                                {
                                    //actually handles nested multivalued properties for now, of the element type that the bean declares
                                    String type = nodeMap.getNamedItem("type").getNodeValue().trim();
                                    Object value = type.equals(SpectUtility.getArrayElementTypeName(bean, propertyName)) ? createResourceFromNode(node, type, true, null, classLoader) : null;
                                    if(bean instanceof IMVResource)
                                    {
                                        if(value != null)
                                            ((IMVResource)bean).addMultiValuePropertyValue(propertyName,value);
                                    } 
                                }
                                else
                                {
                                    String tmp = "";
                                    if(node.getChildNodes().item(0) != null)
                                        tmp = node.getChildNodes().item(0).getNodeValue().trim();
                                    sb.append(tmp).append(";");
                                }
                            }
                        }

                        //the collected values are stored as an array of the written element type,
                        //or as an Object array of wrappers for a primitive element type
                        if(isSimpleType)
                        {
                            String propType = nodeMap.getNamedItem("type").getNodeValue().trim();
                            StringTokenizer tokenizer = new StringTokenizer(sb.toString(), ";");
                            // An element type with a '.' is loaded without initialization through
                            // this class's own class loader, not the classLoader argument; a name
                            // without one, such as int, gives an Object array of converted values.
                            // StringTokenizer skips empty tokens, so "a;;b;" yields a two-element
                            // array and empty values are dropped.
                            propertyObject = Array.newInstance((propType.indexOf('.') < 0) ? Object.class : Class.forName(propType, false, ResourceXmlUtility.class.getClassLoader()), tokenizer.countTokens());
                            for(int ii=0;tokenizer.hasMoreTokens();ii++)
                                Array.set(propertyObject, ii, SpectUtility.getObjectFromString(propType, tokenizer.nextToken()));
                            // Dynamic properties go straight into the resource and never pass
                            // through updateBean2.
                            resource.put(propertyName, propertyObject);
                        }
                    }
                    else
                    {
                        // A missing type or empty content leaves the value null, and that null is
                        // still put into the resource.
                        Node typeNode = nodeMap.getNamedItem("type");
                        if(typeNode != null)
                        {
                            String propType = typeNode.getNodeValue().trim();

                            if(node.getChildNodes().item(0) != null)
                                propertyObject = SpectUtility.getObjectFromString(propType, node.getChildNodes().item(0).getNodeValue());    
                        }
                        if(log.isDebugEnabled())
                            log.debug("createResourceFromNode", "prop=value", new Object[] { propertyName, propertyObject});
                        resource.put(propertyName, propertyObject);
                    }
                }

            }
                    
			// className must be loadable here; in a nested call it is the type attribute. With a
			// class loader the class is initialized on load.
			Class beanClass = null;
			if (classLoader != null)
			{
				beanClass = Class.forName(className, true, classLoader);
			}
			else
			{
				beanClass = Class.forName(className);
			}
            BeanInfo bi = Introspector.getBeanInfo(beanClass);
            PropertyDescriptor[] propertyDescriptorsArray = bi.getPropertyDescriptors();

            // Runs after all children are processed, so dynamic properties and multi-valued
            // additions are already on the bean. The map holds Strings, with ';'-joined text for
            // simple arrays, or null.
            SpectUtility.updateBean2(bean, propertyDescriptorsArray, properties);
        }
        catch(Exception e)
        {
            log.error(ResourceXmlUtility.class.getName(), "createResourceFromNode", "can't load resource from xml", e);
            bean = null;
        }
        return bean;
    }


    /**
     * <code>addDynamicProperties</code> writes out dynamic properties to the output stream.
     */
    public static void addDynamicProperties(Resource resource, PrintWriter printWriter)
    {
        // The written type is the runtime class of each value, e.g. an Integer value gets
        // type="java.lang.Integer". Errors are logged, and any entries after the failing one are
        // not written.
        try
        {
            Enumeration dynPropNames = resource.keys();
            while(dynPropNames.hasMoreElements())
            {
                Object key = dynPropNames.nextElement();
                Object value = resource.get(key.toString());

                // Keys must be Strings; any other key throws ClassCastException here, which ends
                // the loop through the catch.
                String propertyName = (String)key;
                boolean isSimpleType = true;

                if(value == null)
                {
                    //print just the property name for a null property value
                    printWriter.println("    <dynamic_property name=\""+escapeStringForXML(propertyName)+"\"/>");    
                    continue;
                }
                Class propertyTypeClass = value.getClass();
                String propertyType = propertyTypeClass.getName();

                if(propertyTypeClass.isArray())
                {
                    //for arrays get Component Type because will need it to create array
                    propertyType = propertyTypeClass.getComponentType().getName();
                    isSimpleType = SpectUtility.isSimpleType(propertyType);
                }

                printWriter.print("    <dynamic_property name=\""+escapeStringForXML(propertyName)+"\" type=\""+propertyType+"\"");

                if(propertyTypeClass.isArray())
                {
                    printWriter.println(" array=\"true\" simpleType=\""+isSimpleType+"\">");

                    if(value != null && propertyType.length() > 2)
                    {
                        int arrLen = Array.getLength(value);
                        for(int ii=0;ii<arrLen;ii++)
                        {
                            Object arrayValue = Array.get(value, ii);

                            // Unlike bean properties, no isNull marker is written: a null simple
                            // element becomes an empty arrayValue, and a null non-simple element
                            // becomes an empty arrayValue because the nested writer prints nothing
                            // for null.
                            if(!isSimpleType)
                            {
                                printWriter.println("      <arrayValue index=\""+ii+"\">");
                                createNestedPropertiesSection(arrayValue,printWriter);
                                printWriter.println("      </arrayValue>");
                            }
                            else if(arrayValue != null)
                                printWriter.println("      <arrayValue index=\""+ii+"\">"+escapeStringForXML(arrayValue.toString())+"</arrayValue>");
                            else
                                printWriter.println("      <arrayValue index=\""+ii+"\">"+"</arrayValue>");
                        }
                    }
                    printWriter.println("    </dynamic_property>");
                }
                else
                { 
                    printWriter.print(">");
                    if(value != null)
                    { 
                        if(!isSimpleType)
                        {
                            createNestedPropertiesSection(value,printWriter); 
                        }
                        else
                            printWriter.print(escapeStringForXML(value.toString()));
                    }
                    printWriter.println("</dynamic_property>");
                }
            }
        }
        catch(Exception e)
        {
            log.error(ResourceXmlUtility.class.getName(), "addDynamicProperties", "can't write dynamic properties", e);
        }
    }

    /**
     * Escape the string and convert it an XML formatted string.
     * 
     * @param data
     * @return the escaped XML string
     */
    public static String escapeStringForXML(String data)
    {
        // Null input gives the empty string. Besides the named entities, any code point that is
        // not a letter or digit is written as a decimal character reference, e.g. "a b's" becomes
        // "a&#32;b&#39;s"; a newline is kept as is, and non-ASCII letters such as é pass through
        // unchanged.
        StringBuffer sb = new StringBuffer();

        if(data != null)
        {
            for(int idx=0;idx<data.length();idx++)
            {
                char ch = data.charAt(idx);
                switch(ch)
                {
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                    case '\n':
                        sb.append(ch);
                        break;
                    default:
                        // codePointAt joins a surrogate pair into one code point, and the
                        // increment below skips its low half. For example, U+1F600 advances idx by
                        // two in total and is written as &#128512;.
                        int cp = data.codePointAt(idx);
                        if(!Character.isLetterOrDigit(cp))
                        {
                            sb.append("&#").append(cp).append(";");
                        }
                        else
                        {
                            sb.appendCodePoint(cp);
                        }
                        idx += Character.charCount(cp) - 1;
                        break;
                }
            }
        }
        return sb.toString();
    }


    /**
     * <code>removeComments</code> is a utility method that is used to remove
     * all comments from the XML document.
     * 
     * @param node that represents a portion of the XML document
     */
    public static void removeComments(Node node)
    {
        // Removes every comment node in the subtree, depth first.
        if(node == null)
            return;

        Node child = node.getFirstChild();
        while(child != null)
        {
            if(child.getNodeType() == Node.COMMENT_NODE)
            {
                Node nn = child;
                // The next sibling is fetched before removal because a removed DOM node no longer
                // has siblings, so getNextSibling would return null and stop the scan.
                child = child.getNextSibling();
                node.removeChild(nn);
            }
            else
            {
                removeComments(child);
                child = child.getNextSibling();
            }
        }
    }


    /**
     * <code>removeWhitespaceNodes</code> is called to remove DOM Text nodes that
     * actually represent whitespaces.
     * 
     * @param node that represents a portion of the XML document
     */
    public static void removeWhitespaceNodes(Node node)
    {
        // Removes text nodes that the parser flagged as ignorable or that trim to nothing.
        // Non-empty text is left unchanged and is not trimmed in place.
        if(node == null)
            return;

        Node previousNode = null; 
        Node child = node.getFirstChild();
        while(child != null)
        {
            if(child.getNodeType() == Node.TEXT_NODE)
            {
                // The cast requires Xerces text nodes; a text node from another DOM implementation
                // throws ClassCastException here.
                if(((TextImpl)child).isIgnorableWhitespace())
                {
                    Node nn = child;
                    child = child.getNextSibling();
                    node.removeChild(nn);
                }
                else
                {
                    String nVal = null;
                    try
                    {
                        // If getNodeValue throws, nVal stays null and the node is kept.
                        nVal = child.getNodeValue().trim();
                    }
                    catch(Exception e) {}

                    // For example, "  \n " trims to "" and is removed, while " x " stays as it is.
                    if(nVal != null && nVal.equals(""))
                    {
                        Node nn = child;
                        child = child.getNextSibling();
                        node.removeChild(nn);
                    }
                    else
                        child = child.getNextSibling();
                }
            }
            else
            {
                removeWhitespaceNodes(child);
                child = child.getNextSibling();
            }
        }
    }

    /**
     * With no class loader, Class.forName(String) resolves through the loader of this class.
     */
    public static Object instantiateResourceObject(String className, String rId)
    {
        return instantiateResourceObject(className, rId, null);
    }

    /**
     * Tries the public String constructor with rId, then the public no-argument constructor.
     * Returns null when the class is missing, abstract or an interface, or when neither
     * constructor succeeds.
     */
    private static Object instantiateResourceObject(String className, String rId, ClassLoader classLoader)
    {
        if(log.isEntryExitEnabled()) 
        {
            Object[] args = new Object[2];
            args[0] = className;
            args[1] = rId;
            log.entering(ResourceXmlUtility.class.getName(), "instantiateResourceObject", args);
        }
        Object object = null;
        Class objectClass = null;

        Constructor oneArgConstructor = null;
        try
        {
            objectClass = (classLoader != null) ? Class.forName(className, true, classLoader) : Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            log.debug("instantiateResourceObject", "bean class not found", e);
            return null;
        }


        try
        {        
            if(log.isDebugEnabled())
            {
                log.debug("instantiateResourceObject", "attempting to instantiate via constructor(String)");
            }
            // getConstructor finds only public constructors, so a non-public String constructor
            // leads to the no-argument attempt.
            oneArgConstructor = objectClass.getConstructor(new Class[] { String.class });

            // rId may be null, and it is passed through unchanged.
            object = oneArgConstructor.newInstance(new Object[] { rId });
        }
        catch(SecurityException e)
        {
            log.debug("instantiateResourceObject", "single argument constructor not accessible via security", e);
        }
        catch (IllegalArgumentException e)
        {
            log.debug("instantiateResourceObject", "single argument constructor was not given the appropriate arguments", e);
        }
        catch(NoSuchMethodException e) { }
        catch(InstantiationException e)
        {
            log.debug("instantiateResourceObject", "resource is an interface or abstract class");
            return null;
        }
        catch(IllegalAccessException e) {
            log.debug("instantiateResourceObject", "single argument constructor not visible", e);
        }
        catch (InvocationTargetException e)
        {
            log.debug("instantiateResourceObject", "the constructor failed during invocation", e);
        }

        // Every failure of the first attempt except InstantiationException, including a missing
        // constructor or one that throws, falls through to the no-argument attempt.
        if(object == null)
        {
            if(log.isDebugEnabled())
            {
                log.debug("instantiateResourceObject", "try default constructor");
            }
            try
            {        
                // An IllegalAccessException here leaves object null, and null is returned.
                object = objectClass.newInstance();
            }
            catch(SecurityException e)
            {
                log.debug("instantiateResourceObject", "default constructor is protected", e);
            }
            catch(InstantiationException e)
            {
                log.debug("instantiateResourceObject", "resource is an interface or abstract class");
                return null;
            }
            catch(IllegalAccessException e) {
                log.debug("instantiateResourceObject", "default constructor is not visible", e);
            }
        }

        if(log.isEntryExitEnabled()) 
        {
            log.exiting(ResourceXmlUtility.class.getName(), "instantiateResourceObject", object);
        }
        // The result is null when both construction attempts fail.
        return object;
    }
}
