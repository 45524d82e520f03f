/*
 * Builds and rewrites &-separated key=value strings. parseQuery splits a query into a map, sets
 * one field to a given value (replacing any existing value) and serialises the map back. No
 * percent-encoding or decoding is applied. Because a HashMap backs the result, the order of pairs
 * in the output is not fixed.
 */
package app.editor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class QueryString {
    private static final Pattern AMPERSAND = Pattern.compile("&");
    private static final Pattern EQUALS = Pattern.compile("=");

    public static String toQueryString(Map<String, String> fields) {
        return CollectionMapper.join("&", Iterables.map(
                new Function<Map.Entry<String, String>, String>() {
                    @Override
                    public String apply(Map.Entry<String, String> entry) {
                        return entry.getKey() + '=' + entry.getValue();
                    }
                },
                fields.entrySet()));
    }

    public static Parser<String> parseQuery(
            String query,
            String fieldName,
            String extraValue) {
        String[] pairs = AMPERSAND.split(query);
        Map<String, String> fields = new HashMap<>();
        Parser<Map<String, String>> parsed = null;
        for (String pair : pairs) {
            // Empty pieces from leading, trailing or doubled ampersands are skipped, so an empty
            // query yields an empty map.
            if (!pair.isEmpty()) {
                String[] kv = EQUALS.split(pair);
                // A value containing a second '=' fails the whole parse, and so does a missing
                // value: "a=" splits to one element because Pattern.split drops trailing empty
                // strings.
                if (kv.length != 2) {
                    parsed = Parser.fail(
                            "Invalid &-separated key=value queryString: \"" + query + '"');
                    break;
                }
                // A repeated key keeps its last value.
                fields.put(kv[0], kv[1]);
            }
        }
        if (parsed == null) {
            parsed = Parser.of(fields);
        }
        return parsed.map(
                new Function<Map<String, String>, String>() {
                    @Override
                    public String apply(Map<String, String> fieldMap) {
                        Map<String, String> result = new HashMap<>(fieldMap);
                        result.put(fieldName, extraValue);
                        return toQueryString(result);
                    }
                }
        );
    }
}
