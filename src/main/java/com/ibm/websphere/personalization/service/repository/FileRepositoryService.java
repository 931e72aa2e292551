package com.ibm.websphere.personalization.service.repository;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObject;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObjectImpl;
import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.CampaignImpl;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.campaigns.web.RuleMappingImpl;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.rules.Rule;
import com.ibm.websphere.personalization.rules.RuleImpl;
import com.ibm.websphere.personalization.scheduler.Event;
import com.ibm.websphere.personalization.scheduler.EventImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Rules repository kept in files under the folder named by rulesRepository.rulesWorkspace
 * (a relative folder is resolved against the system property pzn.root.dir). Each kind has one
 * properties file whose keys are NAME.FIELD (a name holds no dot); definitions keep file order:
 * <ul>
 * <li>campaigns.properties: scope, priority (default 0, lower first), split (default 100),
 *     start, stop</li>
 * <li>mappings.properties: campaign, spot (the spot path: scope/spot name, or the spot id),
 *     rule, split (default 100), start, stop, default (true/false)</li>
 * <li>rules.properties: implementor, id (optional), file (optional, default rules/NAME.xml)</li>
 * <li>collections.properties: resourceType, resourceClass, managerClass, domainClass,
 *     translatorClass, property.KEY (each becomes collection property KEY)</li>
 * <li>events.properties: userRule, executionRule</li>
 * <li>applicationObjects.properties: key, class</li>
 * </ul>
 * Dates read yyyy-MM-dd or yyyy-MM-dd HH:mm; a missing start or stop leaves that side open.
 * The whitespace between the elements of a rule's XML is dropped when it is read.
 * ServiceManager makes a new instance for each lookup, so every lookup reads the files.
 */
public class FileRepositoryService implements IRepositoryService {

    private static final Logger log = LogFactory.getLog(FileRepositoryService.class);

    private static final Date EARLIEST = new Date(0L);
    private static final Date LATEST = new Date(Long.MAX_VALUE);

    public Campaign[] findCampaigns(String name, Date startDate, Date endDate, RequestContext request)
        throws PersonalizationException {
        List found = new ArrayList();
        for (Iterator i = load("campaigns").entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            Properties p = (Properties) e.getValue();
            // The scope is the name the callers pass; "" or no scope is the default scope.
            if (name != null && !path(name).equals(path(p.getProperty("scope")))) continue;
            CampaignImpl c = new CampaignImpl((String) e.getKey(), intOf(p, "priority", 0),
                intOf(p, "split", 100), dateOf(p, "start", EARLIEST), dateOf(p, "stop", LATEST));
            c.setCampaignState(path(p.getProperty("scope")));
            if (overlaps(c.getCampaignStart(), c.getCampaignStop(), startDate, endDate)) found.add(c);
        }
        // Ascending priority, equal priorities in file order, as CampaignsFinder expects.
        found.sort((a, b) -> Integer.compare(((Campaign) a).getPriority(), ((Campaign) b).getPriority()));
        return (Campaign[]) found.toArray(new Campaign[found.size()]);
    }

    /**
     * CampaignsFinder passes the spot's id and the spot's name (its path under the scope); a
     * mapping is found by either. Default mappings pass whatever the dates.
     */
    public RuleMapping[] findRuleMappings(String campaignName, String ruleMappingName,
        Date startDate, Date endDate, RequestContext request) throws PersonalizationException {
        List found = new ArrayList();
        for (Iterator i = load("mappings").entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            Properties p = (Properties) e.getValue();
            String spot = p.getProperty("spot");
            if ((campaignName != null || ruleMappingName != null)
                && !samePath(spot, campaignName) && !samePath(spot, ruleMappingName)) continue;
            RuleMappingImpl m = new RuleMappingImpl((String) e.getKey(), p.getProperty("campaign"),
                spot, p.getProperty("rule"), intOf(p, "split", 100), dateOf(p, "start", EARLIEST),
                dateOf(p, "stop", LATEST), Boolean.valueOf(p.getProperty("default")).booleanValue());
            if (m.isDefault() || overlaps(m.getMappingStart(), m.getMappingStop(), startDate, endDate)) {
                found.add(m);
            }
        }
        return (RuleMapping[]) found.toArray(new RuleMapping[found.size()]);
    }

    /**
     * The rule executor passes the rule id (or null) and the rule name; the name decides when it
     * is given, otherwise the id is matched against each rule's id, then its name.
     */
    public Rule findRule(String campaignName, String ruleName, RequestContext request)
        throws PersonalizationException {
        boolean byName = ruleName != null && ruleName.trim().length() > 0;
        for (Iterator i = load("rules").entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            String name = (String) e.getKey();
            Properties p = (Properties) e.getValue();
            if (byName ? name.equals(ruleName)
                : campaignName != null && (campaignName.equals(p.getProperty("id")) || campaignName.equals(name))) {
                File file = new File(folder(), p.getProperty("file", "rules/" + name + ".xml"));
                try {
                    String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    return new RuleImpl(name, p.getProperty("implementor"), xml.trim().replaceAll(">\\s+<", "><"));
                } catch (IOException ex) {
                    throw new PersonalizationException("cannot read rule " + name + " from " + file, ex);
                }
            }
        }
        return null;
    }

    /**
     * ResourceCollectionRegistry passes an id or a name; a collection's id is its name.
     */
    public ResourceCollection findResourceCollection(String campaignName, String name, RequestContext request)
        throws PersonalizationException {
        String wanted = name != null ? name : campaignName;
        Properties p = (Properties) load("collections").get(wanted);
        return p == null ? null : collection(wanted, p);
    }

    public ResourceCollection[] findAllResourceCollections(RequestContext request)
        throws PersonalizationException {
        List found = new ArrayList();
        for (Iterator i = load("collections").entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            found.add(collection((String) e.getKey(), (Properties) e.getValue()));
        }
        return (ResourceCollection[]) found.toArray(new ResourceCollection[found.size()]);
    }

    public Event findEvent(String name, RequestContext requestContext) throws PersonalizationException {
        Properties p = (Properties) load("events").get(name);
        return p == null ? null : new EventImpl(p.getProperty("userRule"), p.getProperty("executionRule"));
    }

    public ApplicationObject[] findAllApplicationObjects(RequestContext requestContext)
        throws PersonalizationException {
        List found = new ArrayList();
        for (Iterator i = load("applicationObjects").entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            Properties p = (Properties) e.getValue();
            found.add(new ApplicationObjectImpl((String) e.getKey(), p.getProperty("key"), p.getProperty("class")));
        }
        return (ApplicationObject[]) found.toArray(new ApplicationObject[found.size()]);
    }

    /**
     * ApplicationObjectRegistry passes a path (the object's name) or, with a null path, a context
     * key.
     */
    public ApplicationObject findApplicationObject(String campaignName, String applicationObjectName,
        RequestContext requestContext) throws PersonalizationException {
        ApplicationObject[] all = findAllApplicationObjects(requestContext);
        for (int i = 0; i < all.length; i++) {
            if (campaignName != null ? campaignName.equals(all[i].getApplicationObjectName())
                : applicationObjectName != null && applicationObjectName.equals(all[i].getContextKey())) {
                return all[i];
            }
        }
        return null;
    }

    private ResourceCollection collection(String name, Properties p) {
        Properties props = new Properties();
        for (Iterator i = p.stringPropertyNames().iterator(); i.hasNext(); ) {
            String field = (String) i.next();
            if (field.startsWith("property.")) props.setProperty(field.substring(9), p.getProperty(field));
        }
        return new ResourceCollection(name, p.getProperty("resourceType"), p.getProperty("resourceClass"),
            p.getProperty("managerClass"), p.getProperty("domainClass"), p.getProperty("translatorClass"), props);
    }

    /**
     * The repository folder, read from configuration on every call.
     */
    protected File folder() {
        File f = new File(PersConfig.getString(PersConfig.RULES_WORKSPACE_KEY, "repository"));
        return f.isAbsolute() ? f : new File(System.getProperty("pzn.root.dir", "."), f.getPath());
    }

    /**
     * Reads KIND.properties into name -> fields, in file order; a missing file has no definitions.
     */
    private Map load(String kind) throws PersonalizationException {
        final Map defs = new LinkedHashMap();
        File file = new File(folder(), kind + ".properties");
        if (log.isDebugEnabled()) log.debug("load", "reading", file);
        if (!file.isFile()) return defs;
        Properties ordered = new Properties() {
            public synchronized Object put(Object key, Object value) {
                String k = (String) key;
                int dot = k.indexOf('.');
                if (dot > 0) {
                    Properties fields = (Properties) defs.get(k.substring(0, dot));
                    if (fields == null) defs.put(k.substring(0, dot), fields = new Properties());
                    fields.setProperty(k.substring(dot + 1), ((String) value).trim());
                }
                return super.put(key, value);
            }
        };
        try (InputStream in = new FileInputStream(file)) {
            ordered.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new PersonalizationException("cannot read " + file, e);
        }
        return defs;
    }

    private static int intOf(Properties p, String field, int def) throws PersonalizationException {
        String v = p.getProperty(field);
        try {
            return v == null || v.length() == 0 ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new PersonalizationException("not a number: " + field + "=" + v, e);
        }
    }

    private static Date dateOf(Properties p, String field, Date def) throws PersonalizationException {
        String v = p.getProperty(field);
        if (v == null || v.length() == 0) return def;
        try {
            return new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(v);
        } catch (ParseException e) {
            throw new PersonalizationException("not a date (yyyy-MM-dd or yyyy-MM-dd HH:mm): " + field + "=" + v, e);
        }
    }

    /**
     * Start and stop are exclusive, as in CampaignsFinder.filterRuleMappings; a null bound is open.
     */
    private static boolean overlaps(Date start, Date stop, Date from, Date to) {
        return (from == null || stop.after(from)) && (to == null || start.before(to));
    }

    private static boolean samePath(String a, String b) {
        return a != null && b != null && path(a).equals(path(b));
    }

    /** Paths compare without leading or trailing slashes; null is the empty path. */
    private static String path(String s) {
        if (s == null) return "";
        s = s.trim();
        while (s.startsWith("/")) s = s.substring(1);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }
}
