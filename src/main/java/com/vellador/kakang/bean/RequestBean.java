package com.vellador.kakang.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a call; the server receives them as one JSON object.
 */
public class RequestBean extends HashMap<String, Object> {
    public RequestBean() {
    }

    public RequestBean(Map<String, ?> map) {
        super(map);
    }
}
