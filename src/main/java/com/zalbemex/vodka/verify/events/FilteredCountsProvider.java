/*
 * Counts the log records and resources in one stored OTLP logs export request that match a query's
 * event and entity attribute filters. It also offers the key-presence helpers used before such
 * counting. Filters become OpenTelemetry KeyValue messages and are matched by list containment, so
 * a record or resource matches only when it carries every filter key with an equal value.
 */
package com.zalbemex.vodka.verify.events;

import com.zalbemex.vodka.core.utils.CommonUtils;
import com.zalbemex.vodka.verify.events.dto.EventsVerifyQuery;

import io.opentelemetry.proto.collector.logs.v1.ExportLogsServiceRequest;
import io.opentelemetry.proto.common.v1.KeyValue;
import io.opentelemetry.proto.logs.v1.InstrumentationLibraryLogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class FilteredCountsProvider {

    EventsVerifyQuery verifyQuery;

    public FilteredCountsProvider(EventsVerifyQuery verifyQuery) {
        this.verifyQuery = verifyQuery;
    }

    public long getEventCount(ExportLogsServiceRequest payload) {
        long filteredEventCount = 0;
        Map<String, Object> eventAttributeFilters = verifyQuery.getEventAttributeFilters();
        if (!MapUtils.emptyIfNull(eventAttributeFilters).isEmpty()) {

            List<KeyValue> filtersKV = new ArrayList<>();
            eventAttributeFilters.forEach((key, value) -> {
                filtersKV.add(KeyValue.newBuilder().setKey(key)
                        .setValue(CommonUtils.buildAnyValue(value)).build());
            });
            // Only the first ResourceLogs of the payload is scanned; a record counts when its
            // attributes include every filter pair.
            filteredEventCount = payload.getResourceLogs(0).getInstrumentationLibraryLogsList().stream()
                    .flatMap(libraryLogs -> libraryLogs.getLogsList().stream())
                    .filter(logRecord -> logRecord.getAttributesList().containsAll(filtersKV))
                    .count();

        } else {
            // Without event filters, every log record in the first ResourceLogs counts.
            filteredEventCount = payload.getResourceLogs(0).getInstrumentationLibraryLogsList().stream()
                    .mapToLong(InstrumentationLibraryLogs::getLogsCount).sum();
        }

        return filteredEventCount;
    }

    public long getEntityCount(ExportLogsServiceRequest payload) {
        long filteredEntityCount = 0;
        Map<String, String> entityAttributeFilters = verifyQuery.getEntityAttributeFilters();
        if (MapUtils.emptyIfNull(entityAttributeFilters).isEmpty()) {
            // Without entity filters, each ResourceLogs counts as one entity.
            return payload.getResourceLogsList().size();
        }

        List<KeyValue> filtersKV = new ArrayList<>();
        entityAttributeFilters.forEach((key, value) -> {
            filtersKV.add(KeyValue.newBuilder().setKey(key)
                    .setValue(CommonUtils.buildAnyValue(value)).build());
        });

        // Keys are pooled across all resources, so the check below fails only when some filter key
        // appears on none of them. The count then requires each resource to match all pairs
        // itself. E.g. three resources, two of which carry the filtered value, give 2.
        Set<String> entityAttributes = getAttributeKeys(payload.getResourceLogsList().stream()
                .flatMap(resourceLogs -> resourceLogs.getResource().getAttributesList().stream())
                .collect(Collectors.toList()));

        boolean isContained = checkPacketContainsAttributeFilters(entityAttributes,entityAttributeFilters.keySet());

        if (isContained) {
            filteredEntityCount += payload.getResourceLogsList().stream()
                    .filter(resource -> resource.getResource().getAttributesList().containsAll(filtersKV))
                    .count();
        }

        return filteredEntityCount;
    }

    /**
     * Returns true when every filter name is present; an empty filter set always passes.
     */
    public boolean checkPacketContainsAttributeFilters(Set<String> attributeNames, Set<String> filterAttributeNames){
        if (!attributeNames.containsAll(filterAttributeNames)) {
            log.debug("Entity of type with attributes (" + StringUtils.join(attributeNames) + ") is missing one or more filter attributes" +
                    " (" + StringUtils.join(filterAttributeNames) + ")");
            return false;
        }
        return true;
    }

    /**
     * Duplicate keys collapse into one entry.
     */
    public Set<String> getAttributeKeys(List<KeyValue> attributes) {
        return attributes.stream().map(KeyValue::getKey).collect(Collectors.toSet());
    }
}
