/*
 * UUID-based identifier stored as two longs. Its compact form, the unpadded Base64 of its 16
 * big-endian bytes, serves as both key and toString. Parsing accepts the standard hyphenated form
 * or the compact form, and an optional strict check requires the compact text to be canonical.
 * Deterministic ids are made by hashing text into a name-based UUID. The text comes either from
 * raw strings or from sorted property key-value pairs, optionally seeded with account, namespace
 * and type.
 */
package com.appdynamics.platform.services.model.id;

import com.appdynamics.platform.services.model.id.serialization.UuidIdDeserializer;
import com.appdynamics.platform.services.model.id.serialization.UuidIdSerializer;
import com.appdynamics.platform.services.model.value.LongValue;
import com.appdynamics.platform.services.model.value.PropertySet;
import com.appdynamics.platform.services.model.value.PropertyValue;
import com.appdynamics.platform.services.model.value.StringValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.annotations.VisibleForTesting;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@JsonSerialize(using = UuidIdSerializer.class)
@JsonDeserialize(using = UuidIdDeserializer.class)
@Schema(implementation = String.class)
public class UuidId implements Id {

    /**
     * Property keys under which the account, namespace name, namespace version and type name are
     * stored before hashing in generateUuId.
     */
    public static String ACCOUNT_KEY = "_a";
    public static String NAMESPACE_NAME_KEY = "_na";
    public static String NAMESPACE_VERSION_KEY = "_nv";
    public static String TYPE_NAME_KEY = "_t";

    /**
     * The UUID is kept as its high and low 64-bit halves, and equals and hashCode compare these
     * directly.
     */
    private final long uuidMsb;
    private final long uuidLsb;

    /**
     * Creates uuid id from String
     *
     * @param guid same as with UUID.fromString
     */
    public UuidId(String guid) {
        this(UUID.fromString(guid));
    }

    public UuidId(UUID uuid) {
        this.uuidMsb = uuid.getMostSignificantBits();
        this.uuidLsb = uuid.getLeastSignificantBits();
    }

    @VisibleForTesting
    UUID getUuid() {
        return new UUID(uuidMsb, uuidLsb);
    }

    @Hidden
    @Override
    public String getKey() {
        return toCompactString();
    }

    public String toCompactString() {
        // 16 bytes encode to 24 Base64 characters ending in "==". Splitting on "=" leaves the
        // 22-character compact form that fromCompactString expects.
        String s = Base64.getEncoder().encodeToString(bytesFromUUID(this));
        return s.split("=")[0]; // Remove padding
    }

    @Override
    public String toString() {
        return getKey();
    }

    public String toPrettyString() {
        return getUuid().toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o == this) {
            result = true;
        } else if (!(o instanceof UuidId)) {
            result = false;
        } else {
            UuidId other = (UuidId) o;
            // The instanceof test means a subclass instance with the same bits counts as equal.
            return uuidMsb == other.uuidMsb && uuidLsb == other.uuidLsb;
        }
        return result;
    }

    public static UuidId fromCompactString(String value) {
        // Only 22-character input is decoded. Longer invalid input is cut to 50 characters before
        // it goes into the exception message.
        if (value.length() != 22) {
            if (value.length() > 50) {
                value = value.substring(0, 50);
            }
            throw new IllegalArgumentException("Invalid compact string: " + value);
        } else {
            // The 22 unpadded characters decode to 16 bytes, read back as the high long then the
            // low long. Characters outside the Base64 alphabet throw IllegalArgumentException.
            byte[] byteValue = Base64.getDecoder().decode(value);
            return new UuidId(fromBytes(byteValue));
        }
    }

    public static UuidId fromCompactStringWithValidation(String value) {
        // Twenty-two characters carry 132 bits but only 128 are used, so distinct strings can
        // decode to the same UUID.
        UuidId uuidId = fromCompactString(value);
        if (!uuidId.toCompactString().equals(value)) { // Rejects strings that decode but are not the canonical encoding
            throw new IllegalArgumentException("Invalid compact string: " + value);
        }
        return uuidId;
    }

    public static UuidId fromString(String value) {
        // The hyphenated form is tried first. Compact strings make UUID.fromString throw
        // IllegalArgumentException, which routes them to the compact parser; if that parser also
        // fails, its exception propagates.
        try {
            return new UuidId(value);
        } catch (IllegalArgumentException happensForBase64) {
            return fromCompactString(value);
        }
    }

    @Override
    public int hashCode() {
        // Folds the two halves into one long, then folds its upper and lower 32 bits into an int,
        // the same scheme UUID.hashCode uses.
        long hilo = uuidMsb ^ uuidLsb;
        return ((int) (hilo >> 32)) ^ (int) hilo;
    }

    public static UuidId createRandomId() {
        return new UuidId(UUID.randomUUID());
    }

    public static UuidId createHashedId(String... contents) {
        UUID uuid;
        // With null or no contents the id is random, so two such calls give different ids.
        if (contents == null || contents.length == 0) {
            uuid = UUID.randomUUID();
        } else {
            StringBuilder longString = new StringBuilder();
            boolean first = true;
            for (String content : contents) {
                // Parts are joined with ":", so ("a", "b") hashes "a:b", the same text as the
                // single part "a:b". A null part contributes "null".
                if (!first) {
                    longString.append(":");
                }
                longString.append(content);
                first = false;
            }
            // getBytes uses the platform default charset. nameUUIDFromBytes builds an MD5-based
            // version 3 UUID, so equal text always gives an equal id.
            byte[] bytes = longString.toString().getBytes();
            uuid = UUID.nameUUIDFromBytes(bytes);
        }
        return new UuidId(uuid);
    }

    @VisibleForTesting
    public static UuidId generateUuId(PropertySet... propertySets) {
        // Each property becomes "key:value", with an empty value when the property or its value is
        // null. Null property sets are skipped.
        List<String> idContent = new ArrayList<>();
        for (PropertySet properties : propertySets) {
            if (properties != null) {
                Set<String> keys = properties.getPropertyNames();
                for (String key : keys) {
                    PropertyValue value = properties.getProperty(key);
                    String valStr = value != null && value.getValue() != null ? value.getValue().toString() : "";
                    idContent.add(key + ":" + valStr);
                }
            }
        }

        // Sorting makes the id independent of property order. For example, {b=2, a=1} gives
        // ["a:1", "b:2"], hashed as "a:1:b:2".
        Collections.sort(idContent);
        return createHashedId(idContent.toArray(new String[0]));
    }

    public static UuidId generateUuId(UuidId accountId, Namespace namespace, String typeName, PropertySet... propertySets) {
        // The account key, namespace name, namespace version and type name are placed in one set,
        // the caller's sets are appended, and the whole set is hashed.
        PropertySet tempPropertySet = new PropertySet();
        tempPropertySet.setProperty(ACCOUNT_KEY, new StringValue(accountId.getKey()));
        tempPropertySet.setProperty(NAMESPACE_NAME_KEY, new StringValue(namespace.getName()));
        tempPropertySet.setProperty(NAMESPACE_VERSION_KEY, new LongValue(namespace.getVersion()));
        tempPropertySet.setProperty(TYPE_NAME_KEY, new StringValue(typeName));
        for (PropertySet propertySet : propertySets) {
            tempPropertySet.appendProperties(propertySet);
        }
        return generateUuId(tempPropertySet);
    }

    private static byte[] bytesFromUUID(UuidId uuidId) {
        // ByteBuffer writes big-endian, so the high half fills bytes 0 to 7 and the low half fills
        // bytes 8 to 15.
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuidId.uuidMsb);
        bb.putLong(uuidId.uuidLsb);
        return bb.array();
    }

    private static UUID fromBytes(byte[] bytes) {
        // Reads the halves in the same order bytesFromUUID wrote them. Fewer than 16 bytes throws
        // BufferUnderflowException.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        long high = byteBuffer.getLong();
        long low = byteBuffer.getLong();
        return new UUID(high, low);
    }
}
