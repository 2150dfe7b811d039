/*
 * EntityRelationship links one left entity to a list of right entities under a relationship type.
 * It carries a fixed observation time and an end time that can be set later. The constructor puts
 * the right-hand ids into a canonical order with duplicates removed, so relationships built from
 * the same ids in different orders hold equal lists.
 */
package com.appdynamics.platform.entity.service.model;

import com.appdynamics.platform.services.model.id.TypeReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class EntityRelationship {

    private final EntityIdentifier leftEntityId;
    private final List<EntityIdentifier> rightEntityIds;
    private final TypeReference relationshipTypeId;



    private final long observedAtTime;
    /**
     * Zero until setEndTime is called; the constructor never sets it.
     */
    private long endTime;

    @JsonCreator
    public EntityRelationship(@JsonProperty("leftEntityId") EntityIdentifier leftEntityId,
                              @JsonProperty("rightEntityIds") List<EntityIdentifier> rightEntityIds,
                              @JsonProperty("relationshipTypeId") TypeReference relationshipTypeId,
                              @JsonProperty("observedAtTime") long observedAtTime) {
        this.leftEntityId = leftEntityId;
        // The caller's list is sorted in place by its "kind:uuid" strings, then distinct drops
        // repeats judged by equals. For example, [b:2, a:1, b:2] becomes [a:1, b:2]. A null list
        // throws NullPointerException here.
        rightEntityIds.sort(Comparator.comparing(EntityIdentifier::toString));
        this.rightEntityIds = rightEntityIds.stream().distinct().collect(Collectors.toList());
        this.relationshipTypeId = relationshipTypeId;
        this.observedAtTime = observedAtTime;
    }


    public EntityIdentifier getLeftEntityId() {
        return leftEntityId;
    }

    public List<EntityIdentifier> getRightEntityIds() {
        return rightEntityIds;
    }

    public TypeReference getRelationshipTypeId() {
        return relationshipTypeId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getObservedAtTime() {
        return observedAtTime;
    }

    @Override
    public String toString() {
        return "Relationship: " + relationshipTypeId + "Left: " + getLeftEntityId() + ", Right: " + getRightEntityIds();
    }
}
