package com.dorvolio.live.client.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * A model kept as the server's map of it.
 */
abstract class ServerModel {
    final Map<String, Object> data;

    ServerModel(Map<String, Object> data) {
        this.data = new HashMap<String, Object>(data);
    }

    Map<String, Object> toMap() {
        return data;
    }

    public Long getId() {
        return (Long) data.get("id");
    }
}
