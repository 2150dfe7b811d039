/*
 * EntityIdentifier pairs a TypeReference kind with a UuidId and renders as "kind:uuid"; parse
 * reverses that by splitting at the last colon. It can also be built from a PropertySet. In that
 * case the properties determine the id through UuidId.generateUuId and are copied into a local set
 * that is excluded from JSON. Equality and hashing come from the identifier base class, so stored
 * properties never affect them.
 */
package com.appdynamics.platform.entity.service.model;

import com.appdynamics.platform.services.model.id.TypeReference;
import com.appdynamics.platform.services.model.id.UuidId;
import com.appdynamics.platform.services.model.value.PropertySet;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model object uniquely identifying a metric entity.
 */
public class EntityIdentifier extends MetricObjectIdentifier<UuidId> {

    private static final String SEPARATOR = ":";


    @JsonIgnore
    private PropertySet propertySet = new PropertySet();
    public EntityIdentifier(String stringIdentifier) {
        this(parse(stringIdentifier));
    }

    /**
     * The id is derived before the properties are copied. With null properties a random id is
     * chosen, so two such calls give different identifiers and the set stays empty.
     */
    private EntityIdentifier(TypeReference typeId, PropertySet properties) {
        super(typeId, generateUuId(properties));
        if(properties != null) {
            this.propertySet.appendProperties(properties);
        }
    }

    private EntityIdentifier(EntityIdentifier original){
        super(original.getKind () ,original.getId ());
        if(original.getPropertySet () != null) {
            this.propertySet.appendProperties(original.getPropertySet (  ));
        }
    }

    @JsonCreator
    public EntityIdentifier(@JsonProperty("typeId") @JsonAlias({"kind"}) TypeReference typeId,
                            @JsonProperty("id")  UuidId id) {
        super(typeId, id);
    }

    @JsonCreator
    public static EntityIdentifier create(@JsonProperty("typeId") @JsonAlias({"kind"}) TypeReference typeId,
                                           @JsonProperty("id")  UuidId id) {
        return new EntityIdentifier(typeId, id);
    }

    public static EntityIdentifier create(TypeReference typeId, PropertySet propertySet) {
        return new EntityIdentifier(typeId, propertySet);
    }

    public static EntityIdentifier create(String stringIdentifier) {
        return parse(stringIdentifier);
    }

    private static EntityIdentifier parse(String stringIdentifier) {
        // Splitting at the last colon lets a kind keep its own colons, so "a:b:<uuid>" gives kind
        // "a:b". With no colon, lastInd is -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int lastInd = stringIdentifier.lastIndexOf(SEPARATOR);
        TypeReference typeId = TypeReference.valueOf(stringIdentifier.substring(0, lastInd));
        UuidId id = UuidId.fromString(stringIdentifier.substring(lastInd + 1));
        return EntityIdentifier.create(typeId, id);
    }

    private static UuidId generateUuId(PropertySet propertySet) {
        if(propertySet == null) {
            return UuidId.createRandomId();
        }
        return UuidId.generateUuId(propertySet);
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof EntityIdentifier)) {
            return false;
        }
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Mixing in the class hash separates this from other Identifier subclasses with the same
        // kind and id, matching the instanceof check in equals.
        return super.hashCode() * 31 + EntityIdentifier.class.hashCode();
    }

    @Override
    public String toString() {
        return this.getKind().value() + SEPARATOR + this.getId();
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }
}
