/*
 * Versioned namespace identifier whose string form is "name@version"; valueOf parses it and
 * value() produces it. The factories require a non-empty name and a version equal to the single
 * active version. The public no-argument constructor lets Jackson fill the fields directly,
 * without those checks. Equality and hashing use both the name and the version.
 */
package com.appdynamics.platform.services.model.id;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Null fields are left out of JSON output, and unknown JSON properties are ignored when reading.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Namespace {

    public static final int ACTIVE_VERSION = 1;
    public static final String SEPARATOR = "@";
    @JsonProperty("name")
    @JsonPropertyDescription("Namespace to which the type belongs to")
    private String name;
    @JsonProperty("version")
    @JsonPropertyDescription("A major version of the namespace. Only one version of a namespace can be present in a given system")
    private Integer version;

    /**
     * No args constructor for use in serialization
     */
    public Namespace() {
    }

    /**
     * Example: valueOf("core", 1) passes. valueOf("core", 2), a null version or an empty name
     * fails with IllegalArgumentException.
     */
    private Namespace(String name, Integer version) {
        Preconditions.checkArgument(!StringUtils.isEmpty(name));
        Preconditions.checkArgument(version != null && version == ACTIVE_VERSION, "Version cannot be null and must be equal to " + ACTIVE_VERSION);
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * A name "core" with version 1 gives "core@1". An instance built by the no-argument
     * constructor and never filled gives "null@null".
     */
    public String value() {
        return name + SEPARATOR + version;
    }

    public static Namespace valueOf(String value) {
        // split drops trailing empty strings, so "core@" yields one part and is rejected. "a@b@1"
        // yields three parts and is rejected as well.
        final String[] split = value.split(SEPARATOR);
        if (split.length == 2) {
            // A non-numeric version part throws NumberFormatException, which is itself an
            // IllegalArgumentException.
            return new Namespace(split[0], Integer.valueOf(split[1]));
        } else {
            throw new IllegalArgumentException("Invalid value: " + value);
        }
    }

    public static Namespace valueOf(String name, Integer version) {
        return new Namespace(name, version);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Namespace namespace = (Namespace) o;
        return Objects.equals(name, namespace.name) && Objects.equals(version, namespace.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version);
    }

    @Override
    public String toString() {
        return "Namespace{" +
                "name='" + name + '\'' +
                ", version=" + version +
                '}';
    }
}
