/*
 * Collects the client properties and the messages of one front-end call, in the order they are
 * added. The getters hand out the live lists, not copies, so changes made through them show in
 * this object.
 */
package com.bralevo.middle.frontend.entity;

import java.util.ArrayList;
import java.util.List;

public class BootstrapData {

    private final List<Property> properties = new ArrayList<>();
    private final List<BaseRequest> messages = new ArrayList<>();

    public void addProperty(Property property) {
        properties.add(property);
    }

    public void addMessage(BaseRequest message) {
        messages.add(message);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<BaseRequest> getMessages() {
        return messages;
    }

    /**
     * A name and value pair; nothing checks either of them for null.
     */
    public static class Property {

        private final String name;
        private final String value;

        public Property(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
