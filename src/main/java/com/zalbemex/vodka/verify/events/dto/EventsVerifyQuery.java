package com.zalbemex.vodka.verify.events.dto;

import com.zalbemex.vodka.core.exception.VodkaException;
import com.zalbemex.vodka.generator.events.dto.EventDefinition;
import com.zalbemex.vodka.generator.events.dto.Events;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Which events to count: all of them, or those of an event, of an entity type, or with given attributes.
 */
public class EventsVerifyQuery {

    private String eventName;
    private String entityType;
    private Map<String, Object> eventAttributeFilters;
    private Map<String, String> entityAttributeFilters;

    public void validate(Set<String> entityNames, Events events) {
        if (!StringUtils.isBlank(entityType) && !entityNames.contains(entityType)) {
            throw new VodkaException("Invalid entity type " + entityType + " found in events verify query. Valid types are "
                + StringUtils.join(entityNames, ", "));
        }
        if (!StringUtils.isBlank(eventName) && events.getEvents().stream().map(EventDefinition::getName).noneMatch(eventName::equals)) {
            throw new VodkaException("Event " + eventName + " in events verify query is not defined in the generator input");
        }
    }

    /**
     * The sum of 3 for an event name, 7 for an entity type, 11 for event attribute filters and 13 for entity attribute
     * filters, for each criterion the query has: 0, 3, 7 and 10 are the queries without attribute filters.
     */
    @JsonIgnore
    public int getQueryCase() {
        int queryCase = StringUtils.isBlank(eventName) ? 0 : 3;
        queryCase += StringUtils.isBlank(entityType) ? 0 : 7;
        queryCase += MapUtils.isEmpty(eventAttributeFilters) ? 0 : 11;
        return queryCase + (MapUtils.isEmpty(entityAttributeFilters) ? 0 : 13);
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getEntityType() {
        return this.entityType;
    }

    public Map<String, Object> getEventAttributeFilters() {
        return this.eventAttributeFilters;
    }

    public Map<String, String> getEntityAttributeFilters() {
        return this.entityAttributeFilters;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setEventAttributeFilters(Map<String, Object> eventAttributeFilters) {
        this.eventAttributeFilters = eventAttributeFilters;
    }

    public void setEntityAttributeFilters(Map<String, String> entityAttributeFilters) {
        this.entityAttributeFilters = entityAttributeFilters;
    }
}
