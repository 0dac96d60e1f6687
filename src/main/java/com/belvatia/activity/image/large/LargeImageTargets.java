/*
 * Keeps a static map from a URL, with its query string stripped, to the target currently loading
 * it. register fills the map and remove empties it.
 */
package com.belvatia.activity.image.large;

import java.util.HashMap;
import java.util.Map;

public class LargeImageTargets {

    public static void remove(String key) {
        TargetStore.remove(key);
    }


    public static void register(String url, RegisteredTarget target) {
        TargetStore.put(url, target);
    }

    private static class TargetStore {
        private static final Map<String, RegisteredTarget> targets = new HashMap<>();
        private static final Map<String, Integer> counts = new HashMap<>();

        static void remove(String url) {
            targets.remove(stripQuery(url));
            counts.remove(stripQuery(url));
        }

        private static String stripQuery(String url) {
            // Keeps the text before the first '?', so "a.jpg?w=10" and "a.jpg?w=20" both map to
            // the key "a.jpg", and a second put replaces the first target.
            return url.split("\\?")[0];
        }

        static void put(String url, RegisteredTarget target) {
            targets.put(stripQuery(url), target);
        }
    }

    /**
     * Marker type with no methods, so any class can be registered by implementing it.
     */
    public interface RegisteredTarget {

    }
}
