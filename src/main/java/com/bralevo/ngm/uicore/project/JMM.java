package com.bralevo.ngm.uicore.project;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.JMValue;
import com.bralevo.jmnode.nodes.basic.JMBasicArray;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.jmnode.nodes.basic.JMText;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Map;

/**
 * Reads JSON text into JMNode trees.
 */
public final class JMM {

    private JMM() {
    }

    /**
     * Null when the text is null, is not JSON or is not a JSON object.
     */
    public static JMObject<JMNode> parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            return element.isJsonObject() ? toObject(element.getAsJsonObject()) : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Adds the numbers of a JSON array to the target and returns it. Elements that are not numbers
     * are skipped, and a node that is not an array adds nothing.
     */
    public static <C extends Collection<Integer>> C intCollection(JMNode node, C target) {
        if (node instanceof JMArray) {
            for (Object element : (JMArray<?>) node) {
                Object value = element instanceof JMValue ? ((JMValue) element).value() : null;
                if (value instanceof Number) {
                    target.add(((Number) value).intValue());
                }
            }
        }
        return target;
    }

    private static JMNode toNode(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return new JMText((String) null);
        }
        if (element.isJsonObject()) {
            return toObject(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return toArray(element.getAsJsonArray());
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return new JMText(primitive.getAsBoolean());
        }
        if (primitive.isNumber()) {
            return new JMText(primitive.getAsNumber());
        }
        return new JMText(primitive.getAsString());
    }

    private static JMObject<JMNode> toObject(JsonObject object) {
        JMObject<JMNode> result = new JMBasicObject<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            result.put(entry.getKey(), toNode(entry.getValue()));
        }
        return result;
    }

    private static JMArray<JMNode> toArray(JsonArray array) {
        JMBasicArray<JMNode> result = new JMBasicArray<>();
        for (JsonElement element : array) {
            result.add(toNode(element));
        }
        return result;
    }
}
