package com.tiktok.appevents.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in (see TikTokBusinessSdk): an event name with its properties.
 */
public class TTBaseEvent {
    public final String eventName;
    public final String eventId;
    public final Map<String, Object> properties;

    protected TTBaseEvent(String eventName, String eventId, Map<String, Object> properties) {
        this.eventName = eventName;
        this.eventId = eventId;
        this.properties = properties;
    }

    public static Builder newBuilder(String eventName, String eventId) {
        return new Builder(eventName, eventId);
    }

    public static class Builder {
        private final String eventName;
        private final String eventId;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        Builder(String eventName, String eventId) {
            this.eventName = eventName;
            this.eventId = eventId;
        }

        public Builder addProperty(String key, Object value) {
            properties.put(key, value);
            return this;
        }

        public TTBaseEvent build() {
            return new TTBaseEvent(eventName, eventId, properties);
        }
    }
}
