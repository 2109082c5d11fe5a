// Stand-in for the vpi foundation event bus (not served): one message, an action with extras.
package com.vpi.ability.foundation.message.eventbus;

import java.util.HashMap;
import java.util.Map;

public class EventMessage {
    private final String action;
    private final Map<String, Object> extras = new HashMap<>();

    public EventMessage(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public EventMessage putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public EventMessage putExtra(String key, int value) {
        extras.put(key, value);
        return this;
    }

    public String getStringExtra(String key) {
        Object value = extras.get(key);
        return value == null ? null : value.toString();
    }

    public int getIntExtra(String key, int defaultValue) {
        Object value = extras.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
