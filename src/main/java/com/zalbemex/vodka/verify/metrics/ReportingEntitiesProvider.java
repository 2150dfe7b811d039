package com.zalbemex.vodka.verify.metrics;

import com.zalbemex.vodka.core.dto.VodkaOTelEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;

/**
 * Counts the entities of the entity model that report data.
 */
public class ReportingEntitiesProvider {

    private final Map<String, List<VodkaOTelEntity>> entityModel;

    public ReportingEntitiesProvider(Map<String, List<VodkaOTelEntity>> entityModel) {
        this.entityModel = entityModel;
    }

    /**
     * For the queried entity type, when it is one of the reporting entity types: the number of its entities whose
     * attributes hold every filter. A type without such an entity is left out.
     */
    public Optional<Map<String, Integer>> getReportingEntitiesCounts(Set<String> reportingEntityTypes, String queriedEntityType,
                                                                     Map<String, String> entityAttributeFilters) {
        Map<String, Integer> entityCounts = new HashMap<>();
        if (reportingEntityTypes.contains(queriedEntityType)) {
            int count = (int) entityModel.getOrDefault(queriedEntityType, List.of()).stream()
                .filter(entity -> entity.getAttributes().entrySet().containsAll(MapUtils.emptyIfNull(entityAttributeFilters).entrySet()))
                .count();
            if (count > 0) {
                entityCounts.put(queriedEntityType, count);
            }
        }
        return Optional.of(entityCounts);
    }
}
