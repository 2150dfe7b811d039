/*
 * Immutable span between two epoch-millisecond timestamps in which the end is never before the
 * start, plus static helpers that parse and format UTC timestamps. Factories build ranges from
 * numbers or from strings, and string input goes through parseDateTime, which accepts either a
 * millisecond count or an offset date-time. Longs, Instants and Dates are all formatted through
 * one shared formatter with millisecond precision.
 */
package com.appdynamics.platform.services.model.time;

import com.google.common.base.Preconditions;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class TimeRange {

    /**
     * The zone is fixed to UTC, so the literal Z suffix matches the real offset; for example, 0
     * formats as 1970-01-01T00:00:00.000Z.
     */
    private static final DateTimeFormatter UTC_RFC3339_FORMATTER =
                    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("UTC"));

    private final long startTime;
    private final long endTime;

    public TimeRange(long startTime, long endTime) {

        // An equal start and end is allowed and gives an empty range, while (5, 4) throws
        // IllegalArgumentException.
        Preconditions.checkArgument(endTime >= startTime, "End time cannot be less than start time.");
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public Instant getStartInstant() {
        return new Date(startTime).toInstant();
    }

    public String getStartTimeAsRfc3339() {
        return toRfc3339CompliantUTC(startTime);
    }

    public String getEndTimeAsRfc3339() {
        return toRfc3339CompliantUTC(endTime);
    }

    public Instant getEndInstant() {
        return new Date(endTime).toInstant();
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Starts at the epoch and ends at the current wall-clock time.
     */
    public static TimeRange untilNow() {
        return new TimeRange(0L, System.currentTimeMillis());
    }

    /**
     * The end is Long.MAX_VALUE, so the range has no upper bound.
     */
    public static TimeRange from(long startTime) {
        return new TimeRange(startTime, Long.MAX_VALUE);
    }

    public static TimeRange of(long startTime, long endTime) {
        return new TimeRange(startTime, endTime);
    }

    public static TimeRange of(String startTime, String endTime) {
        return new TimeRange(parseDateTime(startTime), parseDateTime(endTime));
    }

    public static String toRfc3339CompliantUTC(long epochTime) {
        return UTC_RFC3339_FORMATTER.format(new Date(epochTime).toInstant());
    }

    /**
     * Only Long, Instant and Date are accepted, and anything else, including null, throws
     * IllegalArgumentException.
     */
    public static String objectToRfc3339CompliantUTC(Object object) {
        if (object instanceof Long) {
            return toRfc3339CompliantUTC((Long) object);
        }
        if (object instanceof Instant) {
            return UTC_RFC3339_FORMATTER.format((Instant) object);
        }

        if (object instanceof Date) {
            return UTC_RFC3339_FORMATTER.format(((Date) object).toInstant());
        }

        throw new IllegalArgumentException("Unknown object :" + object);
    }

    public static Instant strInRfc3339ToInstant(String str) {

        OffsetDateTime odt = OffsetDateTime.parse(str);
        return odt.toInstant();
    }

    /**
     * Tries a millisecond count first and falls back to an ISO offset date-time: "1000" gives
     * 1000, while "1970-01-01T00:00:01Z" fails parseLong and also gives 1000. Unparseable text
     * throws DateTimeParseException from the fallback.
     */
    private static long parseDateTime(String str) {

        if ((str == null) || (str.isEmpty())) {
            throw new IllegalArgumentException("Date-Time is empty!");
        }

        try {
            return Long.parseLong(str);
        } catch (NumberFormatException ex) {
            return strInRfc3339ToInstant(str).toEpochMilli();
        }

    }

}
