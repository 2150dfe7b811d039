package com.zalbemex.vodka.generator.transport;

import io.opentelemetry.proto.collector.logs.v1.ExportLogsServiceRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The record of the event payloads posted to a tenant, and of whether each post was accepted.
 */
public class TransportStorage {

    // event name -> entity type -> the payloads posted, in order
    private final Map<String, Map<String, List<ExportLogsServiceRequest>>> storedEventsPayloads = new HashMap<>();
    // event name -> entity type -> whether each of those posts was accepted, in the same order
    private final Map<String, Map<String, List<Boolean>>> eventsResponses = new HashMap<>();

    public Map<String, Map<String, List<ExportLogsServiceRequest>>> getStoredEventsPayloads() {
        return this.storedEventsPayloads;
    }

    public Map<String, Map<String, List<Boolean>>> getEventsResponses() {
        return this.eventsResponses;
    }
}
