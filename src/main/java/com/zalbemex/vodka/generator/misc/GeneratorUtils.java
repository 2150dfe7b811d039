/*
 * Static helpers for attribute maps from the generator input. validateAttributes refuses blank
 * names and values that are not strings, numbers or booleans. addArgsToAttributeExpressions
 * rewrites each value-function call so that it also receives the request, the source type and the
 * source name.
 */
package com.zalbemex.vodka.generator.misc;

import com.zalbemex.vodka.core.exception.VodkaException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public final class GeneratorUtils {

    // a value function call: name(args)
    private static final Pattern VALUE_FUNCTION = Pattern.compile("^\\s*(\\w+)\\((.*)\\)\\s*$", Pattern.DOTALL);

    private GeneratorUtils() {
    }

    /**
     * Returns the attributes to keep. Each attribute needs a name, and a string, number or boolean value.
     */
    public static Map<String, Object> validateAttributes(Map<String, Object> attributes) {
        // The result is a new map, so the caller's map is left unchanged. A null map gives an
        // empty result.
        Map<String, Object> validAttributes = new HashMap<>();
        for (Map.Entry<String, Object> eachAttribute : MapUtils.emptyIfNull(attributes).entrySet()) {
            if (StringUtils.isBlank(eachAttribute.getKey())) {
                throw new VodkaException("Blank attribute name found for attribute value " + eachAttribute.getValue());
            }
            Object value = eachAttribute.getValue();
            // A null value fails every instanceof test, so a null attribute value also throws.
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                throw new VodkaException("Invalid value " + value + " found for attribute " + eachAttribute.getKey()
                    + ". Valid values are strings, numbers and booleans");
            }
            validAttributes.put(eachAttribute.getKey(), value);
        }
        return validAttributes;
    }

    /**
     * Prepends the request ID, the source type and the source name as the first three arguments of every
     * attribute value that is a value function call.
     */
    public static Map<String, Object> addArgsToAttributeExpressions(String requestID, String sourceType, String sourceName,
                                                                   Map<String, Object> attributes) {
        Map<String, Object> expressions = new HashMap<>();
        for (Map.Entry<String, Object> eachAttribute : MapUtils.emptyIfNull(attributes).entrySet()) {
            Object value = eachAttribute.getValue();
            // Only strings are matched. Numbers, booleans and strings that are not a single
            // name(...) call pass through unchanged.
            Matcher valueFunction = value instanceof String ? VALUE_FUNCTION.matcher((String) value) : null;
            if (valueFunction != null && valueFunction.matches()) {
                // The greedy group takes everything up to the last closing parenthesis, across
                // lines too because of DOTALL. Blank arguments add no leading comma.
                String args = valueFunction.group(2).isBlank() ? "" : ", " + valueFunction.group(2);
                // Example: with request "r1", source type "event" and source name "login",
                // random(1, 5) becomes random("r1", "event", "login", 1, 5) and now() becomes
                // now("r1", "event", "login").
                value = valueFunction.group(1) + "(\"" + requestID + "\", \"" + sourceType + "\", \"" + sourceName + "\"" + args + ")";
            }
            expressions.put(eachAttribute.getKey(), value);
        }
        return expressions;
    }
}
