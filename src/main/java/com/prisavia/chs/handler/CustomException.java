/*
 * Defines a RuntimeException that carries details of a failed server call in a string-keyed map;
 * "code", "body" and "header" are the keys read here. getErrorCode and getErrorMessage return null
 * when their key is absent. toString prints "null" for any missing key.
 */
package com.prisavia.chs.handler;

import java.util.HashMap;
import java.util.Map;

public class CustomException extends RuntimeException {

    /**
     * The map starts empty and can be changed. getProperties returns this same map for callers to
     * fill, and setProperties swaps in another map object.
     */
    Map<String, Object> properties = new HashMap<String, Object>();

    public String getErrorCode() {
        if (properties.containsKey("code")) {
            // If the key is present but its value is null, toString throws NullPointerException.
            return properties.get("code").toString();
        } else {
            return null;
        }
    }

    public String getErrorMessage() {
        if (properties.containsKey("body")) {
            String body = properties.get("body").toString();
            // Reading starts after the first "message" plus the 10 characters of message":" and
            // ends before the next quote: {"message":"Bad"} gives "Bad". A quote must follow the
            // value, or substring throws.
            if (body.indexOf("message") > -1) {
                String message = body.substring(body.indexOf("message") + "message\":\"".length());
                message = message.substring(0, message.indexOf("\""));
                return message;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "CustomException{" +
                "properties=[code:" + properties.get("code") + "] " +
                "[body:" + properties.get("body") + "] " +
                "[header:" + properties.get("header") + "]}";
    }
}
