/*
 * Exercises the personalization XML helpers: resource beans written to XML text and rebuilt from
 * it through a class loader, bean properties filled from request parameters, dates formatted as
 * XPath literals, and a DOM parser that takes DTDs from a class loader and relative entities from
 * a given folder. Each test builds its inputs in memory or in a temporary folder and checks values
 * after a full round trip, so it asserts on behaviour rather than on exact XML text.
 */
package com.ibm.websphere.personalization.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcm.resources.gen.WpcpmetadataGen;
import com.ibm.wcm.utils.XMLUtility;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.utils.*;
import java.beans.Introspector;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Resource beans to XML and back, bean updates from request values, XPath dates, the DOM parser. */
class XmlUtilitiesTest {

    /**
     * A test resource whose id is set only by its constructor, with typed bean properties beside a
     * free-form map reached through get, put and keys.
     */
    public static class Item implements Resource {
        private final String id;
        private String title, tags[];
        private int count;
        private Timestamp changed;
        private final Map<String, Object> dynamic = new HashMap<>();
        public Item(String id) { this.id = id; }
        public String getId() { return id; }
        public String getTitle() { return title; } public void setTitle(String title) { this.title = title; }
        public int getCount() { return count; } public void setCount(int count) { this.count = count; }
        public String[] getTags() { return tags; } public void setTags(String[] tags) { this.tags = tags; }
        public Timestamp getChanged() { return changed; } public void setChanged(Timestamp changed) { this.changed = changed; }
        public Object get(String key) { return dynamic.get(key); }
        public void put(String key, Object value) { dynamic.put(key, value); }
        public Enumeration keys() { return Collections.enumeration(dynamic.keySet()); }
    }

    @Test
    void turnsResourceBeansIntoXmlAndBack() throws Exception {
        Item item = new Item("item-1");
        // Non-ASCII text, an ampersand, angle brackets and a double quote must all be escaped on
        // writing and restored on reading.
        item.setTitle("Caf\u00e9 & <Bar> \"x\"");
        item.setCount(5);
        item.setTags(new String[] {"golf", "tennis"});
        item.setChanged(Timestamp.valueOf("2004-03-01 10:15:42.0"));
        item.put("mood", "happy");
        // A dynamic value that is a String array must come back as a String array, not as one
        // joined string.
        item.put("moods", new String[] {"calm", "glad"});
        ClassLoader cl = getClass().getClassLoader();

        Item back = (Item) ResourceXmlUtility.createResourceFromXML(new StringReader(ResourceXmlUtility.createXMLFromObject(item)), null, cl);
        assertEquals("item-1", back.getId());
        assertEquals(item.getTitle(), back.getTitle());
        assertEquals(5, back.getCount());
        assertArrayEquals(item.getTags(), back.getTags());
        assertEquals(item.getChanged(), back.getChanged());
        assertEquals("happy", back.get("mood"));
        assertArrayEquals(new String[] {"calm", "glad"}, (String[]) back.get("moods"));
        // written under another id, read back under that id
        Item copy = (Item) ResourceXmlUtility.createResourceFromXML(new StringReader(ResourceXmlUtility.createXMLFromObject(item, "item-2")), null, cl);
        // The overload that takes an id writes that id instead of the bean's own, and the rebuilt
        // bean carries it.
        assertEquals("item-2", copy.getId());
        assertEquals(item.getTitle(), copy.getTitle());
        // A surrogate pair has to survive as one character; the assert compares the whole title.
        item.setTitle("Smile \uD83D\uDE00"); // a character outside the basic plane
        assertEquals(item.getTitle(), ((Item) ResourceXmlUtility.createResourceFromXML(new StringReader(ResourceXmlUtility.createXMLFromObject(item)), null, cl)).getTitle());
        // The root element names the bean class; a class the loader cannot find gives null, not an
        // exception.
        assertNull(ResourceXmlUtility.createResourceFromXML(new StringReader("<no.such.Bean><properties/></no.such.Bean>"), null, cl));
        String notAResource = "<java.lang.Object><properties resourceId=\"x\"/></java.lang.Object>";
        // A class that loads but is not a Resource also gives null, from both utility classes.
        assertNull(ResourceXmlUtility.createResourceFromXML(new StringReader(notAResource), null, cl));
        assertNull(XMLUtility.createResourceFromXML(new StringReader(notAResource), cl));

        // the metadata bean through utils.XMLUtility, several in one document
        Vector<Object> beans = new Vector<>();
        for (String id : new String[] {"x-1", "x-2"}) {
            WpcpmetadataGen bean = new WpcpmetadataGen(id);
            bean.setTitle("Title of " + id + " & <more>");
            bean.setLastModified(Timestamp.valueOf("2004-03-01 10:15:42.0"));
            beans.add(bean);
        }
        // The text is encoded to UTF-8 bytes and decoded with the same charset, so escaping and
        // encoding are checked together; read[1] being x-2 shows the beans come back in the order
        // they were written.
        byte[] xml = XMLUtility.createXMLFromObjects(beans).getBytes(StandardCharsets.UTF_8);
        Object[] read = (Object[]) XMLUtility.createResourcesFromXML(new InputStreamReader(new ByteArrayInputStream(xml), StandardCharsets.UTF_8), cl);
        assertEquals("x-2", ((WpcpmetadataGen) read[1]).getId());
        assertEquals("Title of x-2 & <more>", ((WpcpmetadataGen) read[1]).getTitle());
        assertEquals(Timestamp.valueOf("2004-03-01 10:15:42.0"), ((WpcpmetadataGen) read[0]).getLastModified());
        assertEquals("Title of x-1 & <more>", ((WpcpmetadataGen) XMLUtility.createResourceFromXML(
            new StringReader(XMLUtility.createXMLFromObject(beans.get(0))), cl)).getTitle());
    }

    @Test
    void updatesBeansFromRequestValues() throws Exception {
        Item item = new Item("i");
        Hashtable<String, Object> params = new Hashtable<>(Map.of("title", new RequestParm("Hello"), "count", new RequestParm("42"),
            "tags", new RequestParm("a;;b"), "changed", new RequestParm("2004-03-01 10:15:42.5")));
        // Each parameter key names a bean property, and each string is converted to that
        // property's type: "42" becomes an int, "a;;b" becomes {"a", "b"} with the empty piece
        // dropped, and the timestamp keeps its half second.
        SpectUtility.updateBean(item, Introspector.getBeanInfo(Item.class).getPropertyDescriptors(), params);
        assertEquals("Hello", item.getTitle());
        assertEquals(42, item.getCount());
        assertArrayEquals(new String[] {"a", "b"}, item.getTags());
        assertEquals(Timestamp.valueOf("2004-03-01 10:15:42.5"), item.getChanged());
        // A non-string value for a String property is rejected; the message ends with the property
        // type in parentheses, followed by the value's class.
        params.put("title", new RequestParm(Integer.valueOf(5)));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> SpectUtility.updateBean(item, Introspector.getBeanInfo(Item.class).getPropertyDescriptors(), params));
        assertTrue(e.getMessage().endsWith("(java.lang.String); java.lang.Integer"), e.getMessage());
        // Text that cannot be parsed as the named type gives null rather than an exception.
        assertNull(SpectUtility.getObjectFromString("java.lang.Integer", "x"));
    }

    @Test
    void formatsXPathDates() throws Exception {
        XPathDateFormatter f = XPathDateFormatter.getInstance();
        // The expected offset is taken from the machine's default zone for that date, so the
        // assertions follow whatever zone the tests run in, e.g. "+0100" for central Europe in
        // March.
        String offset = new SimpleDateFormat("Z").format(Timestamp.valueOf("2004-03-01 00:00:00"));
        assertEquals("2004-03-01T00:00:00.000" + offset, f.formatFromDate("2004-03-01"));
        assertEquals("2004-03-01T23:59:59.999" + offset, f.formatFromDateToEndOfDay("2004-03-01"));
        // formatFromTimestamp cuts to the minute: 10:15:42.5 gives 10:15:00.000, and the
        // end-of-minute form gives 10:15:59.999, just as a date gives midnight or 23:59:59.999.
        assertEquals("2004-03-01T10:15:00.000" + offset, f.formatFromTimestamp("2004-03-01 10:15:42.5"));
        assertEquals("2004-03-01T10:15:59.999" + offset, f.formatFromTimestampToEndOfMinute("2004-03-01 10:15:42.5"));
        // A blank date becomes the EMPTY_DATE constant instead of failing.
        assertEquals(XPathDateFormatter.EMPTY_DATE, f.formatFromDate(" "));
        assertTrue(f.isDate("2004-03-01") && f.isTimestamp("2004-03-01 10:15:42.5") && f.isPdmTime("10:15:42"));
        assertFalse(f.isDate("01.03.2004"));
        Date now = new Date();
        // format writes milliseconds and the offset, so parsing its output with that pattern gives
        // back the same instant.
        assertEquals(now, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(f.format(now)));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is global to the JVM, so it is restored in finally; Berlin moves from
        // +0100 in winter to +0200 in summer.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try { // each date carries the offset in force on that date
            assertEquals("2004-07-01T00:00:00.000+0200", f.formatFromDate("2004-07-01"));
            assertEquals("2004-01-01T00:00:00.000+0100", f.formatFromDate("2004-01-01"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void parsesWithDtdsFromTheClassLoaderAndEntitiesFromTheGivenFolder(@TempDir Path dir) throws Exception {
        // The DTD sits under a package path inside the folder the loader serves; the loader has a
        // null parent, so nothing else is visible through it.
        Path dtd = dir.resolve("classes/com/ibm/websphere/personalization/xml/dtd/test.dtd");
        Files.createDirectories(dtd.getParent());
        Files.writeString(dtd, "<!ELEMENT rule (#PCDATA)><!ATTLIST rule kind CDATA \"from-dtd\"><!ENTITY greeting \"hello\">");
        Files.writeString(dir.resolve("part.txt"), "from the folder");
        ClassLoader loader = new URLClassLoader(new URL[] {dir.resolve("classes").toUri().toURL()}, null);

        PznDOMParser parser = new PznDOMParser(null);
        parser.setEntityResolver(new DTDClassLoaderEntityResolver(loader));
        // The system id points to a folder that does not exist, so the attribute default and the
        // entity can only come from the copy found through the loader.
        parser.parse(new InputSource(new StringReader("<!DOCTYPE rule SYSTEM \"file:/nowhere/dtds/test.dtd\"><rule>&greeting;</rule>")));
        Element rule = parser.getDocument().getDocumentElement();
        assertEquals("from-dtd", rule.getAttribute("kind"));
        assertEquals("hello", rule.getTextContent());
        // Neither a non-DTD system id nor a DTD the loader lacks is resolved; both give null.
        assertNull(new DTDClassLoaderEntityResolver(loader).resolveEntity(null, "rule.xml"));
        assertNull(new ClassLoaderEntityResolver(loader).resolveEntity(null, "com/ibm/websphere/personalization/xml/dtd/none.dtd"));

        String userDir = System.getProperty("user.dir");
        // Given a folder, the parser resolves the relative entity part.txt against it, and the
        // user.dir check shows it leaves that system property as it found it.
        parser = new PznDOMParser(dir.toString());
        parser.parse(new InputSource(new StringReader("<!DOCTYPE rule [<!ENTITY part SYSTEM \"part.txt\">]><rule>&part;</rule>")));
        assertEquals("from the folder", parser.getDocument().getDocumentElement().getTextContent());
        assertEquals(userDir, System.getProperty("user.dir"));
    }
}
