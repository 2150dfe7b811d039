/*
 * Holds the entity types and the event definitions read from the user's input. validate collects
 * the defined type names and passes them to the event definitions, which check their events
 * against those names.
 */
package com.zalbemex.vodka.generator.dto;

import com.zalbemex.vodka.core.dto.EntityDefinition;
import com.zalbemex.vodka.core.dto.EntityDefinitions;
import com.zalbemex.vodka.generator.events.dto.Events;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * What the generator works from: the entity types and the events a user describes.
 */
public class VodkaGeneratorInput {

    private EntityDefinitions entityDefinitions;
    private Events eventDefinitions;

    /**
     * Validates the event definitions against the entity types this input defines.
     */
    public void validate(String requestID) {
        // A missing definitions block or a missing list gives an empty set, so every entity type
        // an event names then counts as undefined. Duplicate names collapse into one entry.
        Set<String> entityTypes = CollectionUtils.emptyIfNull(entityDefinitions == null ? null : entityDefinitions.getEntities())
            .stream().map(EntityDefinition::getName).collect(Collectors.toSet());
        eventDefinitions.validate(requestID, entityTypes);
    }

    @JsonIgnore
    public boolean isHasEvents() {
        return eventDefinitions != null && CollectionUtils.isNotEmpty(eventDefinitions.getEvents());
    }

    public EntityDefinitions getEntityDefinitions() {
        return this.entityDefinitions;
    }

    public Events getEventDefinitions() {
        return this.eventDefinitions;
    }

    public void setEntityDefinitions(EntityDefinitions entityDefinitions) {
        this.entityDefinitions = entityDefinitions;
    }

    public void setEventDefinitions(Events eventDefinitions) {
        this.eventDefinitions = eventDefinitions;
    }
}
