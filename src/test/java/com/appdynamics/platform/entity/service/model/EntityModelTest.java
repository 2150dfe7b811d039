/*
 * Writes entity-model objects to JSON with a Jackson ObjectMapper and reads them back, expecting
 * equal objects. It also checks that identifiers derive the same way from the same attributes,
 * that ids and names parse back from their text forms, that a time range reads from both millis
 * and RFC 3339, and that bad values are refused. The attributes() and entity() helpers build fresh
 * objects on each call, so no test shares an instance with another and comparisons always rest on
 * equal data, not on the same object.
 */
package com.appdynamics.platform.entity.service.model;

import com.appdynamics.platform.entity.service.model.response.EntityListResponse;
import com.appdynamics.platform.entity.service.model.response.EntityTypeResponse;
import com.appdynamics.platform.services.model.id.LongId;
import com.appdynamics.platform.services.model.id.Namespace;
import com.appdynamics.platform.services.model.id.ShortStringId;
import com.appdynamics.platform.services.model.id.TypeReference;
import com.appdynamics.platform.services.model.id.UuidAccountId;
import com.appdynamics.platform.services.model.id.UuidId;
import com.appdynamics.platform.services.model.time.TimeRange;
import com.appdynamics.platform.services.model.value.BooleanValue;
import com.appdynamics.platform.services.model.value.DoubleValue;
import com.appdynamics.platform.services.model.value.ListValue;
import com.appdynamics.platform.services.model.value.LongValue;
import com.appdynamics.platform.services.model.value.PropertySet;
import com.appdynamics.platform.services.model.value.StringValue;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EntityModelTest {

    private final ObjectMapper mapper = new ObjectMapper();
    private final UuidAccountId accountId = new UuidAccountId(UuidId.createRandomId().toPrettyString());
    private final TypeReference podType = TypeReference.valueOf("k8s", "pod");

    /**
     * Holds a string, a long, a double, a boolean, a list that nests another list, and a nested
     * property set, so one round trip covers nested lists and property sets as well as plain
     * values.
     */
    private PropertySet attributes() {
        PropertySet nested = new PropertySet(Map.of("zone", new StringValue("eu-1"), "rack", new LongValue(4)));
        ListValue list = new ListValue();
        list.add(new StringValue("a"));
        list.add(new DoubleValue(2.5));
        list.add(new ListValue(new ArrayList<>(List.of(new BooleanValue(true)))));
        PropertySet attributes = new PropertySet();
        attributes.setProperty("name", new StringValue("pod-1"));
        attributes.setProperty("restarts", new LongValue(3));
        attributes.setProperty("cpu", new DoubleValue(0.75));
        attributes.setProperty("ready", new BooleanValue(false));
        attributes.setProperty("ports", list);
        attributes.setProperty("placement", nested);
        return attributes;
    }

    private Entity entity() {
        PropertySet tags = new PropertySet();
        tags.setProperty("team", new StringValue("payments"));
        // The id comes from EntityIdentifier.create over the same attributes the entity carries,
        // so it matches the identifier the other tests derive for this pod.
        return Entity.Builder.create(accountId, podType)
            .id(EntityIdentifier.create(podType, attributes()).getId())
            .displayName("pod-1").observedAt(1700000000000L).attributes(attributes()).tags(tags).build();
    }

    /**
     * Besides equals, each field is compared on its own, so a read that keeps the entity equal but
     * loses its attributes, tags, display name or observed time still fails.
     */
    private void assertSameEntity(Entity expected, Entity actual) {
        assertEquals(expected, actual);
        assertEquals(expected.getAttributes(), actual.getAttributes());
        assertEquals(expected.getTags(), actual.getTags());
        assertEquals(expected.getDisplayName(), actual.getDisplayName());
        assertEquals(expected.getObservedAtTime(), actual.getObservedAtTime());
    }

    @Test
    void entityIsWrittenAndReadBack() throws Exception {
        Entity entity = entity();
        assertSameEntity(entity, mapper.readValue(mapper.writeValueAsString(entity), Entity.class));

        String record = mapper.writeValueAsString(new ResponseRecord<>(entity));
        // The anonymous Jackson TypeReference keeps ResponseRecord's type argument, which a class
        // literal would lose to erasure. It is written with its full name because the id
        // TypeReference is imported under the same simple name.
        ResponseRecord<Entity> readRecord = mapper.readValue(record, new com.fasterxml.jackson.core.type.TypeReference<ResponseRecord<Entity>>() { });
        assertSameEntity(entity, readRecord.getObject());

        // The third form wraps the entity in a list response; its first element must survive the
        // round trip whole.
        EntityListResponse list = mapper.readValue(mapper.writeValueAsString(EntityListResponse.of(List.of(entity))), EntityListResponse.class);
        assertSameEntity(entity, list.getEntities().get(0));
    }

    @Test
    void responsesSourcesAndRelationshipsAreWrittenAndReadBack() throws Exception {
        EntityReference reference = new EntityReference(accountId, EntityIdentifier.create(podType, attributes()));
        EntityTypeResponse typeResponse = mapper.readValue(mapper.writeValueAsString(EntityTypeResponse.of(reference)), EntityTypeResponse.class);
        assertEquals(reference, typeResponse.getEntityReference());

        // Labels are given as an empty set, so the round trip also covers an empty PropertySet.
        EntityDataSource source = new EntityDataSource.Builder("kubernetes").withAttributes(attributes()).withLabels(new PropertySet()).build();
        assertEquals(source, mapper.readValue(mapper.writeValueAsString(source), EntityDataSource.class));

        EntityIdentifier node = EntityIdentifier.create(TypeReference.valueOf("k8s", "node"), attributes());
        EntityRelationship relationship = new EntityRelationship(reference.getIdentifier(), new ArrayList<>(List.of(node, node)),
            TypeReference.valueOf("k8s", "runs_on"), 1700000000000L);
        // The end time is set after construction, one second after the start, so the test can
        // check that it survives the round trip.
        relationship.setEndTime(1700000001000L);
        EntityRelationship readRelationship = mapper.readValue(mapper.writeValueAsString(relationship), EntityRelationship.class);
        assertEquals(relationship.getLeftEntityId(), readRelationship.getLeftEntityId());
        assertEquals(List.of(node), readRelationship.getRightEntityIds());
        assertEquals(relationship.getRelationshipTypeId(), readRelationship.getRelationshipTypeId());
        assertEquals(relationship.getEndTime(), readRelationship.getEndTime());
    }

    @Test
    void identifiersAreDerivedWrittenAndParsed() throws Exception {
        PropertySet reordered = new PropertySet();
        List.of("placement", "ports", "ready", "cpu", "restarts", "name").forEach(key -> reordered.setProperty(key, attributes().getProperty(key)));
        EntityIdentifier identifier = EntityIdentifier.create(podType, attributes());
        assertEquals(identifier, EntityIdentifier.create(podType, reordered));
        reordered.setProperty("name", new StringValue("pod-2"));
        assertNotEquals(identifier, EntityIdentifier.create(podType, reordered));
        // The identifier's text form must parse back to an equal identifier.
        assertEquals(identifier, new EntityIdentifier(identifier.toString()));

        assertEquals(accountId, mapper.readValue(mapper.writeValueAsString(accountId), UuidAccountId.class));
        assertEquals(accountId, new UuidAccountId(accountId.toCompactString()));
        assertEquals(new TypeReference("pod"), mapper.readValue(mapper.writeValueAsString(new TypeReference("pod")), TypeReference.class));
        assertEquals(new LongId(42), mapper.readValue(mapper.writeValueAsString(new LongId(42)), LongId.class));
        assertEquals(Namespace.valueOf("k8s", 1), Namespace.valueOf(Namespace.valueOf("k8s", 1).value()));
        // The id is written from " abc " and must equal one made from "abc", so the surrounding
        // spaces must not survive.
        assertEquals(ShortStringId.of("abc"), mapper.readValue(mapper.writeValueAsString(ShortStringId.of(" abc ")), ShortStringId.class));
    }

    @Test
    void timeRangeIsReadFromMillisAndRfc3339() {
        // The start is given in epoch millis as text and the end in RFC 3339. 1700000000000 ms is
        // 2023-11-14T22:13:20.000Z, so an end one second later reads as 1700000001000 ms.
        TimeRange range = TimeRange.of("1700000000000", "2023-11-14T22:13:21.000Z");
        assertEquals(1700000001000L, range.getEndTime());
        assertEquals("2023-11-14T22:13:20.000Z", range.getStartTimeAsRfc3339());
    }

    @Test
    void invalidValuesAreRefused() {
        // A start after its end is refused.
        assertThrows(IllegalArgumentException.class, () -> TimeRange.of(2L, 1L));
        assertThrows(IllegalArgumentException.class, () -> UuidId.fromCompactString("tooShort"));
        assertThrows(IllegalArgumentException.class, () -> TypeReference.valueOf("pod"));
        assertThrows(IllegalStateException.class, () -> new TypeReference("pod").value());
        assertThrows(IllegalArgumentException.class, () -> Namespace.valueOf("k8s@2"));
        assertThrows(IllegalArgumentException.class, () -> ShortStringId.of("  "));
    }
}
