/*
 * Reads examples/input.yaml into a VodkaGeneratorInput, validates it with the request id "req-1"
 * and checks what validation fills in: functions that carry the request id and event name, OTel
 * attributes for each event type, the laid-out log line, frequencies and totals. The refusal tests
 * break one definition at a time through assertRefused and expect a VodkaException whose message
 * starts with a given prefix. Each case reads the file afresh, so no change carries over to the
 * next. revisedFrequency checks how validation raises the post interval of events that send many
 * payloads.
 */
package com.zalbemex.vodka.generator.dto;

import com.zalbemex.vodka.core.exception.VodkaException;
import com.zalbemex.vodka.generator.events.EventMessageGenerator;
import com.zalbemex.vodka.generator.events.dto.EventDefinition;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import io.opentelemetry.proto.common.v1.KeyValue;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VodkaGeneratorInputTest {

    static VodkaGeneratorInput readExampleInput() throws IOException {
        // The path is relative, so the tests must run with the project root as the working
        // directory.
        return new ObjectMapper(new YAMLFactory()).readValue(new File("examples/input.yaml"), VodkaGeneratorInput.class);
    }

    private static Map<String, String> protoAttributes(EventDefinition event) {
        // AnyValue.toString gives the protobuf text form, such as bool_value: true followed by a
        // newline, so it is trimmed before being compared.
        return event.getProtoAttributes().stream().collect(Collectors.toMap(KeyValue::getKey, keyValue -> keyValue.getValue().toString().trim()));
    }

    @Test
    void validatesTheExampleInput() throws IOException {
        VodkaGeneratorInput input = readExampleInput();
        input.validate("req-1");

        List<EventDefinition> events = input.getEventDefinitions().getEvents();
        EventDefinition k8sEvent = events.get(0);
        // Validation expands the function with the request id and event name passed to validate.
        assertEquals("severityDistributionCount(\"req-1\", \"pod_restarts\", INFO=2, WARNING=1)", k8sEvent.getSeverityOrderFunction());
        assertEquals("randomInt(\"req-1\", \"event\", \"pod_restarts\", 1, 5)", k8sEvent.getAttributes().get("restarts"));
        assertEquals("BackOff", k8sEvent.getAttributes().get("reason"));
        assertEquals(Map.of("appd.isevent", "bool_value: true", "appd.event.type", "string_value: \"k8s:native_event\""), protoAttributes(k8sEvent));
        assertEquals(30, k8sEvent.getPayloadFrequencySeconds());

        EventDefinition defaultEvent = events.get(1);
        assertEquals("string_value: \"audit:deployment\"", protoAttributes(defaultEvent).get("appd.event.type"));
        assertEquals(1, defaultEvent.getCopyCount());
        assertEquals(20, defaultEvent.getPayloadFrequencySeconds());

        EventDefinition logEvent = events.get(2);
        assertEquals("bool_value: false", protoAttributes(logEvent).get("appd.isevent"));
        assertEquals("string_value: \"logback\"", protoAttributes(logEvent).get("_message_parser.type"));
        // The regex has no milliseconds, so the example's date option must differ from the
        // generator's default format. The two spaces after INFO must come from a width option on
        // the level.
        assertTrue(logEvent.getCustomLogMessage().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\[main] INFO  vodka - Payment accepted"),
            logEvent.getCustomLogMessage());

        assertEquals(120, input.getEventDefinitions().getMaxPostSeconds());
        assertEquals(9, input.getEventDefinitions().getTotalPayloadCount());
    }

    @Test
    void laysOutLog4j2Patterns() {
        // Worked trace: %-6p pads INFO on the right to "INFO  ", %5t pads main on the left to "
        // main", %c{1} gives vodka with its option ignored, %X{id} is not laid out and gives "",
        // %% gives one %, %m gives the message and %n gives nothing.
        assertEquals("INFO  | main|vodka||100%|Payment accepted",
            new EventMessageGenerator().getCustomLogEventMessageBody("Payment accepted", "%-6p|%5t|%c{1}|%X{id}|100%%|%m%n", "log4j2"));
    }

    /**
     * Each refusal edits the events of a fresh input. The message is matched by prefix only, and
     * it is printed when the match fails.
     */
    private static void assertRefused(Consumer<List<EventDefinition>> change, String message) throws IOException {
        VodkaGeneratorInput input = readExampleInput();
        change.accept(input.getEventDefinitions().getEvents());
        VodkaException refusal = assertThrows(VodkaException.class, () -> input.validate("req-1"));
        assertTrue(refusal.getMessage().startsWith(message), refusal.getMessage());
    }

    @Test
    void refusesBadDefinitions() throws IOException {
        assertRefused(events -> events.get(0).setEventType("metric"), "Invalid eventType metric");
        assertRefused(events -> events.get(2).setPattern(null), "Mandatory field 'pattern' not provided");
        // k8s:cluster is not one of the example's entity types.
        assertRefused(events -> events.get(1).setReportingEntitiesCounts(Map.of("k8s:cluster", 1)), "Invalid entity type (k8s:cluster)");
        // Giving the second event the first event's name makes the names collide.
        assertRefused(events -> events.get(1).setName("pod_restarts"), "Duplicate Event Definition Name");
        assertRefused(events -> events.get(1).setCustomLogMessage("hello"), "customLogMessage can only be sent with eventType log");
        assertRefused(events -> events.get(1).setAttributes(new HashMap<>(Map.of(" ", "x"))), "Blank attribute name");
        // A list is refused as an attribute value. The message starts with the list's text form,
        // [a].
        assertRefused(events -> events.get(1).setAttributes(new HashMap<>(Map.of("owners", List.of("a")))), "Invalid value [a] found for attribute owners");

        VodkaGeneratorInput input = readExampleInput();
        // Only the exception type is checked for a global frequency of 5 seconds.
        input.getEventDefinitions().setGlobalPayloadFrequencySeconds(5);
        assertThrows(VodkaException.class, () -> input.validate("req-1"));
    }

    /**
     * Builds a minimal k8s event that sends one payload every 15 seconds and returns the frequency
     * as validation leaves it. Null is passed as the third argument of validate.
     */
    private static int revisedFrequency(int entityCount, int copyCount) {
        EventDefinition event = new EventDefinition();
        event.setName("bulk");
        event.setEventType("k8s");
        event.setSeverityOrderFunction("severityDistributionCount(INFO=1)");
        event.setReportingEntitiesCounts(Map.of("k8s:pod", entityCount));
        event.setPayloadCount(1);
        event.setCopyCount(copyCount);
        event.setPayloadFrequencySeconds(15);
        event.validate("req-1", Set.of("k8s:pod"), null);
        return event.getPayloadFrequencySeconds();
    }

    @Test
    void raisesTheFrequencyOfLargeEvents() {
        // Up to 1999 copies of one entity keep 15 seconds; 2000 gives 30, 25000 gives 60 and 80000
        // gives 90. 2000 entities with one copy also give 30, so here entities and copies weigh
        // alike.
        assertEquals(15, revisedFrequency(1, 1999));
        assertEquals(30, revisedFrequency(1, 2000));
        assertEquals(60, revisedFrequency(1, 25000));
        assertEquals(90, revisedFrequency(1, 80000));
        assertEquals(30, revisedFrequency(2000, 1));
    }
}
