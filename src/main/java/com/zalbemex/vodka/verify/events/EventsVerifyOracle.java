/*
 * Validates the generator input and the query, then delegates the count to an EventsCountsProvider
 * built from the input's event definitions, the transport storage and the entity model. Generator
 * input is validated only until one validation succeeds. The storage check and query validation
 * run on every call.
 */
package com.zalbemex.vodka.verify.events;

import com.zalbemex.vodka.core.dto.EntityDefinition;
import com.zalbemex.vodka.core.dto.VodkaOTelEntity;
import com.zalbemex.vodka.core.exception.VodkaException;
import com.zalbemex.vodka.generator.dto.VodkaGeneratorInput;
import com.zalbemex.vodka.generator.transport.TransportStorage;
import com.zalbemex.vodka.verify.events.dto.EventsVerifyQuery;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RandomStringUtils;

public class EventsVerifyOracle {
    private final VodkaGeneratorInput generatorInput;
    private final TransportStorage transportStorage;
    /**
     * A random 32-character alphanumeric ID created per instance by the public constructor and
     * passed to the generator input's validate.
     */
    private final String requestID;
    private boolean isInputValidated;

    private final Map<String, List<VodkaOTelEntity>> entityModel;

    EventsCountsProvider countsProvider;

    private EventsVerifyOracle(VodkaGeneratorInput generatorInput, TransportStorage transportStorage,
                               Map<String, List<VodkaOTelEntity>> entityModel, String requestID) {
        this.generatorInput = generatorInput;
        this.transportStorage = transportStorage;
        this.entityModel = entityModel;
        this.requestID = requestID;

        this.countsProvider = new EventsCountsProvider(generatorInput.getEventDefinitions(),transportStorage,entityModel);
    }

    public EventsVerifyOracle(VodkaGeneratorInput generatorInput, TransportStorage transportStorage,
                              Map<String, List<VodkaOTelEntity>> entityModel){
        this(generatorInput,transportStorage,entityModel, RandomStringUtils.randomAlphanumeric(32));
    }

    public Optional<Long> getEventCount(EventsVerifyQuery verifyQuery) {
        validateInputs(verifyQuery);
        return countsProvider.getEventsCount(verifyQuery);
    }

    private void validateInputs(EventsVerifyQuery verifyQuery){
        // The flag is set only after validate returns, so a call that throws is validated again on
        // the next query.
        if (!isInputValidated) {
            if (!generatorInput.isHasEvents()) {
                throw new VodkaException("Provided generator input has no Event definition");
            }
            this.generatorInput.validate(requestID);
            isInputValidated = true;
        }

        // Checked on every call, after the one-time input checks have passed.
        if (transportStorage == null) {
            throw new VodkaException("Response status must be enabled for Events Verification");
        }

        // The query is checked against the defined entity names and the event definitions.
        Set<String> entityNames = generatorInput.getEntityDefinitions().getEntities().stream().map(EntityDefinition::getName).collect(Collectors.toSet());
        verifyQuery.validate(entityNames,generatorInput.getEventDefinitions());

    }

}
