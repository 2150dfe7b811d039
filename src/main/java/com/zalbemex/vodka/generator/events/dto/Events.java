/*
 * Holds a list of event definitions together with an optional global payload frequency, and
 * validates the whole set. validate checks the global value first, then validates each definition
 * in list order, passing the global value down as a fallback. While it does so, it collects the
 * longest per-event run time and the sum of payload counts. Unique names are checked last, after
 * blank names have been replaced. The two derived totals are left out of JSON binding and are
 * valid only after validate runs.
 */
package com.zalbemex.vodka.generator.events.dto;

import com.zalbemex.vodka.core.exception.VodkaException;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class Events {

    private List<EventDefinition> events;
    /**
     * Optional. When set it must be at least 10, and it is used for any event whose own frequency
     * is missing or below 10.
     */
    private Integer globalPayloadFrequencySeconds;

    /**
     * The largest value, over all events, of frequency times payloadCount, in seconds.
     */
    @JsonIgnore
    private long maxPostSeconds;
    /**
     * The sum of payloadCount over all events. It does not include entity counts or copies.
     */
    @JsonIgnore
    private Integer totalPayloadCount;

    public void validate(String requestID, Set<String> allEntityTypes){

        // if global payload send frequency is set, it should be at least 10 seconds
        if(globalPayloadFrequencySeconds!=null && globalPayloadFrequencySeconds<10){
            throw new VodkaException("Global Payload generation frequency cannot be less than 10 second");
        }

        // The totals are reset so that calling validate again recomputes them instead of adding to
        // old values.
        this.maxPostSeconds=0;
        this.totalPayloadCount=0;

        for(EventDefinition eachEvent: this.events){
            // Each definition is validated and normalised in list order. The first definition that
            // fails throws and stops the loop.
            this.maxPostSeconds = Math.max(this.maxPostSeconds, eachEvent.validate(requestID, allEntityTypes, this.globalPayloadFrequencySeconds));
            // Read after validate, which has rejected a null payloadCount, so the unboxing is done
            // on a checked value.
            this.totalPayloadCount += eachEvent.getPayloadCount();
        }

        // Runs after the loop, so names generated for blank entries take part in the uniqueness
        // check.
        validateUniqueEventName();
    }

    private void validateUniqueEventName(){
        // Collapsing the names into a set makes any duplicate show up as a set smaller than the
        // list.
        Set<String> eventDefinitionNames = this.events.stream().map(EventDefinition::getName).collect(Collectors.toSet());
        if(eventDefinitionNames.size()<this.events.size()){
            throw new VodkaException("Duplicate Event Definition Name found.");
        }
    }

    public List<EventDefinition> getEvents() {
        return this.events;
    }

    public Integer getGlobalPayloadFrequencySeconds() {
        return this.globalPayloadFrequencySeconds;
    }

    public long getMaxPostSeconds() {
        return this.maxPostSeconds;
    }

    public Integer getTotalPayloadCount() {
        return this.totalPayloadCount;
    }

    public void setEvents(List<EventDefinition> events) {
        this.events = events;
    }

    public void setGlobalPayloadFrequencySeconds(Integer globalPayloadFrequencySeconds) {
        this.globalPayloadFrequencySeconds = globalPayloadFrequencySeconds;
    }

    @JsonIgnore
    public void setMaxPostSeconds(long maxPostSeconds) {
        this.maxPostSeconds = maxPostSeconds;
    }

    @JsonIgnore
    public void setTotalPayloadCount(Integer totalPayloadCount) {
        this.totalPayloadCount = totalPayloadCount;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Events)) return false;
        final Events other = (Events) o;
        if (!other.canEqual(this)) return false;
        // All four fields are compared, including the derived totals, so two sets with the same
        // definitions are unequal until both have been validated.
        if (this.getMaxPostSeconds() != other.getMaxPostSeconds()) return false;
        final Object this$globalPayloadFrequencySeconds = this.getGlobalPayloadFrequencySeconds();
        final Object other$globalPayloadFrequencySeconds = other.getGlobalPayloadFrequencySeconds();
        if (this$globalPayloadFrequencySeconds == null ? other$globalPayloadFrequencySeconds != null : !this$globalPayloadFrequencySeconds.equals(other$globalPayloadFrequencySeconds))
            return false;
        final Object this$totalPayloadCount = this.getTotalPayloadCount();
        final Object other$totalPayloadCount = other.getTotalPayloadCount();
        if (this$totalPayloadCount == null ? other$totalPayloadCount != null : !this$totalPayloadCount.equals(other$totalPayloadCount))
            return false;
        final Object this$events = this.getEvents();
        final Object other$events = other.getEvents();
        if (this$events == null ? other$events != null : !this$events.equals(other$events)) return false;
        return true;
    }

    /**
     * Both sides are checked, so that equality stays symmetric with subclasses that override
     * canEqual.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Events;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $maxPostSeconds = this.getMaxPostSeconds();
        // The long is folded into an int by XORing its high and low halves before it is mixed in.
        result = result * PRIME + (int) ($maxPostSeconds >>> 32 ^ $maxPostSeconds);
        final Object $globalPayloadFrequencySeconds = this.getGlobalPayloadFrequencySeconds();
        // A null field contributes 43 in place of a hash, so null and non-null values usually hash
        // differently.
        result = result * PRIME + ($globalPayloadFrequencySeconds == null ? 43 : $globalPayloadFrequencySeconds.hashCode());
        final Object $totalPayloadCount = this.getTotalPayloadCount();
        result = result * PRIME + ($totalPayloadCount == null ? 43 : $totalPayloadCount.hashCode());
        final Object $events = this.getEvents();
        result = result * PRIME + ($events == null ? 43 : $events.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Events(events=" + this.getEvents() + ", globalPayloadFrequencySeconds=" + this.getGlobalPayloadFrequencySeconds() + ", maxPostSeconds=" + this.getMaxPostSeconds() + ", totalPayloadCount=" + this.getTotalPayloadCount() + ")";
    }
}
