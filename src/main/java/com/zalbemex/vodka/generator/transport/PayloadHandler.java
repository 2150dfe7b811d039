/*
 * Contract for posting a single protobuf message, reporting the outcome as a boolean.
 */
package com.zalbemex.vodka.generator.transport;

import com.google.protobuf.GeneratedMessageV3;

public interface PayloadHandler {
    public boolean postPayload(GeneratedMessageV3 payload);
}
