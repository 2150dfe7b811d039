package com.zalbemex.vodka.generator.misc;

import java.util.List;

public final class Constants {

    /**
     * The event types an event definition may have.
     */
    public static final List<String> validEventTypes = List.of("default", "k8s", "log", "troubleshooting", "alerting");

    /**
     * Holds only static values, so the constructor is private and no instance is ever made.
     */
    private Constants() {
    }
}
