// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The stand-in's state: tables of records (park, garage, berth, coupon, ...) seeded from a plain
 * data file and changed by the calls. A record is a map whose keys are the JSON fields.
 */
public class Store {

    public final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private int sequence = 1000;

    /** The file named by the system property "galridor.seed" (default stubs/server/seed.txt). */
    static Path seed() {
        return Paths.get(System.getProperty("galridor.seed", "stubs/server/seed.txt"));
    }

    /** Loads the seed file. */
    public static Store load() throws IOException {
        Store store = new Store();
        for (String line : Files.readAllLines(seed(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t");
            Map<String, Object> record = new LinkedHashMap<>();
            for (int i = 1; i < cells.length; i++) {
                int eq = cells[i].indexOf('=');
                record.put(cells[i].substring(0, eq), value(cells[i].substring(eq + 1)));
            }
            store.table(cells[0]).add(record);
        }
        return store;
    }

    private static Object value(String text) {
        if (text.matches("-?([1-9]\\d{0,8}|0)")) {
            return Integer.valueOf(text);
        }
        if (text.matches("-?\\d+\\.\\d+")) {
            return Double.valueOf(text);
        }
        return text;
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> match) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : table(table)) {
            if (match.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    public Map<String, Object> first(String table, String key, Object value) {
        for (Map<String, Object> record : table(table)) {
            if (String.valueOf(record.get(key)).equals(String.valueOf(value))) {
                return record;
            }
        }
        return null;
    }

    public int nextId() {
        return ++sequence;
    }

    /** A record's copy holding only the given keys, in that order. */
    public static Map<String, Object> pick(Map<String, Object> record, String... keys) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (String key : keys) {
            copy.put(key, record.get(key));
        }
        return copy;
    }
}
