package com.zalbemex.vodka.generator.events;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Lays out the message of a log event as one log line, by the log4j2 or logback pattern layout of the event, so that
 * the parser given the same pattern reads it back.
 */
public class EventMessageGenerator {

    private static final String LEVEL = "INFO";
    private static final String THREAD = "main";
    private static final String LOGGER = "vodka";
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";

    // %%, or % [width] conversion-word [{option}]
    private static final Pattern CONVERSION = Pattern.compile("%(?:%|(-?\\d+)?([a-zA-Z]+)(?:\\{([^}]*)})?)");

    public String getCustomLogEventMessageBody(String message, String pattern, String patternTarget) {
        StringBuilder line = new StringBuilder();
        Matcher conversion = CONVERSION.matcher(pattern);
        int literalStart = 0;
        while (conversion.find()) {
            line.append(pattern, literalStart, conversion.start());
            literalStart = conversion.end();
            if (conversion.group(2) == null) {
                line.append('%');
                continue;
            }
            String value = convert(conversion.group(2), conversion.group(3), message, patternTarget);
            String width = conversion.group(1);
            if (width != null) {
                int size = Integer.parseInt(width);
                value = size < 0 ? StringUtils.rightPad(value, -size) : StringUtils.leftPad(value, size);
            }
            line.append(value);
        }
        line.append(pattern.substring(literalStart));
        return line.toString();
    }

    private String convert(String word, String option, String message, String patternTarget) {
        switch (word) {
            case "m":
            case "msg":
            case "message":
                return message;
            case "d":
            case "date":
                return new SimpleDateFormat(dateFormat(option, patternTarget)).format(new Date());
            case "p":
            case "level":
            case "le":
                return LEVEL;
            case "t":
            case "thread":
                return THREAD;
            case "c":
            case "logger":
            case "lo":
                return LOGGER;
            default:
                // %n and the conversions that are not laid out
                return "";
        }
    }

    private String dateFormat(String option, String patternTarget) {
        if (StringUtils.isBlank(option)) {
            return DEFAULT_DATE_FORMAT;
        }
        if (option.equals("ISO8601")) {
            // log4j2 puts a T between date and time, logback a space
            return patternTarget.equals("log4j2") ? "yyyy-MM-dd'T'HH:mm:ss,SSS" : DEFAULT_DATE_FORMAT;
        }
        return option;
    }
}
