/*
 * Computes how many events a verification query should expect. It works from the event
 * definitions, the entity model, and the stored payloads and per-payload success flags held in
 * transport storage. getEventsCount picks a path from the query case. The unfiltered and
 * entity-type-only paths work from configured payload, copy and entity counts minus failed sends.
 * The remaining path reads the stored log payloads and counts matching records and resources
 * through a FilteredCountsProvider. Entity-type narrowing goes through a ReportingEntitiesProvider
 * built once from the entity model.
 */
package com.zalbemex.vodka.verify.events;

import com.zalbemex.vodka.core.dto.VodkaOTelEntity;
import com.zalbemex.vodka.generator.events.dto.EventDefinition;
import com.zalbemex.vodka.generator.events.dto.Events;
import com.zalbemex.vodka.generator.transport.TransportStorage;
import com.zalbemex.vodka.verify.events.dto.EventsVerifyQuery;
import com.zalbemex.vodka.verify.metrics.ReportingEntitiesProvider;

import io.opentelemetry.proto.collector.logs.v1.ExportLogsServiceRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class EventsCountsProvider {

    private final Events events;
    private final TransportStorage transportStorage;
    /**
     * Maps an entity type name to its modelled entities; a list's size is the number of entities
     * of that type available to report.
     */
    private final Map<String, List<VodkaOTelEntity>> entityModel;
    ReportingEntitiesProvider entitiesProvider;
    /**
     * Reassigned on each getEventCountsWithFilters call, so it holds the filters of the most
     * recent filtered query processed.
     */
    FilteredCountsProvider filteredCountsProvider;


    public EventsCountsProvider(Events events, TransportStorage transportStorage,
                                Map<String, List<VodkaOTelEntity>> entityModel) {
        this.events = events;
        this.transportStorage = transportStorage;
        this.entityModel = entityModel;
        this.entitiesProvider = new ReportingEntitiesProvider(entityModel);
    }

    public Optional<Long> getEventsCount(EventsVerifyQuery verifyQuery) {
        // Indexes definitions by name; Collectors.toMap throws IllegalStateException if two
        // definitions share a name.
        Map<String, EventDefinition> eventsMap = events.getEvents().stream().collect(
                Collectors.toMap(EventDefinition::getName, Function.identity()));

        // Query cases 0, 3, 7 and 10 use only configured counts and failed-send tallies: case 3
        // reads just the event name, case 7 just the entity type, and case 10 both. Any other case
        // counts the stored payloads against the query's attribute filters.
        if (verifyQuery.getQueryCase() == 0) {
            return Optional.of(getCountsNoFilter());
        } else if (verifyQuery.getQueryCase() == 3) {
            return Optional.of(getSingleEventCountsByEntity(eventsMap.get(verifyQuery.getEventName()))
                    .values().stream()
                    .mapToLong(Long::longValue)
                    .sum());
        } else if(verifyQuery.getQueryCase() == 7){
            return Optional.of(getCountsEntityTypeFilter(verifyQuery.getEntityType()));
        } else if(verifyQuery.getQueryCase() == 10){
            return Optional.of(getSingleEventCountsWithEntityFilter(eventsMap.get(verifyQuery.getEventName()), verifyQuery.getEntityType()));
        } else {
            // A null or blank event name means every defined event is counted with the same
            // filters and the results are summed.
            if (StringUtils.defaultString(verifyQuery.getEventName()).isBlank()) {
                return Optional.of(eventsMap.values().stream()
                        .map(event -> getEventCountsWithFilters(event, verifyQuery))
                        .mapToLong(Long::longValue)
                        .sum());
            } else {
                return Optional.of(getEventCountsWithFilters(eventsMap.get(verifyQuery.getEventName()), verifyQuery));
            }
        }
    }

    private long getEventCountsWithFilters(EventDefinition event, EventsVerifyQuery query) {
        long totalEventsPosted = 0;
        this.filteredCountsProvider = new FilteredCountsProvider(query);
        // Stored payloads for this event, keyed by reporting entity type; each list lines up index
        // by index with the success flags in getEventsResponses.
        Map<String, List<ExportLogsServiceRequest>> payloadsByEvent = transportStorage.getStoredEventsPayloads().get(event.getName());

        // A cheap key check runs before counting. It inspects only the log attributes in the first
        // ResourceLogs of the first payload of the first entity entry, so at least one stored
        // payload must exist. If any filter key is absent there, the event counts as 0.
        if (!MapUtils.emptyIfNull(query.getEventAttributeFilters()).isEmpty()) {

            Set<String> eventAttributes = filteredCountsProvider.getAttributeKeys(payloadsByEvent.entrySet().iterator().next()
                    .getValue().get(0).getResourceLogs(0).getInstrumentationLibraryLogsList().stream()
                    .flatMap(libraryLogs -> libraryLogs.getLogsList().stream())
                    .flatMap(logRecord -> logRecord.getAttributesList().stream())
                    .collect(Collectors.toList()));

            boolean isContained = filteredCountsProvider.checkPacketContainsAttributeFilters(eventAttributes,query.getEventAttributeFilters().keySet());

            if (!isContained) {
                return 0;
            }
        }

        // With no queried entity type, every reporting type maps to its full model size. Otherwise
        // the ReportingEntitiesProvider narrows the types and counts by entity type and attribute
        // filters.
        Optional<Map<String, Integer>> reportingEntitiesCount =  getAllReportingEntitiesCounts(event.getReportingEntitiesCounts().keySet(),
                                                                                  query.getEntityType(), query.getEntityAttributeFilters());

        // An absent Optional and an empty map both mean no entity qualifies, so the event counts
        // as 0.
        if(!reportingEntitiesCount.isEmpty() && !reportingEntitiesCount.get().isEmpty()) {
            reportingEntitiesCount.get().forEach((entityType, count) -> log.info(count+" "+entityType+" entities found"));
            for (Map.Entry<String, List<ExportLogsServiceRequest>> payloadByEntity : payloadsByEvent.entrySet()) {
                String entity = payloadByEntity.getKey();
                int idx = 0;
                for (ExportLogsServiceRequest eachPayload : payloadByEntity.getValue()) {
                    long filteredEventCount = 0;
                    long filteredEntityCount = 0;
                    // Only payloads whose send succeeded contribute; idx keeps this lookup in step
                    // with the payload list and advances for failed payloads too.
                    if (transportStorage.getEventsResponses().get(event.getName()).get(entity).get(idx)) {
                        filteredEventCount = filteredCountsProvider.getEventCount(eachPayload);
                        filteredEntityCount = filteredCountsProvider.getEntityCount(eachPayload);
                        if(reportingEntitiesCount.get().containsKey(entity)) { // filters applied on reporting entities
                            // Caps matched resources at the number of reporting entities that
                            // passed the entity filters, e.g. 3 matching resources with a count of
                            // 2 gives 2.
                            filteredEntityCount = Math.min(filteredEntityCount, reportingEntitiesCount.get().get(entity));
                        }
                        log.info(" Filtered event and entity Counts: " + filteredEventCount + " " + filteredEntityCount
                                + " For entity type: " + entity);
                    }
                    idx++;
                    // Each payload adds events per resource times resources, e.g. 4 matching log
                    // records times 2 entities adds 8. Failed payloads add 0 because both factors
                    // stay 0.
                    totalEventsPosted = totalEventsPosted + (filteredEventCount * filteredEntityCount);
                }
            }
        } else {
            log.error("No reporting entities were found");
            return 0;
        }
        return totalEventsPosted;
    }

    private long getCountsNoFilter() {
        long eventCount = 0;
        for (EventDefinition eachEvent : events.getEvents()) {
            eventCount += getSingleEventCountsByEntity(eachEvent).values().stream()
                    .mapToLong(Long::longValue)
                    .sum();
            // The logged value is the running total across events so far, not this event's share.
            log.debug("Event count for event: " + eachEvent.getName() + " " + eventCount);
        }
        return eventCount;
    }


    private long getCountsEntityTypeFilter(String entityType) {
        long eventCount = 0;
        for (EventDefinition eachEvent : events.getEvents()) {
            eventCount += getSingleEventCountsWithEntityFilter(eachEvent,entityType);
            log.debug("Event count for event: " + eachEvent.getName() + " " + eventCount);
        }
        return eventCount;
    }

    /**
     * Gives expected events per reporting entity type: payloadCount minus failed sends for that
     * type, times copyCount, times the smaller of the configured entity count and the model size.
     * E.g. 10 payloads, 2 failures, copyCount 3, and 5 configured but 4 modelled gives 8 * 3 * 4 =
     * 96.
     */
    private Map<String, Long> getSingleEventCountsByEntity(EventDefinition eventDefinition) {
        Map<String, Long> eventCountsByEntity = new HashMap<>();

        long payloadCount = eventDefinition.getPayloadCount();

        for (Map.Entry<String, Integer> entityCounts : eventDefinition.getReportingEntitiesCounts().entrySet()) {
            // Counts the false flags in this event's response list for the entity type.
            long failedPayloadCounts = transportStorage.getEventsResponses().get(eventDefinition.getName())
                    .get(entityCounts.getKey()).stream().filter(status -> !status).count();

            // failures are counted per entity type
            long successfulPayloadCount = payloadCount - failedPayloadCounts;

            eventCountsByEntity.put(entityCounts.getKey(), successfulPayloadCount * eventDefinition.getCopyCount() *

                    (Math.min(entityCounts.getValue(), entityModel.get(entityCounts.getKey()).size())));

        }
        log.debug("eventCountsByEntity Map: " + eventCountsByEntity + " for event " + eventDefinition.getName());

        return eventCountsByEntity;
    }

    /**
     * Sums the per-type configured counts over only the reporting types that the
     * ReportingEntitiesProvider keeps for the given entity type, with no attribute filters. An
     * empty kept set yields 0.
     */
    private long getSingleEventCountsWithEntityFilter(EventDefinition event, String entityType) {

        Set<String> reportingEntities =  this.entitiesProvider.getReportingEntitiesCounts(event.getReportingEntitiesCounts().keySet(),
                                                                    entityType, null).get().keySet();

        if(!reportingEntities.isEmpty()){
            return getSingleEventCountsByEntity(event).entrySet().stream()
                    .filter(entry -> reportingEntities.contains(entry.getKey()))
                    .map(Map.Entry::getValue)
                    .mapToLong(Long::longValue)
                    .sum();
        } else {
            return 0;
        }
    }

    private Optional<Map<String,Integer>> getAllReportingEntitiesCounts(Set<String> reportingEntityTypes,
                                                                        String queriedEntity,
                                                   Map<String,String> entityAttributeFilters){

        // Without a queried type, no attribute filters are applied, even when
        // entityAttributeFilters is non-empty.
        if(StringUtils.defaultString(queriedEntity).isBlank()){
            Map<String,Integer> entityCount = new HashMap<>();
            for(String entity: reportingEntityTypes){
                entityCount.put(entity,entityModel.get(entity).size());
            }
            return Optional.of(entityCount);
        } else {
            return entitiesProvider.getReportingEntitiesCounts(reportingEntityTypes, queriedEntity, entityAttributeFilters);
        }
    }
}
