/*
 * Short string identifier, trimmed and limited to 20 characters, with its own Jackson serializer
 * and deserializer and a plain-string schema. Its key, toString and getId all return the trimmed
 * text, and equality compares that text exactly. New ids come from the constructor, the of
 * factory, suffixed, or createRandomId.
 */
package com.appdynamics.platform.services.model.id;

import com.appdynamics.platform.services.model.id.serialization.ShortStringIdDeserializer;
import com.appdynamics.platform.services.model.id.serialization.ShortStringIdSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Preconditions;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.security.SecureRandom;

/**
 * This ID implementation is meant for use within a small namespace and is limited in length.
 * Namespace must be contained and enforced by the client holding this Id
 */
@JsonSerialize(using = ShortStringIdSerializer.class)
@JsonDeserialize(using = ShortStringIdDeserializer.class)
@Schema(implementation = String.class)
public final class ShortStringId implements Id {

    private final static char UNDERSCORE = '_';
    /**
     * One shared SecureRandom serves every call to createRandomId.
     */
    private final static SecureRandom random = new SecureRandom();
    private final static int MAX_LENGTH = 20;

    private final String id;

    public ShortStringId(String id) {
        Preconditions.checkNotNull(id);
        // Trimming happens before the length checks. So "  ab  " becomes "ab", and input made only
        // of whitespace is rejected as empty.
        this.id = id.trim();
        int length = this.id.length();
        Preconditions.checkArgument(length != 0, "Id is empty");
        // A trimmed length of 21 or more fails here with IllegalArgumentException.
        Preconditions.checkArgument(length <= MAX_LENGTH, "Id %s is too long", this.id);
        if (length > MAX_LENGTH) {
            if (this.id.charAt(length - 2) != UNDERSCORE && this.id.charAt(0) != UNDERSCORE) {
                throw new IllegalArgumentException(String.format("Type Id %s is invalid", this.id));
            }
        }
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShortStringId shortStringId = (ShortStringId) o;
        return id.equals(shortStringId.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    @Hidden
    public String getKey() {
        return getId();
    }

    /**
     * Appends an underscore and the character, which adds two characters: "abc" with 'x' gives
     * "abc_x". An id already 19 or 20 characters long therefore cannot be suffixed.
     */
    public ShortStringId suffixed(char suffix) {
        return new ShortStringId(id + UNDERSCORE + suffix);
    }

    /**
     * Create a random and unique enough id
     * @return A random id
     */
    public static ShortStringId createRandomId() {
        // nextInt(999999) yields 0 to 999998, so the id is one to six digits with no leading
        // zeros. Repeats are possible.
        return new ShortStringId(Integer.toString(random.nextInt(999999)));
    }

    public static ShortStringId of(String id) {
        return new ShortStringId(id);
    }

}
