/*
 * Builds the entity model and the record of posts for the example input through
 * EventsVerifyExample, then asks EventsVerifyOracle to count events under different queries and
 * checks the counts against the figures in the class comment. Other tests mark a recorded post as
 * refused, add logs to stored payloads, or pass bad queries and inputs, which must raise
 * VodkaException with given messages. count reads and builds everything afresh on each call, so no
 * change carries over.
 */
package com.zalbemex.vodka.verify.events;

import com.zalbemex.vodka.core.dto.VodkaOTelEntity;
import com.zalbemex.vodka.core.exception.VodkaException;
import com.zalbemex.vodka.generator.dto.VodkaGeneratorInput;
import com.zalbemex.vodka.generator.events.dto.Events;
import com.zalbemex.vodka.generator.transport.TransportStorage;
import com.zalbemex.vodka.verify.events.dto.EventsVerifyQuery;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import io.opentelemetry.proto.collector.logs.v1.ExportLogsServiceRequest;
import io.opentelemetry.proto.logs.v1.InstrumentationLibraryLogs;
import io.opentelemetry.proto.logs.v1.LogRecord;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The example input, with 3 entities of each type in the model:
 * pod_restarts: 4 posts x 2 copies x (2 pods + 3 nodes), deploy_audit: 3 posts x 1 node, app_log: 2 posts x 1 pod.
 */
class EventsVerifyOracleTest {

    /**
     * YAML flow syntax also parses JSON-like queries such as "{}" and "{a: b, c: d}".
     */
    private final ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());

    private VodkaGeneratorInput input() throws IOException {
        return yamlMapper.readValue(new File("examples/input.yaml"), VodkaGeneratorInput.class);
    }

    private long count(String query) throws IOException {
        VodkaGeneratorInput input = input();
        Map<String, List<VodkaOTelEntity>> entityModel = EventsVerifyExample.buildEntityModel(input);
        TransportStorage storage = EventsVerifyExample.recordPosts(input, entityModel);
        // get() fails the test when the oracle gives no count.
        return new EventsVerifyOracle(input, storage, entityModel).getEventCount(yamlMapper.readValue(query, EventsVerifyQuery.class)).get();
    }

    @Test
    void countsEveryQueryKind() throws IOException {
        // pod_restarts sends 4 x 2 x 2 = 16 logs for pods and 4 x 2 x 3 = 24 for nodes,
        // deploy_audit sends 3 and app_log sends 2, 45 in all.
        assertEquals(16 + 24 + 3 + 2, count("{}"));
        assertEquals(16 + 24, count("eventName: pod_restarts"));
        // Nodes get the 24 pod_restarts logs and the 3 deploy_audit logs.
        assertEquals(24 + 3, count("entityType: k8s:node"));
        assertEquals(16, count("{eventName: pod_restarts, entityType: k8s:pod}"));
        // Only pod_restarts has reason BackOff, so all 40 of its logs match.
        assertEquals(16 + 24, count("eventAttributeFilters: {reason: BackOff}"));
        assertEquals(0, count("eventAttributeFilters: {reason: Evicted}"));
        // pod-1 gets 4 posts x 2 copies = 8 pod_restarts logs plus the 2 app_log logs.
        assertEquals(8 + 2, count("entityAttributeFilters: {name: k8s:pod-1}"));
        assertEquals(8 + 2, count("{entityType: k8s:pod, entityAttributeFilters: {name: k8s:pod-1}}"));
        // No node has the name of a pod, so the filter leaves nothing of that type.
        assertEquals(0, count("{entityType: k8s:node, entityAttributeFilters: {name: k8s:pod-1}}"));
    }

    @Test
    void refusedPostsAreNotCounted() throws IOException {
        VodkaGeneratorInput input = input();
        Map<String, List<VodkaOTelEntity>> entityModel = EventsVerifyExample.buildEntityModel(input);
        TransportStorage storage = EventsVerifyExample.recordPosts(input, entityModel);
        // Marks the first pod_restarts post for pods as refused. It carried 2 copies x 2 pods = 4
        // logs, so the total drops from 45 to 41 and the BackOff count from 40 to 36.
        storage.getEventsResponses().get("pod_restarts").get("k8s:pod").set(0, false);
        EventsVerifyOracle oracle = new EventsVerifyOracle(input, storage, entityModel);

        assertEquals(45 - 4, oracle.getEventCount(new EventsVerifyQuery()).get());
        EventsVerifyQuery filtered = yamlMapper.readValue("eventAttributeFilters: {reason: BackOff}", EventsVerifyQuery.class);
        assertEquals(40 - 4, oracle.getEventCount(filtered).get());
    }

    @Test
    void countsEveryLogAndResourceThatMatches() throws IOException {
        VodkaGeneratorInput input = input();
        Map<String, List<VodkaOTelEntity>> entityModel = EventsVerifyExample.buildEntityModel(input);
        // The first pod now has only a uid and no name, so no name filter can match it.
        entityModel.get("k8s:pod").set(0, new VodkaOTelEntity(Map.of("uid", "pod-0")));
        TransportStorage storage = EventsVerifyExample.recordPosts(input, entityModel);
        // each pod_restarts entity reports one more log, without attributes, in a library group of its own ahead of the others
        storage.getStoredEventsPayloads().get("pod_restarts").values().forEach(payloads -> payloads.replaceAll(payload -> {
            ExportLogsServiceRequest.Builder builder = payload.toBuilder();
            // The extra group is added at index 0, so it comes before the groups that carry the
            // event's logs.
            builder.getResourceLogsBuilderList().forEach(resource -> resource.addInstrumentationLibraryLogs(0,
                InstrumentationLibraryLogs.newBuilder().addLogs(LogRecord.getDefaultInstance()).build()));
            return builder.build();
        }));
        // The oracle is built after the payloads are rewritten, so it counts the added logs. They
        // have no attributes, which keeps the BackOff count at 40, while pod-2 gets a third log in
        // each of its 4 posts.
        EventsVerifyOracle oracle = new EventsVerifyOracle(input, storage, entityModel);

        // pod_restarts: 4 posts x 2 BackOff logs x (2 pods + 3 nodes)
        assertEquals(40, oracle.getEventCount(yamlMapper.readValue("eventAttributeFilters: {reason: BackOff}", EventsVerifyQuery.class)).get());
        // pod_restarts: 4 posts x 3 logs x pod-2, whose resource follows one without a name
        assertEquals(12, oracle.getEventCount(yamlMapper.readValue("entityAttributeFilters: {name: k8s:pod-2}", EventsVerifyQuery.class)).get());
    }

    @Test
    void refusesBadQueriesAndInputs() throws IOException {
        // k8s:cluster is not an entity type of the model, so the query is refused before anything
        // is counted.
        assertTrue(assertThrows(VodkaException.class, () -> count("entityType: k8s:cluster")).getMessage()
            .startsWith("Invalid entity type k8s:cluster found in events verify query"));
        assertEquals("Event oom_kills in events verify query is not defined in the generator input",
            assertThrows(VodkaException.class, () -> count("eventName: oom_kills")).getMessage());

        VodkaGeneratorInput input = input();
        Map<String, List<VodkaOTelEntity>> entityModel = EventsVerifyExample.buildEntityModel(input);
        // Without a record of the responses to its posts, the oracle refuses to count at all.
        assertEquals("Response status must be enabled for Events Verification", assertThrows(VodkaException.class,
            () -> new EventsVerifyOracle(input, null, entityModel).getEventCount(new EventsVerifyQuery())).getMessage());

        // An empty Events leaves the input with no event definition, which the oracle refuses.
        input.setEventDefinitions(new Events());
        assertEquals("Provided generator input has no Event definition", assertThrows(VodkaException.class,
            () -> new EventsVerifyOracle(input, new TransportStorage(), entityModel).getEventCount(new EventsVerifyQuery())).getMessage());
    }
}
