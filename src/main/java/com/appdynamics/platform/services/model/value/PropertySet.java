package com.appdynamics.platform.services.model.value;

import com.appdynamics.platform.services.model.value.serialization.PropertySetDeserializer;
import com.appdynamics.platform.services.model.value.serialization.PropertySetSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@JsonSerialize(using = PropertySetSerializer.class)
@JsonDeserialize(using = PropertySetDeserializer.class)
public class PropertySet extends PropertyValue<Map<String, PropertyValue>> {

    public PropertySet() {
        // Starts with a mutable HashMap; setProperty, removeProperty and appendProperties write
        // into the held map directly.
        this(new HashMap<String, PropertyValue>());
    }

    public PropertySet(Map<String, PropertyValue> values) {
        super(values);
    }

    /**
     * Gets a property.
     *
     * @param name the name of the property.
     * @return the value of the property, or null if the property is not found.
     */
    public PropertyValue getProperty(String name) {
        return getValue().get(name);
    }

    /**
     * Sets a property.
     *
     * @param name the name of the property.
     * @param value the value of the property.
     */
    public void setProperty(String name, PropertyValue value) {
        getValue().put(name, value);
    }

    public Set<String> getPropertyNames() {
        // A read-only view: later changes to the set show through, but it cannot modify the set.
        return Collections.unmodifiableSet(getValue().keySet());
    }

    public void removeProperty(String name) {
        getValue().remove(name);
    }

    public void appendProperties(PropertySet other) {
        // Entries from other overwrite same-named ones here; the value objects are shared, not
        // copied.
        getValue().putAll(other.getValue());
    }

    public Map<String, PropertyValue> getAllProperties() {
        // A read-only view of the live map, not a snapshot.
        return Collections.unmodifiableMap(getValue());
    }

}
