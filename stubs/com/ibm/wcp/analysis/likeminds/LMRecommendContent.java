// Stand-in for the recommendation server's client, which in a real installation asks the
// recommendation server over the network for a user's predicted items. This one answers from
// recommendation data that the user gives it in <pzn.root.dir>/recommendations.properties
// (read on every call), one line per user, each item with the user's score for it:
//   <user>=<itemId>:<score>,<itemId>:<score>,...
//   <engine>.<user>=...   optional; used instead of the <user> line when that engine is asked
//                         (engine: engPreference, engActivity or engSampleItmAffinity)
// e.g.  bob=doc1:4.5,doc3:2,doc7:3.5
//       alice=doc1:5,doc2:4
// The item engine (engSampleItmAffinity) given context items scores each other item by the mean
// of its scores over the users whose line holds a context item. Context items are never
// recommended; include-only ids (fields) and the added filters (their values are item ids) keep
// only the items they name; maxItems > 0 keeps the best maxItems. The data is not split by
// collection, so collection and filter do not narrow it.
package com.ibm.wcp.analysis.likeminds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class LMRecommendContent implements ILMRecommendContent {

    /** The data file, under the directory named by the system property pzn.root.dir. */
    public static final String DATA_FILE = "recommendations.properties";

    private static final String[] ENGINES = {
        ILMRecommender.PREFERENCE, ILMRecommender.CLICKSTREAM, ILMRecommender.AFFINITY };

    private String exceptionStrategy;
    /** Filter name -> the item ids it lets through. */
    private final Map<String, Set<String>> filters = new HashMap<>();

    /** With "ignore" a malformed data entry is skipped; otherwise it throws. */
    public void setExceptionStrategy(String strategy) {
        this.exceptionStrategy = strategy;
    }

    public void addFilter(String filter, String[] filterURLs) {
        filters.put(filter, new HashSet<>(Arrays.asList(filterURLs)));
    }

    public void addFilter(String filter, String filterURL) {
        addFilter(filter, new String[] { filterURL });
    }

    public Object[][] getRecommendations(PznLmUser user, String collection, int maxItems,
                                         String filter, String strategy, String[] fields) {
        return getRecommendations(user, new PznLmItem[0], collection, maxItems, filter, strategy, fields);
    }

    /**
     * One row per recommended item, best score first: item id (String), score (Double), confidence
     * (Integer: how many users in the data scored the item), ratability (Double: that count over
     * the number of users), rating (Double: the user's own score for the item, 0 when none) and
     * average rating (Double: the item's mean score over the users who scored it).
     */
    public Object[][] getRecommendations(PznLmUser user, PznLmItem[] purchases, String collection,
                                         int maxItems, String filter, String strategy, String[] fields) {
        if (user == null || user.getResourceId() == null)
            return new Object[0][];
        Map<String, Map<String, Double>> data = load();
        // users: the plain <user> lines; engine lines only replace a user's line for their engine
        Map<String, Map<String, Double>> users = new HashMap<>();
        for (Map.Entry<String, Map<String, Double>> e : data.entrySet())
            if (engineOf(e.getKey()) == null)
                users.put(e.getKey(), e.getValue());
        String userId = user.getResourceId();
        Map<String, Double> own = users.getOrDefault(userId, new HashMap<>());

        Set<String> context = new HashSet<>();
        if (purchases != null)
            for (PznLmItem item : purchases)
                if (item != null && item.getResourceId() != null)
                    context.add(item.getResourceId());

        Map<String, Double> scores;
        if (ILMRecommender.AFFINITY.equals(strategy) && !context.isEmpty()) {
            Map<String, double[]> sums = new HashMap<>();   // item -> {sum, count}
            for (Map<String, Double> line : users.values()) {
                if (Collections.disjoint(line.keySet(), context))
                    continue;
                for (Map.Entry<String, Double> e : line.entrySet()) {
                    double[] s = sums.computeIfAbsent(e.getKey(), k -> new double[2]);
                    s[0] += e.getValue();
                    s[1]++;
                }
            }
            scores = new HashMap<>();
            for (Map.Entry<String, double[]> e : sums.entrySet())
                scores.put(e.getKey(), e.getValue()[0] / e.getValue()[1]);
        } else {
            scores = data.getOrDefault(strategy + "." + userId, own);
        }

        Set<String> includeOnly = fields == null || fields.length == 0 ? null : new HashSet<>(Arrays.asList(fields));
        List<String> items = new ArrayList<>();
        for (String id : scores.keySet()) {
            if (context.contains(id) || (includeOnly != null && !includeOnly.contains(id)))
                continue;
            boolean passes = true;
            for (Set<String> allowed : filters.values())
                passes &= allowed.contains(id);
            if (passes)
                items.add(id);
        }
        items.sort((a, b) -> {
            int c = Double.compare(scores.get(b), scores.get(a));
            return c != 0 ? c : a.compareTo(b);
        });
        if (maxItems > 0 && items.size() > maxItems)
            items = items.subList(0, maxItems);

        Object[][] rows = new Object[items.size()][];
        for (int i = 0; i < rows.length; i++) {
            String id = items.get(i);
            int count = 0;
            double sum = 0;
            for (Map<String, Double> line : users.values()) {
                Double s = line.get(id);
                if (s != null) {
                    count++;
                    sum += s;
                }
            }
            rows[i] = new Object[] { id, scores.get(id), Integer.valueOf(count),
                Double.valueOf(users.isEmpty() ? 0 : (double) count / users.size()),
                own.getOrDefault(id, 0.0), Double.valueOf(count == 0 ? 0 : sum / count) };
        }
        return rows;
    }

    private static String engineOf(String key) {
        for (String engine : ENGINES)
            if (key.startsWith(engine + "."))
                return engine;
        return null;
    }

    /** Key -> (item id -> score); no file means no recommendations. */
    private Map<String, Map<String, Double>> load() {
        Map<String, Map<String, Double>> data = new HashMap<>();
        File file = new File(System.getProperty("pzn.root.dir", "."), DATA_FILE);
        if (!file.isFile())
            return data;
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file + ": " + e, e);
        }
        for (String key : props.stringPropertyNames()) {
            Map<String, Double> line = new HashMap<>();
            for (String entry : props.getProperty(key).split(",")) {
                entry = entry.trim();
                int colon = entry.lastIndexOf(':');
                try {
                    if (colon < 1)
                        throw new NumberFormatException();
                    line.put(entry.substring(0, colon).trim(), Double.valueOf(entry.substring(colon + 1).trim()));
                } catch (RuntimeException e) {
                    if (entry.length() > 0 && !"ignore".equals(exceptionStrategy))
                        throw new IllegalArgumentException(file + ": entry '" + entry + "' of '" + key
                            + "' is not <itemId>:<score>");
                }
            }
            data.put(key, line);
        }
        return data;
    }
}
