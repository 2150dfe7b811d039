package com.appdynamics.platform.services.model.id;

import com.appdynamics.platform.services.model.id.serialization.UuidAccountIdDeserializer;
import com.appdynamics.platform.services.model.id.serialization.UuidAccountIdSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * The id of an account.
 */
@JsonSerialize(using = UuidAccountIdSerializer.class)
@JsonDeserialize(using = UuidAccountIdDeserializer.class)
@Schema(implementation = String.class)
public class UuidAccountId extends UuidId {

    /**
     * @param value the dashed UUID form or the compact form
     */
    public UuidAccountId(String value) {
        super(UuidId.fromString(value).getUuid());
    }
}
