/*
 * Abstract base for identifiers made of a TypeReference kind and an id of some Id type I. It
 * passes both to Identifier and lets JSON supply the kind as either "typeId" or "kind".
 */
package com.appdynamics.platform.entity.service.model;

import com.appdynamics.platform.services.model.id.Id;
import com.appdynamics.platform.services.model.id.Identifier;
import com.appdynamics.platform.services.model.id.TypeReference;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class MetricObjectIdentifier<I extends Id> extends Identifier<TypeReference, I> {

    @JsonCreator
    public MetricObjectIdentifier(@JsonProperty("typeId") @JsonAlias({"kind"}) TypeReference typeId,
                                  @JsonProperty("id") I id) {
        super(typeId, id);
    }
}
