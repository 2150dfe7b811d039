/*
 * Entity models an entity that belongs to an account. Its identity (account, type and id) lives in
 * the EntityReference superclass, and this class adds a display name, an observation time, an
 * inactive flag, an API version and two property sets for attributes and tags. Objects come either
 * from JSON, through the annotated constructor, or from code, through Builder. The constructor
 * accepts the type under "typeId" or "kind" and folds it with the id into an EntityIdentifier.
 * Builder collects optional values and applies them with setters after construction. Output JSON
 * is written by EntitySerDes.Serializer, and unknown input fields are ignored.
 */
package com.appdynamics.platform.entity.service.model;

import com.appdynamics.platform.entity.service.model.serdes.EntitySerDes;
import com.appdynamics.platform.services.model.id.TypeReference;
import com.appdynamics.platform.services.model.id.UuidAccountId;
import com.appdynamics.platform.services.model.id.UuidId;
import com.appdynamics.platform.services.model.value.PropertySet;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(using = EntitySerDes.Serializer.class)
public final class Entity extends EntityReference {

    /**
     * Observation time as a raw long. It is zero until set, and this class does not fix its unit.
     */
    private long observedAtTime;


    @Schema(type="string")
    private String displayName;

    @Schema(type="boolean", defaultValue = "false")
    private boolean inactive=false;


    /**
     * Starts at 1, the same default Builder uses, so an entity made without a version reports 1.
     */
    private long apiVersion =1;

    private PropertySet attributes;

    private PropertySet tags;

    /**
     * Used when the caller already holds an EntityIdentifier, for example one parsed from its
     * "kind:uuid" string form.
     */
    public Entity(UuidAccountId accountId, EntityIdentifier identifier ) {
        super(accountId, identifier);
    }

    @JsonCreator
    public Entity(@JsonProperty("accountId") @Schema(type="object", implementation = UuidAccountId.class) UuidAccountId accountId,
                  @JsonProperty("typeId") @JsonAlias({"kind"})  @Schema(type="object", implementation = TypeReference.class) TypeReference typeId,
                  @JsonProperty("id")    @Schema(type="object", implementation = UuidId.class) UuidId id) {

        // A null or missing "id" is passed to EntityIdentifier.create unchanged, because no id is
        // generated here.
        super(accountId, EntityIdentifier.create(typeId, id));

    }

    public long getObservedAtTime() {
        return observedAtTime;
    }

    public void setObservedAtTime(long observedAtTime  ) {
        this.observedAtTime = observedAtTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isInactive() {
        return inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }


    public long getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(long apiVersion ) {
        this.apiVersion = apiVersion;
    }

    public PropertySet getAttributes() {
        return attributes;
    }

    public void setAttributes(PropertySet attributes) {
        this.attributes = attributes;
    }


    public PropertySet getTags() {
        return tags;
    }

    public void setTags(PropertySet tags) {
        this.tags = tags;
    }


    @Override
    public String toString() {
        return "Entity{" +
                super.toString() +

                "displayName=" + displayName  + ", observedAtTime=" + observedAtTime +
                 '}';
    }


    /**
     * The account and type are fixed by create(), and every other value is optional. Each call to
     * build() makes a new Entity but attaches the builder's own attribute and tag sets, so all
     * entities built from one builder share those two sets.
     */
    public static class Builder{


        private final UuidAccountId accountId;

        private final TypeReference typeId;


        private UuidId id;

        /**
         * This set lives as long as the builder. attributes() merges into it through
         * appendProperties and never replaces the field.
         */
        private final PropertySet attributes = new PropertySet();



        private final PropertySet tags = new PropertySet();

        private String displayName;


        private long observedAtTime;

        private long endTime;

        private long apiVersion =1;
        private Builder(UuidAccountId accountId, TypeReference typeId) {
            this.accountId = accountId;

            this.typeId = typeId;
        }

        public static Builder create(UuidAccountId accountId,TypeReference typeId) {
            return new Builder(accountId, typeId);
        }


        public Builder displayName(String displayName){
            this.displayName= displayName;
            return this;
        }


        public Builder observedAt(long observedAtTime){
            this.observedAtTime= observedAtTime;
            return this;
        }

        public Builder endTime(long endTime){
            this.endTime= endTime;
            return this;
        }


        public Builder id(UuidId id){
            this.id=id;
            return this;
        }


        public Builder apiVersion(long apiVersion){
            this.apiVersion=apiVersion;
            return this;
        }





        public Builder attributes(PropertySet attributes){
            this.attributes.appendProperties (attributes);
            return this;
        }




        public Builder tags(PropertySet tags){
            this.tags.appendProperties (tags);
            return this;
        }





        /**
         * The constructor runs first because the identity fields have no setters. If id() was
         * never called, the id stays null, and the remaining values are then copied over with
         * setters.
         */
        public Entity build(){
            Entity entity = new Entity(accountId,typeId,id);
            entity.setApiVersion (apiVersion);
            entity.setObservedAtTime (observedAtTime);
            entity.setDisplayName (displayName);
            entity.setAttributes (attributes);
            entity.setTags (tags);
            return entity;
        }
    }
}
