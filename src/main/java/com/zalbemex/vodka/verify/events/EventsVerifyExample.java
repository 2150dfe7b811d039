/*
 * Reads a generator input and a count query from two YAML files. It builds a small entity model
 * from the input's entity types and records, for each event, the posts the generator would make.
 * The input, the recorded posts and the model then go to EventsVerifyOracle, and the count it
 * returns is printed.
 */
package com.zalbemex.vodka.verify.events;

import com.zalbemex.vodka.core.dto.EntityDefinition;
import com.zalbemex.vodka.core.dto.VodkaOTelEntity;
import com.zalbemex.vodka.core.exception.VodkaException;
import com.zalbemex.vodka.core.utils.CommonUtils;
import com.zalbemex.vodka.generator.dto.VodkaGeneratorInput;
import com.zalbemex.vodka.generator.events.dto.EventDefinition;
import com.zalbemex.vodka.generator.transport.TransportStorage;
import com.zalbemex.vodka.verify.events.dto.EventsVerifyQuery;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import io.opentelemetry.proto.collector.logs.v1.ExportLogsServiceRequest;
import io.opentelemetry.proto.common.v1.KeyValue;
import io.opentelemetry.proto.logs.v1.InstrumentationLibraryLogs;
import io.opentelemetry.proto.logs.v1.LogRecord;
import io.opentelemetry.proto.logs.v1.ResourceLogs;
import io.opentelemetry.proto.resource.v1.Resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * The library's example: prints how many events the tenant should show, for a generator input and a query given as
 * YAML files. It plays the caller's part: it builds a small entity model and records the posts the generator would
 * make, all of them accepted.
 * <p>
 * Run: mvn -q compile exec:java -Dexec.mainClass=com.zalbemex.vodka.verify.events.EventsVerifyExample -Dexec.args="input.yaml query.yaml"
 */
public class EventsVerifyExample {

    /**
     * How many entities each defined type receives. With 3, type k8s:pod yields k8s:pod-1,
     * k8s:pod-2 and k8s:pod-3, which also caps how many entities one post can cover.
     */
    static final int ENTITIES_PER_TYPE = 3;

    public static void main(String[] args) throws IOException {
        ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());
        // The first argument is the generator input and the second is the query, both read as
        // YAML.
        VodkaGeneratorInput input = yamlMapper.readValue(new File(args[0]), VodkaGeneratorInput.class);
        EventsVerifyQuery query = yamlMapper.readValue(new File(args[1]), EventsVerifyQuery.class);
        // The model is built first because recordPosts draws its resources from it. The oracle
        // gets the same map, so both work from the same entities.
        Map<String, List<VodkaOTelEntity>> entityModel = buildEntityModel(input);
        try {
            System.out.println(new EventsVerifyOracle(input, recordPosts(input, entityModel), entityModel).getEventCount(query).get());
        } catch (VodkaException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * A few entities for each defined entity type, each with a name attribute.
     */
    static Map<String, List<VodkaOTelEntity>> buildEntityModel(VodkaGeneratorInput input) {
        Map<String, List<VodkaOTelEntity>> entityModel = new HashMap<>();
        for (EntityDefinition entityDefinition : input.getEntityDefinitions().getEntities()) {
            List<VodkaOTelEntity> entities = new ArrayList<>();
            for (int i = 1; i <= ENTITIES_PER_TYPE; i++) {
                entities.add(new VodkaOTelEntity(Map.of("name", entityDefinition.getName() + "-" + i)));
            }
            // Entities are keyed by type name. A duplicate type name replaces the earlier list
            // with one of the same content.
            entityModel.put(entityDefinition.getName(), entities);
        }
        return entityModel;
    }

    /**
     * For each event and each of its reporting entity types, payloadCount posts, all accepted. A post holds one
     * ResourceLogs for each reporting entity, each with copyCount log records carrying the event's attributes.
     */
    static TransportStorage recordPosts(VodkaGeneratorInput input, Map<String, List<VodkaOTelEntity>> entityModel) {
        TransportStorage storage = new TransportStorage();
        // Without events, the storage stays empty.
        if (!input.isHasEvents()) {
            return storage;
        }
        for (EventDefinition event : input.getEventDefinitions().getEvents()) {
            LogRecord.Builder logRecord = LogRecord.newBuilder();
            // The attributes are turned into OTel key-values once per event, and every log record
            // of that event reuses the same builder.
            MapUtils.emptyIfNull(event.getAttributes()).forEach((key, value) -> logRecord.addAttributes(keyValue(key, value)));
            // A copy count that is missing or below 1 becomes 1.
            int copyCount = event.getCopyCount() == null || event.getCopyCount() < 1 ? 1 : event.getCopyCount();

            for (Map.Entry<String, Integer> reporting : MapUtils.emptyIfNull(event.getReportingEntitiesCounts()).entrySet()) {
                List<VodkaOTelEntity> entities = entityModel.getOrDefault(reporting.getKey(), List.of());
                // A requested entity count that is missing or below 1 is raised to 1.
                int requested = reporting.getValue() == null || reporting.getValue() < 1 ? 1 : reporting.getValue();
                ExportLogsServiceRequest.Builder payload = ExportLogsServiceRequest.newBuilder();
                // The list is cut to what the model holds. Asking for 5 entities when 3 exist
                // gives 3 ResourceLogs, and a type absent from the model gives a post with none.
                for (VodkaOTelEntity entity : entities.subList(0, Math.min(requested, entities.size()))) {
                    Resource.Builder resource = Resource.newBuilder();
                    entity.getAttributes().forEach((key, value) -> resource.addAttributes(keyValue(key, value)));
                    InstrumentationLibraryLogs.Builder logs = InstrumentationLibraryLogs.newBuilder();
                    // Example: with copyCount 2 and 3 entities, a post carries 3 ResourceLogs of 2
                    // identical records each, 6 in all.
                    for (int copy = 0; copy < copyCount; copy++) {
                        logs.addLogs(logRecord);
                    }
                    payload.addResourceLogs(ResourceLogs.newBuilder().setResource(resource).addInstrumentationLibraryLogs(logs));
                }
                // A payload count that is missing or zero records nothing. An event whose every
                // type records nothing does not appear in the storage at all.
                for (int post = 0; event.getPayloadCount() != null && post < event.getPayloadCount(); post++) {
                    // Each post builds the same payload again, so the recorded messages are equal.
                    // The payload list and the response list grow together, one entry per post,
                    // which keeps their positions matched.
                    storage.getStoredEventsPayloads().computeIfAbsent(event.getName(), name -> new HashMap<>())
                        .computeIfAbsent(reporting.getKey(), type -> new ArrayList<>()).add(payload.build());
                    storage.getEventsResponses().computeIfAbsent(event.getName(), name -> new HashMap<>())
                        .computeIfAbsent(reporting.getKey(), type -> new ArrayList<>()).add(true);
                }
            }
        }
        return storage;
    }

    /**
     * Converts one attribute with CommonUtils.buildAnyValue. It is shared by the log-record
     * attributes and the resource attributes, so both encode values the same way.
     */
    private static KeyValue keyValue(String key, Object value) {
        return KeyValue.newBuilder().setKey(key).setValue(CommonUtils.buildAnyValue(value)).build();
    }
}
