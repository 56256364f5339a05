/*
 * Turns an arbitrary Java value into indented, line-based text with "key: value" lines, array
 * headers such as "items[3]:" and comma-separated table rows. encode runs two passes. normalize
 * first rebuilds the input as a tree whose nodes are null, String, Number, Boolean, LinkedHashMap
 * or NormalizedList; on the way it caps depth and array length, replaces cycles with a marker and
 * drops values that the Options say to skip. encodeValue then walks that tree and appends indented
 * lines to one list, which joinLines joins with newlines. The encoding methods cast with no
 * checks, so they must only receive normalized values; State holds the options and the objects on
 * the current normalization path for a single call.
 */
package kd.bos.mservice.abi.ai.rest.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the constructor is private, so the class is used only through its
 * encode entry points.
 */
public final class ToonEncoder {
    private static final String COMMA = ",";
    /**
     * A key that starts with a letter or underscore and then holds letters, digits, underscores or
     * dots is written bare, such as "user.name"; any other key, such as "user name" or "2nd", is
     * quoted and escaped.
     */
    private static final Pattern UNQUOTED_KEY =
            Pattern.compile("^[A-Za-z_][A-Za-z0-9_.]*$");
    /**
     * String values that look like numbers, such as "42", "-3.5" or "1E5", are quoted, so they
     * stay apart from Number values, which are written bare.
     */
    private static final Pattern NUMERIC_LIKE =
            Pattern.compile("^-?\\d+(?:\\.\\d+)?(?:e[+-]?\\d+)?$", Pattern.CASE_INSENSITIVE);
    /**
     * Digit strings with a leading zero, such as "007", are also kept quoted.
     */
    private static final Pattern LEADING_ZERO =
            Pattern.compile("^0\\d+$");
    /**
     * Added to a key to form the line "items_truncated: true", which follows a list that was cut
     * at maxArrayItems.
     */
    private static final String TRUNCATED_SUFFIX = "_truncated";
    /**
     * Joins the items of a primitive array inside one table cell, so [1,2,3] becomes 1|2|3; it is
     * also one of the delimiters that Options.delimiter accepts.
     */
    private static final String TABLE_ARRAY_CELL_DELIMITER = "|";
    /**
     * Sentinel compared by identity: it marks a key missing from a table row, which is written as
     * an empty cell, unlike a null value, which is written as null.
     */
    private static final Object EMPTY_TABLE_CELL = new Object();
    /**
     * Instances of exactly this class name may be encoded through their bean getters.
     */
    private static final String NORMALIZATION_RESULT_CLASS = "com.kingdee.abi.ai.recall.domain.AiOutputNormalizationDomain$NormalizationResult";
    private static final String RECALL_DTO_PACKAGE = "com.kingdee.abi.ai.recall.model.dto.";

    private ToonEncoder() {
    }

    public static String encode(final Object value) {
        return encode(value, Options.compact());
    }

    /**
     * A null options argument falls back to compact(). The result is empty when the normalized
     * root is itself skipped, for example a null root or an empty map under compact(); under
     * standard() a null root gives "null".
     */
    public static String encode(final Object value, final Options options) {
        final Options actualOptions = options == null ? Options.compact() : options;
        final State state = new State(actualOptions);
        final Object normalized = normalize(value, state, 0);
        if (shouldSkip(normalized, actualOptions)) {
            return "";
        }

        // The root has no key, so a root map is written without a header line and its entries
        // start at depth 0.
        final List<String> lines = new ArrayList<String>();
        encodeValue(normalized, null, 0, lines, actualOptions);
        return joinLines(lines);
    }

    /**
     * Chooses a layout from the normalized type. A primitive gives "key: value", or only the value
     * when there is no key. A list gives an array header and body. A map gives a "key:" line with
     * its entries one level deeper; an empty map leaves just "key:". Values of other types write
     * nothing, and normalization does not produce any.
     */
    private static void encodeValue(final Object value, final String key, final int depth,
                                    final List<String> lines, final Options options) {
        if (isPrimitive(value)) {
            if (key == null) {
                addLine(lines, depth, encodePrimitive(value, options.delimiter), options);
            } else {
                addLine(lines, depth, encodeKey(key) + ": " + encodePrimitive(value, options.delimiter), options);
            }
            return;
        }

        if (value instanceof List) {
            encodeArrayLines(key, asNormalizedList(value), depth, lines, options);
            // The metadata line comes after the array's own lines at the header's depth, for
            // example "items[10000]: ..." followed by "items_truncated: true".
            if (isTruncatedList(value)) {
                addTruncationMetadataLine(key, depth, lines, options);
            }
            return;
        }

        if (value instanceof Map) {
            final Map<String, Object> object = asNormalizedMap(value);
            if (key != null) {
                addLine(lines, depth, encodeKey(key) + ":", options);
                if (!object.isEmpty()) {
                    encodeObjectLines(object, depth + 1, lines, options);
                }
            } else {
                encodeObjectLines(object, depth, lines, options);
            }
        }
    }

    private static void encodeObjectLines(final Map<String, Object> object, final int depth,
                                          final List<String> lines, final Options options) {
        // Entries come out in the map's insertion order, which normalizeMap takes from the source
        // map.
        for (final Map.Entry<String, Object> entry : object.entrySet()) {
            encodeValue(entry.getValue(), entry.getKey(), depth, lines, options);
        }
    }

    /**
     * Tries four layouts in order. An empty list gives "tags[0]:". All primitives give one line
     * such as "tags[3]: a,b,c". Lists of primitive lists give a header and one "- [2]: 1,2" item
     * per inner list. Maps with a tabular header give "users[2]{id,name}:" followed by rows such
     * as "1,Ann". Anything else is written as dash list items.
     */
    private static void encodeArrayLines(final String key, final List<Object> values, final int depth,
                                         final List<String> lines, final Options options) {
        if (values.isEmpty()) {
            addLine(lines, depth, formatHeader(key, values.size(), null, options), options);
            return;
        }

        if (isPrimitiveArray(values)) {
            addLine(lines, depth, encodeInlineArrayLine(key, values, options), options);
            return;
        }

        if (isArrayOfPrimitiveArrays(values)) {
            addLine(lines, depth, formatHeader(key, values.size(), null, options), options);
            for (final Object value : values) {
                addListItemLine(lines, depth + 1,
                        encodeInlineArrayLine(null, asNormalizedList(value), options), options);
            }
            return;
        }

        if (isArrayOfObjects(values)) {
            final List<String> header = extractTabularHeader(values, options);
            // The header is null when rows have different keys or hold nested values and the
            // sparse option is off or cannot apply; such maps fall back to list items.
            if (header != null) {
                addLine(lines, depth, formatHeader(key, values.size(), header, options), options);
                writeTabularRows(values, header, depth + 1, lines, options);
            } else {
                encodeMixedArrayAsListItems(key, values, depth, lines, options);
            }
            return;
        }

        encodeMixedArrayAsListItems(key, values, depth, lines, options);
    }

    /**
     * For example, key "nums" with the Doubles 1.0 and 2.50 and a comma delimiter gives "nums[2]:
     * 1,2.5".
     */
    private static String encodeInlineArrayLine(final String key, final List<Object> values, final Options options) {
        final String header = formatHeader(key, values.size(), null, options);
        if (values.isEmpty()) {
            return header;
        }
        return header + " " + encodeAndJoinPrimitives(values, options.delimiter);
    }

    /**
     * Writes one line per row with cells in header order, so under header {id,name} the row {id:2}
     * gives "2," and the row {name:Bo,id:3} gives "3,Bo".
     */
    private static void writeTabularRows(final List<Object> values, final List<String> header,
                                         final int depth, final List<String> lines, final Options options) {
        for (final Object value : values) {
            final Map<String, Object> row = asNormalizedMap(value);
            final List<Object> cells = new ArrayList<Object>(header.size());
            for (final String key : header) {
                cells.add(toTabularCell(row, key, options));
            }
            addLine(lines, depth, encodeAndJoinTableCells(cells, options.delimiter), options);
        }
    }

    /**
     * A key absent from the row yields the sentinel rather than null. A list can only reach this
     * point when header extraction accepted it as a primitive array, and with the stringify option
     * it becomes a single text cell such as "a|b".
     */
    private static Object toTabularCell(final Map<String, Object> row, final String key, final Options options) {
        if (!row.containsKey(key)) {
            return EMPTY_TABLE_CELL;
        }
        final Object value = row.get(key);
        if (value instanceof List && options.stringifyPrimitiveArrayCells) {
            return stringifyPrimitiveArrayCell(asNormalizedList(value));
        }
        return value;
    }

    /**
     * A value fits a table cell if it is primitive, or, with stringifyPrimitiveArrayCells on, if
     * it is a list holding only primitives.
     */
    private static boolean isTabularCellValue(final Object value, final Options options) {
        return isPrimitive(value)
                || (options.stringifyPrimitiveArrayCells
                && value instanceof List
                && isPrimitiveArray(asNormalizedList(value)));
    }

    /**
     * The header carries only the count, and each item is written with a leading "- " one level
     * deeper.
     */
    private static void encodeMixedArrayAsListItems(final String key, final List<Object> values, final int depth,
                                                    final List<String> lines, final Options options) {
        addLine(lines, depth, formatHeader(key, values.size(), null, options), options);
        for (final Object value : values) {
            encodeListItemValue(value, depth + 1, lines, options);
        }
    }

    /**
     * Writes one item of a non-tabular list. A primitive becomes "- value". A primitive list
     * becomes "- [2]: a,b". Any other list becomes "- [n]:" with its items one level deeper, and
     * its truncation flag is written as "truncated: true" one level below the dash. A map is
     * handed to encodeObjectAsListItem.
     */
    private static void encodeListItemValue(final Object value, final int depth,
                                            final List<String> lines, final Options options) {
        if (isPrimitive(value)) {
            addListItemLine(lines, depth, encodePrimitive(value, options.delimiter), options);
            return;
        }

        if (value instanceof List) {
            final List<Object> values = asNormalizedList(value);
            if (isPrimitiveArray(values)) {
                addListItemLine(lines, depth, encodeInlineArrayLine(null, values, options), options);
            } else {
                addListItemLine(lines, depth, formatHeader(null, values.size(), null, options), options);
                for (final Object item : values) {
                    encodeListItemValue(item, depth + 1, lines, options);
                }
            }
            if (isTruncatedList(value)) {
                addLine(lines, depth + 1, "truncated: true", options);
            }
            return;
        }

        if (value instanceof Map) {
            encodeObjectAsListItem(asNormalizedMap(value), depth, lines, options);
        }
    }

    /**
     * Puts the first entry on the dash line and writes the remaining entries at depth + 1. With
     * indent 2, {id:1,name:A} at depth 1 becomes "  - id: 1" and "    name: A", so the later keys
     * line up under the first one. An empty map becomes a lone "-".
     */
    private static void encodeObjectAsListItem(final Map<String, Object> object, final int depth,
                                               final List<String> lines, final Options options) {
        if (object.isEmpty()) {
            addLine(lines, depth, "-", options);
            return;
        }

        final Iterator<Map.Entry<String, Object>> iterator = object.entrySet().iterator();
        final Map.Entry<String, Object> first = iterator.next();
        final List<Map.Entry<String, Object>> rest = new ArrayList<Map.Entry<String, Object>>();
        while (iterator.hasNext()) {
            rest.add(iterator.next());
        }

        final String firstKey = first.getKey();
        final Object firstValue = first.getValue();
        // When the first value is a list of maps with a tabular header, the header goes on the
        // dash line and the rows go at depth + 2, one level below the sibling keys, which stay at
        // depth + 1.
        if (firstValue instanceof List && isArrayOfObjects(asNormalizedList(firstValue))) {
            final List<Object> rows = asNormalizedList(firstValue);
            final List<String> header = extractTabularHeader(rows, options);
            if (header != null) {
                addListItemLine(lines, depth, formatHeader(firstKey, rows.size(), header, options), options);
                writeTabularRows(rows, header, depth + 2, lines, options);
                if (isTruncatedList(firstValue)) {
                    // The truncation line sits at the siblings' depth, right after the rows.
                    addLine(lines, depth + 1, truncationMetadataLine(firstKey, options), options);
                }
                encodeRestObject(rest, depth + 1, lines, options);
                return;
            }
        }

        if (isPrimitive(firstValue)) {
            addListItemLine(lines, depth,
                    encodeKey(firstKey) + ": " + encodePrimitive(firstValue, options.delimiter), options);
        } else if (firstValue instanceof List) {
            final List<Object> values = asNormalizedList(firstValue);
            if (isPrimitiveArray(values)) {
                addListItemLine(lines, depth, encodeInlineArrayLine(firstKey, values, options), options);
            } else {
                addListItemLine(lines, depth, formatHeader(firstKey, values.size(), null, options), options);
                for (final Object item : values) {
                    encodeListItemValue(item, depth + 2, lines, options);
                }
            }
            if (isTruncatedList(firstValue)) {
                addLine(lines, depth + 1, truncationMetadataLine(firstKey, options), options);
            }
        } else if (firstValue instanceof Map) {
            // A map as the first value opens with "- key:" on the dash line, and its own entries
            // go at depth + 2.
            addListItemLine(lines, depth, encodeKey(firstKey) + ":", options);
            final Map<String, Object> nested = asNormalizedMap(firstValue);
            if (!nested.isEmpty()) {
                encodeObjectLines(nested, depth + 2, lines, options);
            }
        }
        encodeRestObject(rest, depth + 1, lines, options);
    }

    private static void encodeRestObject(final List<Map.Entry<String, Object>> rest, final int depth,
                                         final List<String> lines, final Options options) {
        for (final Map.Entry<String, Object> entry : rest) {
            encodeValue(entry.getValue(), entry.getKey(), depth, lines, options);
        }
    }

    /**
     * Returns the table column names, or null to mean the rows need list items. The strict path
     * uses the first row's keys when each row has exactly those keys with primitive values, so
     * [{id:1,n:a},{n:b,id:2}] gives [id,n]. Otherwise, and only with tabulateSparseObjects on, it
     * uses the union of keys from collectSparseTabularHeader.
     */
    private static List<String> extractTabularHeader(final List<Object> values, final Options options) {
        if (values.isEmpty()) {
            return null;
        }

        final Map<String, Object> firstRow = asNormalizedMap(values.get(0));
        // An empty first row leaves no keys for the strict path, so only sparse collection can
        // build a header.
        if (firstRow.isEmpty()) {
            if (!options.tabulateSparseObjects) {
                return null;
            }
            final List<String> sparseHeader = collectSparseTabularHeader(values, options);
            return sparseHeader.isEmpty() ? null : sparseHeader;
        }

        List<String> header = new ArrayList<String>(firstRow.keySet());
        if (isStrictTabularArray(values, header)) {
            return header;
        }

        if (!options.tabulateSparseObjects) {
            return null;
        }

        header = collectSparseTabularHeader(values, options);
        return header.isEmpty() ? null : header;
    }

    /**
     * Equal size together with containing each header key means every row has the same key set,
     * though the order may differ; writeTabularRows reorders the cells by the header.
     */
    private static boolean isStrictTabularArray(final List<Object> values, final List<String> header) {
        for (final Object value : values) {
            final Map<String, Object> row = asNormalizedMap(value);
            if (row.size() != header.size()) {
                return false;
            }
            for (final String key : header) {
                if (!row.containsKey(key) || !isPrimitive(row.get(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Collects keys in the order first seen across rows, so [{a:1},{b:2}] gives [a,b] and the rows
     * "1," and ",2". If any value does not fit a cell, the result is empty, which the caller
     * treats as no header. Rows that are all empty also give an empty result.
     */
    private static List<String> collectSparseTabularHeader(final List<Object> values, final Options options) {
        final List<String> header = new ArrayList<String>();
        for (final Object value : values) {
            final Map<String, Object> row = asNormalizedMap(value);
            for (final Map.Entry<String, Object> entry : row.entrySet()) {
                if (!isTabularCellValue(entry.getValue(), options)) {
                    return new ArrayList<String>();
                }
                if (!header.contains(entry.getKey())) {
                    header.add(entry.getKey());
                }
            }
        }
        return header;
    }

    /**
     * Rebuilds one value at the given nesting depth; the root is at depth 0 and each map entry or
     * list item is one deeper. A null stays null at any depth because it is checked before the
     * depth limit. Past maxDepth, any value, scalars included, becomes "[maxDepth]"; with maxDepth
     * 1, the grandchildren of the root are replaced.
     */
    private static Object normalize(final Object value, final State state, final int depth) {
        if (value == null) {
            return null;
        }
        if (depth > state.options.maxDepth) {
            return "[maxDepth]";
        }
        if (isScalar(value)) {
            return normalizeScalar(value);
        }
        // An Optional is unwrapped without being pushed onto the path, and an empty one becomes
        // null, which compact options then drop.
        if (value instanceof Optional) {
            final Optional<?> optional = (Optional<?>) value;
            return optional.isPresent() ? normalize(optional.get(), state, depth + 1) : null;
        }
        // Only objects on the current path count, because pop runs after each subtree. An object
        // shared by two siblings is encoded twice, and only a true cycle gives "[Circular]".
        if (state.isVisiting(value)) {
            return "[Circular]";
        }

        state.push(value);
        try {
            if (value instanceof Map) {
                return normalizeMap((Map<?, ?>) value, state, depth);
            }
            if (value instanceof JSONObject) {
                return normalizeMap(((JSONObject) value).toMap(), state, depth);
            }
            // A JSONArray is converted whole before toList, so maxArrayItems does not cap it and
            // it is never marked truncated.
            if (value instanceof JSONArray) {
                return normalizeList(((JSONArray) value).toList(), false, state, depth);
            }

            final ListSource list = toList(value, state.options);
            if (list != null) {
                return normalizeList(list.values, list.truncated, state, depth);
            }

            // Allowed model types become maps. Everything else, such as java.* types like UUID,
            // falls through to its toString text.
            final Map<String, Object> object = pojoToMap(value);
            if (object != null) {
                return normalizeMap(object, state, depth);
            }
            return String.valueOf(value);
        } finally {
            state.pop(value);
        }
    }

    /**
     * Keys become strings through String.valueOf, so a null key becomes "null", and two keys with
     * the same text collapse into one entry where the later value wins. Entries whose normalized
     * value is skipped disappear from the map.
     */
    private static Map<String, Object> normalizeMap(final Map<?, ?> source, final State state, final int depth) {
        final Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (final Map.Entry<?, ?> entry : source.entrySet()) {
            final Object normalized = normalize(entry.getValue(), state, depth + 1);
            if (!shouldSkip(normalized, state.options)) {
                result.put(String.valueOf(entry.getKey()), normalized);
            }
        }
        return result;
    }

    /**
     * Skipped items are left out, so the count in the array header is the number kept. The
     * capacity is based on the source size before skipping.
     */
    private static NormalizedList normalizeList(final List<Object> source, final boolean truncated,
                                                final State state, final int depth) {
        final NormalizedList result = new NormalizedList(source.size(), truncated);
        for (final Object item : source) {
            final Object normalized = normalize(item, state, depth + 1);
            if (!shouldSkip(normalized, state.options)) {
                result.add(normalized);
            }
        }
        return result;
    }

    private static Map<String, Object> pojoToMap(final Object value) {
        final Class<?> type = value.getClass();
        if (type.getName().startsWith("java.")) {
            return null;
        }
        if (!isPojoEncodingAllowed(type)) {
            return null;
        }

        // Fields annotated with @ApiParam take precedence; bean properties are the fallback for allowed types.
        final Map<String, PropertyDescriptor> properties = beanPropertyDescriptors(type);
        final Map<String, Object> fieldValues = apiFieldsToMap(value, type, properties);
        if (!fieldValues.isEmpty()) {
            return fieldValues;
        }
        return isBeanPropertyEncodingAllowed(type) ? beanPropertiesToMap(value, properties) : null;
    }

    private static Map<String, Object> apiFieldsToMap(final Object value, final Class<?> type,
                                                      final Map<String, PropertyDescriptor> properties) {
        final Map<String, Object> result = new LinkedHashMap<String, Object>();
        final List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            hierarchy.add(0, current);
        }

        for (final Class<?> klass : hierarchy) {
            final Field[] fields = klass.getDeclaredFields();
            for (final Field field : fields) {
                final int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers)
                        || Modifier.isTransient(modifiers)
                        || field.isSynthetic()
                        || field.getAnnotation(ApiParam.class) == null) {
                    continue;
                }

                final PropertyDescriptor descriptor = properties.get(field.getName());
                final Method readMethod = descriptor == null ? null : descriptor.getReadMethod();
                if (!isPublicNoArgReadMethod(readMethod)) {
                    continue;
                }

                try {
                    // A getter that returns null still adds an entry, so the map is non-empty and
                    // the bean fallback is not used; normalizeMap may then drop the null.
                    result.put(field.getName(), readMethod.invoke(value));
                } catch (Exception ignored) {
                    // Skip inaccessible properties.
                }
            }
        }
        return result;
    }

    private static Map<String, PropertyDescriptor> beanPropertyDescriptors(final Class<?> type) {
        final Map<String, PropertyDescriptor> result = new LinkedHashMap<String, PropertyDescriptor>();
        try {
            final BeanInfo beanInfo = Introspector.getBeanInfo(type, Object.class);
            for (final PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
                result.put(descriptor.getName(), descriptor);
            }
        } catch (Exception ignored) {
            // Introspection failures leave the type without readable properties.
        }
        return result;
    }

    /**
     * Reads every property that has a public no-arg getter, in the order of the descriptor map. A
     * getter that throws leaves its property out instead of failing the whole encode.
     */
    private static Map<String, Object> beanPropertiesToMap(final Object value,
                                                           final Map<String, PropertyDescriptor> properties) {
        final Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (final PropertyDescriptor descriptor : properties.values()) {
            final Method readMethod = descriptor.getReadMethod();
            if (!isPublicNoArgReadMethod(readMethod)) {
                continue;
            }
            try {
                result.put(descriptor.getName(), readMethod.invoke(value));
            } catch (Exception ignored) {
                // Skip inaccessible properties.
            }
        }
        return result;
    }

    private static boolean isPublicNoArgReadMethod(final Method method) {
        return method != null
                && Modifier.isPublic(method.getModifiers())
                && method.getParameterTypes().length == 0;
    }

    private static boolean isPojoEncodingAllowed(final Class<?> type) {
        return type.getAnnotation(ApiModel.class) != null
                || isRecallDto(type)
                || isBeanPropertyEncodingAllowed(type);
    }

    private static boolean isBeanPropertyEncodingAllowed(final Class<?> type) {
        return isRecallDto(type) || NORMALIZATION_RESULT_CLASS.equals(type.getName());
    }

    private static boolean isRecallDto(final Class<?> type) {
        return type.getName().startsWith(RECALL_DTO_PACKAGE);
    }

    /**
     * Character, other CharSequence, Enum and temporal values become strings, and Date becomes an
     * ISO instant. A Date whose toInstant() throws falls back to its toString(). NaN and infinite
     * floats become null, so they are dropped by default.
     */
    private static Object normalizeScalar(final Object value) {
        if (value instanceof Character
                || value instanceof CharSequence
                || value instanceof Enum
                || value instanceof TemporalAccessor) {
            return String.valueOf(value);
        }
        if (value instanceof Date) {
            try {
                return ((Date) value).toInstant().toString();
            } catch (Exception ex) {
                return String.valueOf(value);
            }
        }
        if (value instanceof Float) {
            final float number = (Float) value;
            return Float.isNaN(number) || Float.isInfinite(number) ? null : value;
        }
        if (value instanceof Double) {
            final double number = (Double) value;
            return Double.isNaN(number) || Double.isInfinite(number) ? null : value;
        }
        // Other Numbers, BigDecimal and BigInteger included, and Booleans pass through unchanged
        // for formatNumber and encodePrimitive to format.
        return value;
    }

    /**
     * Only null, an empty string, an empty list and an empty map can be skipped, each under its
     * own flag; zero, false and whitespace-only strings are always kept.
     */
    private static boolean shouldSkip(final Object value, final Options options) {
        if (value == null) {
            return options.skipNulls;
        }
        if (value instanceof String && ((String) value).length() == 0) {
            return options.skipEmptyStrings;
        }
        if (value instanceof List && ((List<?>) value).isEmpty()) {
            return options.skipEmptyCollections;
        }
        if (value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
            return options.skipEmptyCollections;
        }
        return false;
    }

    /**
     * Returns null for values that are not Iterable or arrays. Strings are refused first even
     * though some CharSequence types are Iterable. The caller then tries the POJO path.
     */
    private static ListSource toList(final Object value, final Options options) {
        if (value == null || value instanceof CharSequence || value instanceof Map) {
            return null;
        }

        if (value instanceof Iterable) {
            // The capacity comes from the collection size when it is known and is capped at
            // maxArrayItems, so a huge collection does not allocate more slots than will be
            // filled.
            final int initialCapacity = value instanceof Collection
                    ? Math.min(((Collection<?>) value).size(), options.maxArrayItems)
                    : Math.min(16, options.maxArrayItems);
            final List<Object> result = new ArrayList<Object>(initialCapacity);
            final Iterator<?> iterator = ((Iterable<?>) value).iterator();
            int count = 0;
            boolean truncated = false;
            while (iterator.hasNext()) {
                // The flag is set only when another element exists past the limit. With
                // maxArrayItems 3, five items give three kept and truncated, while exactly three
                // give three kept and not truncated.
                if (count >= options.maxArrayItems) {
                    truncated = true;
                    break;
                }
                result.add(iterator.next());
                count++;
            }
            return new ListSource(result, truncated);
        }

        // Primitive arrays such as int[] are boxed item by item through Array.get, and the
        // truncated flag compares the full length with the copied length.
        if (value.getClass().isArray()) {
            final int length = Array.getLength(value);
            final int copyLength = Math.min(length, options.maxArrayItems);
            final List<Object> result = new ArrayList<Object>(copyLength);
            for (int i = 0; i < copyLength; i++) {
                result.add(Array.get(value, i));
            }
            return new ListSource(result, length > copyLength);
        }

        return null;
    }

    /**
     * An empty list is not treated as a list of maps, so an empty list never gets a tabular
     * header.
     */
    private static boolean isArrayOfObjects(final List<Object> values) {
        if (values.isEmpty()) {
            return false;
        }
        for (final Object value : values) {
            if (!(value instanceof Map)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty inner list passes because isPrimitiveArray is vacuously true, so [[],[1]] qualifies
     * and is written as "- [0]:" and "- [1]: 1".
     */
    private static boolean isArrayOfPrimitiveArrays(final List<Object> values) {
        if (values.isEmpty()) {
            return false;
        }
        for (final Object value : values) {
            if (!(value instanceof List) || !isPrimitiveArray(asNormalizedList(value))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for an empty list as well, since no item fails the check.
     */
    private static boolean isPrimitiveArray(final List<Object> values) {
        for (final Object value : values) {
            if (!isPrimitive(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * After normalization these are the only leaf types; maps and NormalizedLists are the only
     * containers.
     */
    private static boolean isPrimitive(final Object value) {
        return value == null || value instanceof String || value instanceof Number || value instanceof Boolean;
    }

    /**
     * Values that match here go through normalizeScalar instead of being traversed, which is why a
     * String never reaches toList or the POJO path.
     */
    private static boolean isScalar(final Object value) {
        return value == null
                || value instanceof CharSequence
                || value instanceof Number
                || value instanceof Boolean
                || value instanceof Character
                || value instanceof Enum
                || value instanceof Date
                || value instanceof BigDecimal
                || value instanceof BigInteger
                || value instanceof TemporalAccessor;
    }

    /**
     * Unchecked cast that holds because normalizeMap builds maps with String keys.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> asNormalizedMap(final Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asNormalizedList(final Object value) {
        return (List<Object>) value;
    }

    /**
     * Only a NormalizedList carries the flag; any other List counts as not truncated.
     */
    private static boolean isTruncatedList(final Object value) {
        return value instanceof NormalizedList && ((NormalizedList) value).truncated;
    }

    private static void addTruncationMetadataLine(final String key, final int depth,
                                                  final List<String> lines, final Options options) {
        addLine(lines, depth, truncationMetadataLine(key, options), options);
    }

    /**
     * With no key the line is "truncated: true"; otherwise the suffix is added before quoting, so
     * the key "my list" gives "\"my list_truncated\": true".
     */
    private static String truncationMetadataLine(final String key, final Options options) {
        final String metadataKey = key == null ? "truncated" : key + TRUNCATED_SUFFIX;
        return encodeKey(metadataKey) + ": true";
    }

    /**
     * Builds headers such as "users[2]{id,name}:". A non-comma delimiter is written inside the
     * brackets and also separates the field names, so a tab delimiter gives
     * "users[2\t]{id\tname}:". A null key gives a bare "[2]:" for list items.
     */
    private static String formatHeader(final String key, final int length, final List<String> fields,
                                       final Options options) {
        final StringBuilder builder = new StringBuilder();
        if (key != null) {
            builder.append(encodeKey(key));
        }
        builder.append('[').append(length);
        if (!COMMA.equals(options.delimiter)) {
            builder.append(options.delimiter);
        }
        builder.append(']');
        if (fields != null) {
            builder.append('{');
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    builder.append(options.delimiter);
                }
                builder.append(encodeKey(fields.get(i)));
            }
            builder.append('}');
        }
        builder.append(':');
        return builder.toString();
    }

    /**
     * The delimiter is passed on so that any string containing it is quoted instead of splitting
     * the line.
     */
    private static String encodeAndJoinPrimitives(final List<Object> values, final String delimiter) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(delimiter);
            }
            builder.append(encodePrimitive(values.get(i), delimiter));
        }
        return builder.toString();
    }

    /**
     * The sentinel writes nothing between delimiters, while a real null writes "null".
     */
    private static String encodeAndJoinTableCells(final List<Object> values, final String delimiter) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(delimiter);
            }
            final Object value = values.get(i);
            if (value != EMPTY_TABLE_CELL) {
                builder.append(encodePrimitive(value, delimiter));
            }
        }
        return builder.toString();
    }

    /**
     * Writes items without quotes and joined by "|", so [1,"a",true] gives 1|a|true. If any item's
     * text already contains "|", the JSON-like form is used instead so the items stay separable.
     */
    private static String stringifyPrimitiveArrayCell(final List<Object> values) {
        if (hasArrayCellDelimiterConflict(values)) {
            return stringifyJsonLikeArrayCell(values);
        }
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(TABLE_ARRAY_CELL_DELIMITER);
            }
            final Object value = values.get(i);
            if (value == null) {
                builder.append("null");
            } else if (value instanceof Number) {
                builder.append(formatNumber((Number) value));
            } else {
                builder.append(String.valueOf(value));
            }
        }
        return builder.toString();
    }

    private static boolean hasArrayCellDelimiterConflict(final List<Object> values) {
        for (final Object value : values) {
            if (value != null && String.valueOf(value).contains(TABLE_ARRAY_CELL_DELIMITER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strings are quoted and escaped, numbers go through formatNumber and booleans are written
     * bare. The result later passes through encodePrimitive as a string and is quoted again
     * because of its brackets, so ["a|b"] ends up as "[\"a|b\"]".
     */
    private static String stringifyJsonLikeArrayCell(final List<Object> values) {
        final StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            final Object value = values.get(i);
            if (value == null) {
                builder.append("null");
            } else if (value instanceof Number) {
                builder.append(formatNumber((Number) value));
            } else if (value instanceof Boolean) {
                builder.append(String.valueOf(value));
            } else {
                builder.append('"').append(escapeString(String.valueOf(value))).append('"');
            }
        }
        builder.append(']');
        return builder.toString();
    }

    /**
     * A String that falls through here may still be written bare if isSafeUnquoted allows it;
     * Booleans and Numbers are never quoted.
     */
    private static String encodePrimitive(final Object value, final String delimiter) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value instanceof Number) {
            return formatNumber((Number) value);
        }
        return encodeStringLiteral(String.valueOf(value), delimiter);
    }

    /**
     * BigDecimal 1.50 becomes "1.5" and 1E+3 becomes "1000", because toPlainString avoids
     * exponents. A Double or Float goes through its own shortest text, so 2.0 becomes "2", 1.0E10
     * becomes "10000000000" and Float 0.1 stays "0.1".
     */
    private static String formatNumber(final Number value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof BigInteger) {
            return value.toString();
        }
        if (value instanceof Double || value instanceof Float) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        // Integer, Long, Short, Byte and other Number types use their own toString.
        return value.toString();
    }

    private static String encodeStringLiteral(final String value, final String delimiter) {
        // For example, hello world stays bare because inner spaces are allowed, while "42" and
        // "a:b" are quoted.
        if (isSafeUnquoted(value, delimiter)) {
            return value;
        }
        return "\"" + escapeString(value) + "\"";
    }

    private static String encodeKey(final String key) {
        if (UNQUOTED_KEY.matcher(key).matches()) {
            return key;
        }
        return "\"" + escapeString(key) + "\"";
    }

    /**
     * A string stays bare only if the encoded text cannot be read as something else. It must not
     * be empty, padded with whitespace, a literal such as true or null, or number-like. It must
     * not contain a structural character or the active delimiter, and it must not start with "-",
     * which opens list items. So "a,b" is quoted under a comma delimiter but bare under a tab.
     */
    private static boolean isSafeUnquoted(final String value, final String delimiter) {
        if (value.length() == 0) {
            return false;
        }
        if (!value.equals(value.trim())) {
            return false;
        }
        if ("true".equals(value) || "false".equals(value) || "null".equals(value)) {
            return false;
        }
        if (NUMERIC_LIKE.matcher(value).matches() || LEADING_ZERO.matcher(value).matches()) {
            return false;
        }
        if (value.indexOf(':') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\\') >= 0) {
            return false;
        }
        if (value.indexOf('[') >= 0 || value.indexOf(']') >= 0 || value.indexOf('{') >= 0 || value.indexOf('}') >= 0) {
            return false;
        }
        if (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0 || value.indexOf('\t') >= 0) {
            return false;
        }
        if (value.contains(delimiter)) {
            return false;
        }
        return !value.startsWith("-");
    }

    /**
     * The backslash is replaced first so that the backslashes added by the later replacements are
     * not doubled; a"b becomes a\"b.
     */
    private static String escapeString(final String value) {
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    /**
     * Puts indent * depth spaces before the content, so indent 2 at depth 3 gives six spaces.
     * Content holds no raw line breaks, because strings and keys that contain them are quoted with
     * escapes.
     */
    private static void addLine(final List<String> lines, final int depth, final String content, final Options options) {
        final StringBuilder builder = new StringBuilder(options.indent * depth + content.length());
        for (int i = 0; i < options.indent * depth; i++) {
            builder.append(' ');
        }
        builder.append(content);
        lines.add(builder.toString());
    }

    private static void addListItemLine(final List<String> lines, final int depth, final String content,
                                        final Options options) {
        addLine(lines, depth, "- " + content, options);
    }

    /**
     * Adds no trailing newline, and an empty line list gives an empty string, as for an empty root
     * map under standard().
     */
    private static String joinLines(final List<String> lines) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(lines.get(i));
        }
        return builder.toString();
    }

    /**
     * Mutable settings whose setters return this for chaining. The defaults skip nulls, empty
     * strings and empty collections, and use maxDepth 10, at most 10,000 array items, an indent of
     * 2 and a comma delimiter, with sparse tables and array cells turned off.
     */
    public static final class Options {
        private boolean skipNulls = true;
        private boolean skipEmptyStrings = true;
        private boolean skipEmptyCollections = true;
        private int maxDepth = 10;
        private int maxArrayItems = 10_000;
        private int indent = 2;
        private String delimiter = COMMA;
        private boolean tabulateSparseObjects;
        private boolean stringifyPrimitiveArrayCells;

        public static Options compact() {
            return new Options();
        }

        /**
         * Adds tables for rows whose keys differ and lets primitive arrays sit inside table cells
         * as "a|b" text.
         */
        public static Options alignedCompact() {
            return new Options()
                    .tabulateSparseObjects(true)
                    .stringifyPrimitiveArrayCells(true);
        }

        /**
         * Returns a new instance with the same settings as alignedCompact.
         */
        public static Options llmCompact() {
            return alignedCompact();
        }

        /**
         * Keeps nulls, empty strings and empty collections, so they appear as "null", quoted empty
         * text and zero-length headers.
         */
        public static Options standard() {
            return new Options()
                    .skipNulls(false)
                    .skipEmptyStrings(false)
                    .skipEmptyCollections(false);
        }

        public Options skipNulls(final boolean skipNulls) {
            this.skipNulls = skipNulls;
            return this;
        }

        public Options skipEmptyStrings(final boolean skipEmptyStrings) {
            this.skipEmptyStrings = skipEmptyStrings;
            return this;
        }

        public Options skipEmptyCollections(final boolean skipEmptyCollections) {
            this.skipEmptyCollections = skipEmptyCollections;
            return this;
        }

        /**
         * Not validated: with 0 only the root is kept and its children become "[maxDepth]", and a
         * negative value replaces even the root.
         */
        public Options maxDepth(final int maxDepth) {
            this.maxDepth = maxDepth;
            return this;
        }

        public Options maxArrayItems(final int maxArrayItems) {
            // A zero or negative limit resets to the default of 10,000.
            this.maxArrayItems = maxArrayItems <= 0 ? 10_000 : maxArrayItems;
            return this;
        }

        public Options indent(final int indent) {
            // A zero or negative indent resets to 2 spaces per level.
            this.indent = indent <= 0 ? 2 : indent;
            return this;
        }

        /**
         * Only comma, "|" or tab is accepted; any other value, null included, leaves the previous
         * delimiter in place. Under "|", stringified array cells such as a|b contain the delimiter
         * and are therefore quoted.
         */
        public Options delimiter(final String delimiter) {
            if (COMMA.equals(delimiter) || TABLE_ARRAY_CELL_DELIMITER.equals(delimiter) || "\t".equals(delimiter)) {
                this.delimiter = delimiter;
            }
            return this;
        }

        public Options tabulateSparseObjects(final boolean tabulateSparseObjects) {
            this.tabulateSparseObjects = tabulateSparseObjects;
            return this;
        }

        public Options stringifyPrimitiveArrayCells(final boolean stringifyPrimitiveArrayCells) {
            this.stringifyPrimitiveArrayCells = stringifyPrimitiveArrayCells;
            return this;
        }
    }

    /**
     * Created once per encode call. The identity map treats equal but distinct objects as
     * separate, and it holds only the objects on the current normalization path.
     */
    private static final class State {
        private final Options options;
        private final IdentityHashMap<Object, Boolean> visiting = new IdentityHashMap<Object, Boolean>();

        private State(final Options options) {
            this.options = options;
        }

        private boolean isVisiting(final Object value) {
            return visiting.containsKey(value);
        }

        private void push(final Object value) {
            visiting.put(value, Boolean.TRUE);
        }

        private void pop(final Object value) {
            visiting.remove(value);
        }
    }

    /**
     * Carries the items copied by toList together with whether the source had more than
     * maxArrayItems.
     */
    private static final class ListSource {
        private final List<Object> values;
        private final boolean truncated;

        private ListSource(final List<Object> values, final boolean truncated) {
            this.values = values;
            this.truncated = truncated;
        }
    }

    /**
     * Extends ArrayList so it passes every List check in the encoder while carrying the truncation
     * flag from normalization to encoding.
     */
    private static final class NormalizedList extends ArrayList<Object> {
        private final boolean truncated;

        private NormalizedList(final int initialCapacity, final boolean truncated) {
            super(initialCapacity);
            this.truncated = truncated;
        }
    }
}
