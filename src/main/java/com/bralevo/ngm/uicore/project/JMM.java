package com.bralevo.ngm.uicore.project;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.JMValue;
import com.bralevo.jmnode.nodes.basic.JMBasicArray;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.jmnode.nodes.basic.JMText;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.utils.Converter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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

    /**
     * The node as an object; a node of another kind throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static JMObject<JMNode> toObject(JMNode node) {
        return (JMObject<JMNode>) node;
    }

    @SuppressWarnings("unchecked")
    public static <T extends JMNode> JMArray<T> toArray(JMNode node) {
        return (JMArray<T>) node;
    }

    /**
     * Adds the texts of a JSON array's values to the target and returns it.
     */
    public static <C extends Collection<String>> C stringCollection(JMNode node, C target) {
        if (node instanceof JMArray) {
            for (Object element : (JMArray<?>) node) {
                if (element instanceof JMValue) {
                    target.add(((JMValue) element).asText());
                }
            }
        }
        return target;
    }

    public static String[] stringArray(JMNode node) {
        List<String> list = stringCollection(node, new ArrayList<String>());
        return list.toArray(new String[list.size()]);
    }

    /**
     * A point from [x, y], {"x": .., "y": ..} or "x,y".
     */
    public static IPoint2D point2D(JMNode node) {
        return point2D(node, new Point2D());
    }

    /**
     * Writes the point into the target and returns it.
     */
    public static IPoint2D point2D(JMNode node, IPoint2D target) {
        float x = 0;
        float y = 0;
        if (node instanceof JMArray) {
            List<Float> values = new ArrayList<>();
            for (Object element : (JMArray<?>) node) {
                values.add(Float.parseFloat(((JMValue) element).asText()));
            }
            x = values.size() > 0 ? values.get(0) : 0;
            y = values.size() > 1 ? values.get(1) : x;
        } else if (node instanceof JMObject) {
            x = (float) ((JMObject<?>) node).getDouble("x");
            y = (float) ((JMObject<?>) node).getDouble("y");
        } else if (node instanceof JMValue) {
            String[] parts = ((JMValue) node).asText().split("[,x ]+");
            x = Float.parseFloat(parts[0].trim());
            y = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : x;
        }
        return target.set(x, y);
    }

    public static JMNode jmNode(IPoint2D point) {
        JMBasicArray<JMNode> array = new JMBasicArray<>();
        array.add(point.x());
        array.add(point.y());
        return array;
    }

    /**
     * A number is the ratio itself and "w:h" or "w/h" gives w / h; "none" gives null; any other
     * text gives what the converter makes of it.
     */
    public static Float ratio(JMNode node, Converter<Void, Float> other) {
        String text = ((JMValue) node).asText();
        if (text == null || "none".equals(text)) {
            return null;
        }
        String[] parts = text.split("[:/]");
        try {
            return parts.length == 2
                    ? Float.parseFloat(parts[0].trim()) / Float.parseFloat(parts[1].trim())
                    : Float.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return other.convert(null);
        }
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
