/*
 * Holds one event definition read from YAML or JSON, checks and normalises it, and prepares the
 * data the event generators need. Callers must call validate before using the getters. It fills in
 * defaults, rejects bad input with VodkaException, trims and repairs the entity counts, builds the
 * protobuf attribute list, and rewrites the severity function text. It returns the run length in
 * seconds. Many private steps read fields that earlier steps have checked or rewritten, so the
 * order of calls inside validate matters. Two definitions are equal when their names are equal.
 */
package com.zalbemex.vodka.generator.events.dto;

import com.zalbemex.vodka.core.exception.VodkaException;
import com.zalbemex.vodka.generator.events.EventMessageGenerator;
import com.zalbemex.vodka.generator.misc.Constants;
import com.zalbemex.vodka.generator.misc.GeneratorUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.opentelemetry.proto.common.v1.AnyValue;
import io.opentelemetry.proto.common.v1.KeyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDefinition {

    private static final Logger log = LoggerFactory.getLogger(EventDefinition.class);

    private String name;
    private String eventType; // default, k8s, log, etc
    /**
     * Required when eventType is "default". For event types that have no fixed mapping, this text
     * becomes the value of the "appd.event.type" attribute.
     */
    private String eventTypeSpecifics;
    /**
     * Both pattern and patternTarget are required for "log" events. patternTarget must be "log4j2"
     * or "logback"; the pattern text itself is never checked.
     */
    private String pattern;
    private String patternTarget;
    /**
     * Must not be blank. During validation, each call to the three severityDistribution functions
     * gets the request ID and the event name inserted as its first two arguments.
     */
    private String severityOrderFunction;
    /**
     * Allowed only for "log" events. When present, validation replaces it with the body that
     * EventMessageGenerator formats from it.
     */
    private String customLogMessage;
    /**
     * After validateEntityTypesCount, every key is trimmed and every count is at least 1. The sum
     * of the counts, times copyCount, decides how far the frequency is raised.
     */
    private Map<String, Integer> reportingEntitiesCounts;
    /**
     * After validation, this value is at least 10 and may have been raised to 30, 60 or 90.
     */
    private Integer payloadFrequencySeconds;
    private Integer payloadCount;
    /**
     * A null value or a value below 1 becomes 1. It multiplies the entity total when the packet
     * volume is computed.
     */
    private Integer copyCount;
    private Map<String, Object> attributes;

    /**
     * Built by populateAttributesInProtoFormat and left out of JSON binding, so it exists only
     * after validate.
     */
    @JsonIgnore
    private List<KeyValue> protoAttributes;

    /**
     * Validates the object and creates attribute in proto format if the object is valid
     * return payloadFrequencySeconds * payloadCount, could be used to formulate stop time
     */
    public long validate(String requestID, Set<String> allEntityTypes, Integer globalPayloadFrequencySeconds) {
        // A blank or missing name gets a random suffix. For example, nextInt returning -42 gives
        // "event_by_vodka_-42".
        if(StringUtils.defaultString(name).isBlank()){
            name = "event_by_vodka_"+ ThreadLocalRandom.current().nextInt();
            log.warn("Name not found for event. Using "+name);
        }

        // copyCount is fixed before any other step, because revisePayloadFrequencySeconds
        // multiplies by it.
        if(copyCount == null || copyCount<1){
            copyCount=1;
        }

        // The order is required: the mandatory checks ensure that eventType, payloadCount, the
        // counts map and severityOrderFunction are non-null before later steps dereference them.
        // The log pattern is validated before the custom message is formatted with it.
        validateMandatoryFields();
        validateEntityTypesCount(allEntityTypes);
        validateAndFormatCustomLogMessage();
        populateAttributesInProtoFormat();
        addRequestIDAndEventNameToValueFunction(requestID);

        // The map that GeneratorUtils returns replaces attributes, so later getters see the
        // rewritten expressions.
        attributes = GeneratorUtils.addArgsToAttributeExpressions(requestID, "event", name, attributes);

        // The payload frequency is handled last, because its revision needs the cleaned entity
        // counts and the final copyCount.
        return validatePayloadFrequency(globalPayloadFrequencySeconds);
    }

    /**
     * The checks run in order, and the first one that fails throws.
     */
    private void validateMandatoryFields(){
        if(StringUtils.defaultString(eventType).isBlank()){
            throw new VodkaException("Mandatory field 'eventType' not provided in event definition YAML");
        }
        if(payloadCount==null || payloadCount < 1){
            throw new VodkaException("Payload count cannot be less than 1. Update the value in event "+name);
        }
        if(MapUtils.emptyIfNull(reportingEntitiesCounts).isEmpty()){
            throw new VodkaException("Mandatory field 'reportingResourcesCount' not provided in event definition YAML for event "+name);
        }
        if(StringUtils.defaultString(severityOrderFunction).isBlank()){
            throw new VodkaException("Mandatory field 'severityFrequency' not provided in event definition YAML for event "+name);
        }

        // Runs only after eventType is known to be non-blank, so the equals calls in
        // validateEventType cannot see null.
        validateEventType();
    }


    private void validateEventType(){
        // eventType must be one of the values in Constants.validEventTypes, or validation stops
        // here.
        if(!Constants.validEventTypes.contains(eventType)){
            throw new VodkaException("Invalid eventType "+eventType+" found for event "+name+". Valid types are "+ StringUtils.join(Constants.validEventTypes));
        }

        if(eventType.equals("default") && StringUtils.defaultString(eventTypeSpecifics).isBlank()){
            throw new VodkaException("No event type specifics found for default event type " + name);
        }

        if(eventType.equals("log")){
            validatePattern();
        }

        // Runs for every event type, not only for "log".
        validateAttributes();
    }


    /**
     * Reviews the payload frequency seconds. Sets a default value if missing. Revises the value based on total packet count to be
     * sent to an appd agent, so that we do not unintentionally DDOS an appd agent.
     */
    private long validatePayloadFrequency(Integer globalPayloadFrequencySeconds){
        // A missing value, or a value below 10, is replaced. A value of 10 or more from the
        // definition is kept here and can only be raised afterwards.
        if (payloadFrequencySeconds==null || payloadFrequencySeconds<10){
            if (globalPayloadFrequencySeconds==null) {
                // use random
                List<Integer> freqList = Arrays.asList(15, 30, 45, 60, 75, 90);
                // Picks one of six fixed values uniformly. For example, index 2 gives 45 seconds.
                payloadFrequencySeconds = freqList.get(ThreadLocalRandom.current().nextInt(freqList.size()));

                log.warn("Invalid/No value of 'payloadFrequencySeconds' found for event "+name+". Setting a value randomly = "
                    +payloadFrequencySeconds+" as 'globalPayloadFrequencySeconds' value is missing.");
            }
            else {
                // Events.validate has already rejected a global value below 10, so this
                // replacement is at least 10 when it comes from there.
                payloadFrequencySeconds = globalPayloadFrequencySeconds;
                log.warn("Invalid/No value of 'payloadFrequencySeconds' found for event "+name+". Setting the value as " +
                    "specified in 'globalPayloadFrequencySeconds' = "+globalPayloadFrequencySeconds);
            }
        }

        // The revision runs after the defaulting step, so payloadFrequencySeconds is non-null when
        // it is compared.
        revisePayloadFrequencySeconds();

        // Cast to long before multiplying so the product cannot overflow int. For example, 30
        // seconds × 100 payloads gives 3000.
        return (long) payloadFrequencySeconds * payloadCount;
    }

    private void revisePayloadFrequencySeconds(){
        // revise the frequency based on total number of payloads to be generated here.

        int totalPacketCount = reportingEntitiesCounts.values().stream().mapToInt(Integer::intValue).sum() * copyCount;

        // Worked example: counts {pod:500, node:300} with copyCount 5 give 4000 packets, which
        // falls in [2000, 25000), so a frequency of 15 becomes 30. Totals below 2000 leave the
        // frequency unchanged, and no tier ever lowers it.
        String warning = "Revised value of payloadFrequencySeconds to rationalize event Generation to: ";
        // if revision is needed,
            // for 2000 to 25000 packets, raise a frequency below 30 sec to 30 sec
            // for 25000 to 80000 packets, raise a frequency below 60 sec to 60 sec
            // for 80000 packets or more, raise a frequency below 90 sec to 90 sec
        if(inBetween(totalPacketCount,2000,25000) && payloadFrequencySeconds<30) {
            payloadFrequencySeconds = 30;
            log.warn(warning+payloadFrequencySeconds);
        }
        else if(inBetween(totalPacketCount,25000,80000) && payloadFrequencySeconds<60) {
            payloadFrequencySeconds = 60;
            log.warn(warning+payloadFrequencySeconds);

        }
        else if(inBetween(totalPacketCount,80000, Integer.MAX_VALUE) && payloadFrequencySeconds<90) {
            payloadFrequencySeconds = 90;
            log.warn(warning+payloadFrequencySeconds);

        }

    }

    private void validatePattern(){
        // Called only for "log" events, so other event types may leave pattern and patternTarget
        // empty.
        if (StringUtils.defaultString(pattern).isBlank()){
            throw new VodkaException("Mandatory field 'pattern' not provided in event definition YAML for log type event "+name);
        }

        if (StringUtils.defaultString(patternTarget).isBlank()){
            throw new VodkaException("Mandatory field 'patternTarget' not provided in event definition YAML for log type event "+name);
        }

        // the pattern itself is not validated, only the patternTarget

        if(!(Arrays.asList("log4j2","logback").contains(patternTarget))){
            throw new VodkaException("Invalid patternTarget "+patternTarget+" found for event "+name+". Valid types are (log4j2, logback)");
        }
    }

    private void validateAttributes(){
        // The map that GeneratorUtils returns replaces the stored attributes.
        attributes=GeneratorUtils.validateAttributes(attributes);
    }

    /**
     * Builds a fresh map instead of editing in place. Keys that differ only by surrounding
     * whitespace collapse into one entry, and the entry iterated last keeps its count.
     */
    private void validateEntityTypesCount(Set<String> allEntityTypes){
        Map<String,Integer> entityCount = new HashMap<>();
        for(Map.Entry<String, Integer> eachEntity: MapUtils.emptyIfNull(reportingEntitiesCounts).entrySet()){
            // A key of only whitespace is rejected before the lookup in allEntityTypes.
            if(eachEntity.getKey().trim().length()==0){

                throw new VodkaException("Blank key or value found in 'reportingEntityCounts'");
            }
            // The trimmed key must name a known entity type. The error message shows the untrimmed
            // key.
            if(!allEntityTypes.contains(eachEntity.getKey().trim())){
                throw new VodkaException("Invalid entity type ("+eachEntity.getKey()+") found in event definition YAML for event "+name);
            }
            // A null count or a count below 1 is repaired to 1 with a warning, not rejected.
            if(eachEntity.getValue()==null || eachEntity.getValue()<1){
                log.warn("Unexpected value of reporting entity count found for "+eachEntity.getKey()+". Updating value to 1 for event "+name);
                entityCount.put(eachEntity.getKey().trim(), 1);
            }
            else {
                entityCount.put(eachEntity.getKey().trim(), eachEntity.getValue());
            }
        }
        // Replacing the field means that later steps and getters see only trimmed keys and
        // positive counts.
        this.reportingEntitiesCounts=entityCount;
    }

    /**
     * Creates a new EventMessageGenerator on every call. When no custom message is set, the method
     * does nothing.
     */
    public void validateAndFormatCustomLogMessage(){
        EventMessageGenerator eventMessageGenerator= new EventMessageGenerator();
        if(!StringUtils.defaultString(customLogMessage).isBlank()){
            if(!(eventType.equals("log"))){
                throw new VodkaException("customLogMessage can only be sent with eventType log");
            }

            // For "log" events, validatePattern has already run, so pattern and patternTarget are
            // present when the body is formatted.
            this.customLogMessage= eventMessageGenerator.getCustomLogEventMessageBody(this.customLogMessage, this.pattern, this.patternTarget);
        }
    }

    /**
     * Rebuilds the list on every call, so calling validate again does not duplicate entries.
     */
    private void populateAttributesInProtoFormat() {
        // this method is called after the object is validated

        this.protoAttributes = new ArrayList<>();

        // Every event type except "log" counts as an event. The first attribute always records
        // this as a boolean.
        boolean isEvent = !(this.eventType.equals("log"));
        protoAttributes.add(KeyValue.newBuilder().setKey("appd.isevent")
            .setValue(AnyValue.newBuilder().setBoolValue(isEvent).build()).build());

        if(isEvent){

            // Three event types map to fixed type strings; every other non-log type uses
            // eventTypeSpecifics.
            if(this.eventType.equals("k8s")){
                protoAttributes.add(KeyValue.newBuilder().setKey("appd.event.type")
                    .setValue(AnyValue.newBuilder().setStringValue("k8s:native_event").build()).build());
            }
            else if(this.eventType.equals("troubleshooting")){
                protoAttributes.add(KeyValue.newBuilder().setKey("appd.event.type")
                    .setValue(AnyValue.newBuilder().setStringValue("troubleshooting:cogeng_ad_event").build()).build());
            }
            else if(this.eventType.equals("alerting")){
                protoAttributes.add(KeyValue.newBuilder().setKey("appd.event.type")
                    .setValue(AnyValue.newBuilder().setStringValue("alerting:healthrule.violation").build()).build());
            }
            else{
                // other event types use the eventTypeSpecifics as the event type attribute.
                protoAttributes.add(KeyValue.newBuilder().setKey("appd.event.type")
                    .setValue(AnyValue.newBuilder().setStringValue(this.eventTypeSpecifics).build()).build());
            }
        }
        else {
            // log event
            protoAttributes.add(KeyValue.newBuilder().setKey("_message_parser.pattern")
                .setValue(AnyValue.newBuilder().setStringValue(this.pattern).build()).build());

            // Log events carry the parser pattern and its target format instead of an event type.
            protoAttributes.add(KeyValue.newBuilder().setKey("_message_parser.type")
                .setValue(AnyValue.newBuilder().setStringValue(this.patternTarget).build()).build());
        }
    }

    /**
     * Plain text replacement of each "name(" occurrence. For example, with request "r1" and name
     * "e1", severityDistributionCount(5) becomes severityDistributionCount("r1", "e1", 5). A
     * function without arguments would be left with a trailing comma.
     */
    private void addRequestIDAndEventNameToValueFunction(String requestID){
        /*
        Prepend request ID and event name as the first two arguments to
        severityDistributionCount(), severityDistributionPercentage() & severityDistributionCountIndex()
         */

        List<String> valueFunctions = Arrays.asList("severityDistributionCount","severityDistributionPercentage","severityDistributionCountIndex");
        for(String eachValueFx:valueFunctions){
            // The values are inserted without escaping, so quotes inside requestID or name become
            // part of the expression text.
            this.severityOrderFunction = this.severityOrderFunction.replace(eachValueFx+"(", eachValueFx+"(\""+requestID+"\", \""+this.name+"\", ");
        }

    }


    /**
     * The range is half-open. For example, 25000 fails [2000, 25000) and matches [25000, 80000).
     */
    public static boolean inBetween(int i, int minValueInclusive, int maxValueExclusive) {
        return (i >= minValueInclusive && i < maxValueExclusive);
    }

    /**
     * hashCode and equals both use only the name. Two definitions with the same name but different
     * content are treated as equal in sets and maps.
     */
    @Override
    public int hashCode(){
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object eventDefinition){
        if (this == eventDefinition) {
            return true;
        }
        // A subclass instance with the same name also counts as equal.
        if(eventDefinition instanceof EventDefinition){
            return this.name.equals(((EventDefinition) eventDefinition).getName());
        }
        else{
            return false;
        }
    }

    public String getName() {
        return this.name;
    }

    public String getEventType() {
        return this.eventType;
    }

    public String getEventTypeSpecifics() {
        return this.eventTypeSpecifics;
    }

    public String getPattern() {
        return this.pattern;
    }

    public String getPatternTarget() {
        return this.patternTarget;
    }

    public String getSeverityOrderFunction() {
        return this.severityOrderFunction;
    }

    public String getCustomLogMessage() {
        return this.customLogMessage;
    }

    public Map<String, Integer> getReportingEntitiesCounts() {
        return this.reportingEntitiesCounts;
    }

    public Integer getPayloadFrequencySeconds() {
        return this.payloadFrequencySeconds;
    }

    public Integer getPayloadCount() {
        return this.payloadCount;
    }

    public Integer getCopyCount() {
        return this.copyCount;
    }

    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public List<KeyValue> getProtoAttributes() {
        return this.protoAttributes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventTypeSpecifics(String eventTypeSpecifics) {
        this.eventTypeSpecifics = eventTypeSpecifics;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setPatternTarget(String patternTarget) {
        this.patternTarget = patternTarget;
    }

    public void setSeverityOrderFunction(String severityOrderFunction) {
        this.severityOrderFunction = severityOrderFunction;
    }

    public void setCustomLogMessage(String customLogMessage) {
        this.customLogMessage = customLogMessage;
    }

    public void setReportingEntitiesCounts(Map<String, Integer> reportingEntitiesCounts) {
        this.reportingEntitiesCounts = reportingEntitiesCounts;
    }

    public void setPayloadFrequencySeconds(Integer payloadFrequencySeconds) {
        this.payloadFrequencySeconds = payloadFrequencySeconds;
    }

    public void setPayloadCount(Integer payloadCount) {
        this.payloadCount = payloadCount;
    }

    public void setCopyCount(Integer copyCount) {
        this.copyCount = copyCount;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * Kept out of JSON binding like the field, so input cannot supply ready-made protobuf
     * attributes.
     */
    @JsonIgnore
    public void setProtoAttributes(List<KeyValue> protoAttributes) {
        this.protoAttributes = protoAttributes;
    }

    @Override
    public String toString() {
        return "EventDefinition(name=" + this.getName() + ", eventType=" + this.getEventType() + ", eventTypeSpecifics=" + this.getEventTypeSpecifics() + ", pattern=" + this.getPattern() + ", patternTarget=" + this.getPatternTarget() + ", severityOrderFunction=" + this.getSeverityOrderFunction() + ", customLogMessage=" + this.getCustomLogMessage() + ", reportingEntitiesCounts=" + this.getReportingEntitiesCounts() + ", payloadFrequencySeconds=" + this.getPayloadFrequencySeconds() + ", payloadCount=" + this.getPayloadCount() + ", copyCount=" + this.getCopyCount() + ", attributes=" + this.getAttributes() + ", protoAttributes=" + this.getProtoAttributes() + ")";
    }
}
