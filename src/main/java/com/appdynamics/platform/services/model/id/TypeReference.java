/*
 * Type name, optionally qualified by a namespace name, with the shared string form
 * "namespace:name". The public constructor makes an unqualified reference with an empty namespace
 * name, which value() then refuses to render. The factories and the parser require both parts to
 * be non-empty. Custom Jackson classes handle JSON, and the schema presents the type as a string.
 */
package com.appdynamics.platform.services.model.id;

import com.appdynamics.platform.services.model.id.serialization.TypeReferenceDeserializer;
import com.appdynamics.platform.services.model.id.serialization.TypeReferenceSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Preconditions;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple sharable string that describes a type in a namespace
 */
@JsonSerialize(using = TypeReferenceSerializer.class)
@JsonDeserialize(using = TypeReferenceDeserializer.class)
@Schema(implementation = String.class)
public final class TypeReference {

    public static final String SEPARATOR = ":";

    private final String namespaceName;
    private final String name;

    private TypeReference(String namespaceName, String name) {
        Preconditions.checkArgument(!StringUtils.isEmpty(namespaceName));
        Preconditions.checkArgument(!StringUtils.isEmpty(name));
        this.namespaceName = namespaceName;
        this.name = name;
    }

    public TypeReference(String name) {
        Preconditions.checkArgument(!StringUtils.isEmpty(name));
        // An empty namespace name marks the reference as unqualified, which is exactly what
        // isFullyQualified checks.
        namespaceName = "";
        this.name = name;
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: valueOf("ns", "Host") renders "ns:Host", while new TypeReference("Host") throws
     * IllegalStateException here.
     */
    public String value() {
        if (!isFullyQualified()) {
            throw new IllegalStateException("Invalid value: " + this);
        } else {
            return namespaceName + SEPARATOR + name;
        }
    }

    public static TypeReference valueOf(String value) {
        // Only an exact two-part split is accepted: "ns:Host" works, but "Host", "ns:" and "a:b:c"
        // fail. ":Host" splits into two parts, but the constructor then rejects the empty
        // namespace.
        String[] split = value.split(SEPARATOR);
        if (split.length == 2) {
            return new TypeReference(split[0], split[1]);
        } else {
            throw new IllegalArgumentException("Invalid value: " + value);
        }
    }

    public static TypeReference valueOf(String namespaceName, String name) {
        return new TypeReference(namespaceName, name);
    }

    public boolean isFullyQualified() {
        return !StringUtils.isEmpty(namespaceName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TypeReference reference = (TypeReference) o;
        // The namespace name is always compared, so a qualified and an unqualified reference with
        // the same name are not equal.
        return Objects.equals(namespaceName, reference.namespaceName) &&
                Objects.equals(name, reference.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespaceName, name);
    }

    @Override
    public String toString() {
        return "TypeReference{" +
                "namespaceName=" + namespaceName +
                ", name='" + name + '\'' +
                '}';
    }
}
