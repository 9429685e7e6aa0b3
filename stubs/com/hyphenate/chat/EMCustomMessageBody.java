// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/** Body of a custom message: an event name and string parameters. */
public class EMCustomMessageBody extends EMMessageBody {

    private final String event;
    private Map<String, String> params = new HashMap<>();

    public EMCustomMessageBody(String event) {
        this.event = event;
    }

    public String event() {
        return event;
    }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    EMMessageBody copyForReceiver() {
        EMCustomMessageBody copy = new EMCustomMessageBody(event);
        copy.setParams(params);
        return copy;
    }
}
