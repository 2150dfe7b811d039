/*
 * EntityDataSource describes where entity data came from: a required source name plus optional
 * attribute and label property sets. It has no setters, and the only way to create one is through
 * Builder. Jackson also deserializes through Builder: it reads "sourceName" via the builder's
 * constructor and the other fields via its with-methods. Unknown JSON fields are ignored. Equality
 * and hashing cover all three fields and compare the optional sets null-safely.
 */
package com.appdynamics.platform.entity.service.model;

import com.appdynamics.platform.services.model.value.PropertySet;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = EntityDataSource.Builder.class)
public class EntityDataSource {
    @Schema(description = "Domain specific source name", type="string", required = true)
    private String sourceName;
    @Schema(description = "attributes specific to the source", type="object", implementation = PropertySet.class)
    private PropertySet attributes;
    @Schema(description = "labels specific to the source", type="object", implementation = PropertySet.class)
    private PropertySet labels;

    /**
     * The constructor is private, so instances come only from Builder.build, which writes the
     * fields directly.
     */
    private EntityDataSource() {
    }

    public String getSourceName() {
        return sourceName;
    }

    public PropertySet getAttributes() {
        return attributes;
    }

    public PropertySet getLabels() {
        return labels;
    }

    /**
     * With default settings, Jackson maps JSON fields onto builder methods prefixed "with" and
     * then calls build().
     */
    @JsonPOJOBuilder
    public static class Builder {

        private final String sourceName;
        private PropertySet attributes;
        private PropertySet labels;


        @JsonCreator
        public Builder(@JsonProperty("sourceName") String sourceName) {
            // Guava's checkArgument throws IllegalArgumentException, so JSON without "sourceName"
            // fails during deserialization instead of producing a source with a null name.
            Preconditions.checkArgument(sourceName != null, "sourceName cannot be null");
            this.sourceName = sourceName;
        }

        public Builder withAttributes(PropertySet attributes) {
            this.attributes = attributes;
            return this;
        }

        public Builder withLabels(PropertySet labels) {
            this.labels = labels;
            return this;
        }

        /**
         * Each call returns a new object that holds the builder's current set references; the sets
         * themselves are not copied.
         */
        public EntityDataSource build() {
            EntityDataSource sourceInfo = new EntityDataSource();
            sourceInfo.sourceName = sourceName;
            sourceInfo.attributes = attributes;
            sourceInfo.labels = labels;
            return sourceInfo;
        }
    }


    @Override
    public String toString() {
        return "EntityDataSource{" +
                "sourceName='" + sourceName + '\'' +
                ", attributes=" + attributes +
                ", labels=" + labels +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check uses instanceof rather than getClass, so a subclass instance with equal fields
        // compares equal.
        if (!(o instanceof EntityDataSource)) return false;
        EntityDataSource that = (EntityDataSource) o;
        return Objects.equals(getSourceName(), that.getSourceName()) &&
                Objects.equals(getAttributes(), that.getAttributes()) &&
                Objects.equals(getLabels(), that.getLabels());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSourceName(), getAttributes(), getLabels());
    }


}
