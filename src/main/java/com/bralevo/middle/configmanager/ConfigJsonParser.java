/*
 * Builds one Gson instance whose custom adapters turn config JSON into model objects, and exposes
 * thin fromJson/toJson wrappers around it. The constructor registers every adapter before creating
 * the Gson, so all wrappers share the same rules. Several adapters read an "order:sort" array out
 * of an object, strip it, and keep it as an explicit order list. Values looked up by name fall
 * back to null, or to DEFAULT for RegulationType, instead of failing on unknown names.
 * SimpleDelegateTypeFactory lets a deserializer run custom logic and then hand JSON to the next
 * adapter Gson has for the same type.
 */
package com.bralevo.middle.configmanager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.bralevo.middle.model.config.CpPagesMapping;
import com.bralevo.middle.model.config.lobby.AvailableNativeGames;
import com.bralevo.middle.model.config.lobby.HeaderSections;
import com.bralevo.middle.model.config.lobby.LobbyContent;
import com.bralevo.middle.model.config.lobby.Section;
import com.bralevo.middle.model.config.lobby.SectionsSortedMap;
import com.bralevo.middle.model.config.lobby.style.JackpotsMapping;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.model.config.promotions.PromotionViewType;
import com.bralevo.middle.model.menu.MenuItemOs;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuStyle;
import com.bralevo.middle.model.sdk.EventParam;
import com.bralevo.middle.model.sdk.ParamMap;
import com.bralevo.middle.model.sdk.ParamValue;
import com.bralevo.middle.model.sdk.TagInfo;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.OrderedJSONObject;
import com.bralevo.unified.commons.model.RegulationType;
import com.bralevo.unified.commons.model.filter.Visibility;
import com.bralevo.unified.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonParser {

    /**
     * Assigned once in the constructor. The deserializers below refer to this field at parse time,
     * so nested values they parse also pass through all registered adapters.
     */
    private final Gson gson;

    public ConfigJsonParser(){
        GsonBuilder builder = new GsonBuilder();
        // Must run before create(), since the built Gson takes only what the builder holds at that
        // moment.
        registerTypeAdapters(builder);
        gson = builder.create();
    }

    /**
     * Syntax errors surface as JsonSyntaxException from Gson. The overloads differ only in the
     * form of the input.
     */
    public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException{
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException{
        return gson.fromJson(json, typeOfT);
    }

    public <T> T fromJson(JsonElement json, Type typeOfT) throws JsonSyntaxException{
        return gson.fromJson(json, typeOfT);
    }

    public <T> T fromJson(BufferedReader json, Type typeOfT) throws JsonSyntaxException{
        return gson.fromJson(json, typeOfT);
    }


    public String toJson(Object scr) {
        return gson.toJson(scr);
    }


    /**
     * Factories that return null for a type let Gson go on to its next factory, so each one below
     * claims only its own types.
     */
    @SuppressWarnings("unchecked")
    private void registerTypeAdapters(GsonBuilder builder) {

        // Reads an object that may carry an "order:sort" string array. For
        // {"order:sort":["b","a"],"a":1,"b":2} the order list becomes [b, a], the key is removed,
        // and the remaining {"a":1,"b":2} is deserialized into the requested OrderedJSONObject
        // type. Without the key the order stays null.
        TypeAdapterFactory orderedJSONFactory = new SimpleDelegateTypeFactory<OrderedJSONObject>() {
            @Override
            public OrderedJSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    // Round-trips through org.json text so the key can be checked and removed on a
                    // copy.
                    JSONObject jsonObject = new JSONObject(json.toString());
                    List<String> order = null;
                    String orderKey = "order:sort";
                    if (jsonObject.has(orderKey)) {
                        JSONArray orderJSON = jsonObject.getJSONArray(orderKey);
                        order = new ArrayList<>(orderJSON.length());
                        for (int i = 0; i < orderJSON.length(); i++) {
                            order.add(orderJSON.getString(i));
                        }
                        jsonObject.remove(orderKey);
                    }
                    // The context hands the stripped JSON to the next adapter for typeOfT,
                    // skipping this factory, so this method is not re-entered for the same value.
                    OrderedJSONObject object = context.deserialize(new JsonParser().parse(jsonObject.toString()), typeOfT);
                    object.setOrder(order);
                    return object;
                } catch (JSONException e) {
                    // org.json failures, for example a non-array value under the sort key, are
                    // rethrown unchecked with the same message.
                    throw new IllegalArgumentException(e.getMessage());
                }
            }
        };

        // Picks the concrete Section subclass in two passes. The JSON is first read as a plain
        // Section only to get its type and style id, then read again as the class
        // LobbyContent.resolveSectionClass returns for that pair.
        TypeAdapterFactory sectionFactory = new SimpleDelegateTypeFactory<Section>() {
            @Override
            public Section deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                Section baseSection = context.deserialize(jsonElement, Section.class);
                String sectionType = baseSection.getType();
                String sectionId = baseSection.getStyleId();
                Class<? extends Section> aClass = LobbyContent.resolveSectionClass(sectionType, sectionId);
                // The subclass also matches this factory, but reading through the context skips
                // it, so the subclass gets its normal field mapping instead of looping back here.
                return context.deserialize(jsonElement, TypeToken.get(aClass).getType());
            }
        };

        builder.registerTypeAdapterFactory(orderedJSONFactory);
        builder.registerTypeAdapterFactory(sectionFactory);

        // Set the parent style in the properties of every style
        builder.registerTypeAdapterFactory(new TypeAdapterFactory() {

            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                // Only Style is claimed. Returning null for other types lets Gson use its other
                // factories.
                if (type.getRawType() == Style.class) {
                    // The delegate is the adapter Gson would use without this factory, so reading
                    // is unchanged and only the parent link is added afterwards.
                    final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                    return new TypeAdapter<T>() {
                        public void write(JsonWriter out, T value) throws IOException {
                            delegate.write(out, value);
                        }
                        @SuppressWarnings("unchecked")
                        public T read(JsonReader in) throws IOException {
                            T obj = delegate.read(in);
                            Style style = (Style) obj;
                            // The link is set after the whole style has been read. Styles without
                            // properties are returned as read.
                            if (style != null && style.getProperties() != null)
                                style.getProperties().setParentStyle(style.getParentStyle());
                            return obj;
                        }
                    };
                }
                return null;
            }
        });

        // Sorted sections
        builder.registerTypeAdapter(SectionsSortedMap.class, new JsonDeserializer<SectionsSortedMap>() {
            @Override
            public SectionsSortedMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // Splits the object into the "order:sort" list and a map of id to Section.
                // {"order:sort":["top","games"],"top":{...},"games":{...}} gives order [top,
                // games] and two sections. Each value goes through the section factory because the
                // outer gson is used. If the key is absent, order is null.
                SectionsSortedMap homeSections = new SectionsSortedMap();
                JsonObject asJsonObject = json.getAsJsonObject();

                String sortKey = "order:sort";
                homeSections.order = gson.fromJson(asJsonObject.get(sortKey), new TypeToken<List<String>>() {
                }.getType());
                // Removes the sort key from the incoming JsonObject itself before the rest is
                // read, otherwise its array would be parsed as a Section entry.
                asJsonObject.remove(sortKey);

                homeSections.sections = gson.fromJson(asJsonObject, new TypeToken<Map<String, Section>>() {
                }.getType());

                return homeSections;
            }
        });

        builder.registerTypeAdapter(HeaderSections.class, new JsonDeserializer<HeaderSections>() {
            @Override
            public HeaderSections deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // Header sections are grouped one level deeper: every top-level value other than
                // the sort key must itself be an object of id to section, and all groups are
                // merged into one flat map. {"left":{"a":{...}},"right":{"b":{...}}} gives
                // sections a and b. An id found in two groups keeps the value from the group
                // iterated last.
                HeaderSections homeSections = new HeaderSections();
                JsonObject asJsonObject = json.getAsJsonObject();

                String sortKey = "order:sort";
                homeSections.order = gson.fromJson(asJsonObject.get(sortKey), new TypeToken<List<String>>() {
                }.getType());
                asJsonObject.remove(sortKey);

                JsonObject sectionMap = new JsonObject();
                for(Map.Entry<String, JsonElement> e : asJsonObject.entrySet()) {
                    // A non-object group value makes getAsJsonObject throw IllegalStateException.
                    for(Map.Entry<String, JsonElement> e2 : e.getValue().getAsJsonObject().entrySet()) {
                        sectionMap.add(e2.getKey(), e2.getValue());
                    }
                }
                homeSections.sections = gson.fromJson(sectionMap, new TypeToken<Map<String, Section>>() {
                }.getType());

                return homeSections;
            }
        });

        builder.registerTypeAdapterFactory(new SimpleDelegateTypeFactory<MenuStyle>() {
            @Override
            public MenuStyle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // Copies each map key of the menu content onto its MenuItemWrapperStyle as the id,
                // so an item keyed "home" ends with id "home". Menus without content are returned
                // unchanged.
                MenuStyle menuStyle = context.deserialize(json, MenuStyle.class);
                if (menuStyle.getContent() != null)
                    for (Map.Entry<String, MenuItemWrapperStyle> m : menuStyle.getContent().entrySet())
                        m.getValue().setId(m.getKey());
                return menuStyle;
            }
        });

        builder.registerTypeAdapter(RegulationType.class, new JsonDeserializer<RegulationType>() {
            @Override
            public RegulationType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                RegulationType regulationType;
                try {
                    // Upper-cases before the lookup, so "abc" is looked up as ABC. Any unknown
                    // name maps to RegulationType.DEFAULT instead of failing.
                    regulationType = RegulationType.valueOf(jsonElement.getAsString().toUpperCase());
                } catch (IllegalArgumentException e) {
                    regulationType = RegulationType.DEFAULT;
                }
                return regulationType;
            }
        });

        builder.registerTypeAdapter(Action.class, new JsonDeserializer<Action>() {
            @Override
            public Action deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                // Exact, case-sensitive name lookup. An unknown value yields null for the field
                // rather than aborting the whole parse. The next four adapters follow the same
                // rule for their types.
                Action action = null;
                try {
                    action = Action.valueOf(jsonElement.getAsString());
                } catch (IllegalArgumentException ignored) {
                }
                return action;
            }
        });

        builder.registerTypeAdapter(PromotionViewType.class, new JsonDeserializer<PromotionViewType>() {
            @Override
            public PromotionViewType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                PromotionViewType viewType = null;
                try {
                    viewType = PromotionViewType.valueOf(jsonElement.getAsString());
                } catch (IllegalArgumentException ignored) {
                }
                return viewType;
            }
        });

        builder.registerTypeAdapter(Visibility.class, new JsonDeserializer<Visibility>() {
            @Override
            public Visibility deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                Visibility visibility = null;
                try {
                    visibility = Visibility.valueOf(jsonElement.getAsString());
                } catch (IllegalArgumentException ignored) {
                }
                return visibility;
            }
        });

        builder.registerTypeAdapter(TagInfo.Type.class, new JsonDeserializer<TagInfo.Type>() {
            @Override
            public TagInfo.Type deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                TagInfo.Type tagType = null;
                try {
                    tagType = TagInfo.Type.valueOf(jsonElement.getAsString());
                } catch (IllegalArgumentException ignored) {
                }
                return tagType;
            }
        });

        builder.registerTypeAdapter(MenuItemOs.class, new JsonDeserializer<MenuItemOs>() {
            @Override
            public MenuItemOs deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                MenuItemOs menuItemOs = null;
                try {
                    menuItemOs = MenuItemOs.valueOf(jsonElement.getAsString());
                } catch (IllegalArgumentException ignored) {
                }
                return menuItemOs;
            }
        });

        builder.registerTypeAdapter(CpPagesMapping.class, new JsonDeserializer<CpPagesMapping>() {
            @Override
            public CpPagesMapping deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                // Reads the value as a flat string-to-string map and wraps it. A nested object or
                // array as a value fails the parse.
                Type mapType = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String,String> styleConfigMap = gson.fromJson(jsonElement, mapType);
                return new CpPagesMapping(styleConfigMap);
            }
        });

        builder.registerTypeAdapter(AvailableNativeGames.class, new JsonDeserializer<AvailableNativeGames>() {
            @Override
            public AvailableNativeGames deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                Type mapType = new TypeToken<Map<String, Style>>() {
                }.getType();

                // Expects a JSON array of strings and wraps it in AvailableNativeGames.
                String[] styleConfigMap = gson.fromJson(jsonElement, String[].class);
                return new AvailableNativeGames(styleConfigMap);
            }
        });

        builder.registerTypeAdapter(JackpotsMapping.class, new JsonDeserializer<JackpotsMapping>() {
            @Override
            public JackpotsMapping deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                Type mapType = new TypeToken<Map<String, Style>>() {
                }.getType();

                // Expects an array of string arrays, such as [["a","b"],["c","d"]], and wraps the
                // resulting String[][].
                String[][] styleConfigMap = gson.fromJson(jsonElement, String[][].class);
                return new JackpotsMapping(styleConfigMap);
            }
        });

        // Builds an EventParam tree. A JSON object becomes a ParamMap whose values are read with
        // this same deserializer, so nesting can go to any depth. Any other value becomes a
        // ParamValue holding its string form. {"screen":"lobby","extra":{"n":1}} gives a map with
        // ParamValue "lobby" and a nested ParamMap holding ParamValue "1".
        builder.registerTypeAdapter(EventParam.class, (JsonDeserializer<EventParam>) (jsonElement, type, jsonDeserializationContext) -> {
            final EventParam param;
            if(jsonElement instanceof JsonObject){
                Type mapType = new TypeToken<Map<String, EventParam>>() {
                }.getType();
                Map<String, EventParam> params = gson.fromJson(jsonElement, mapType);
                param = new ParamMap(params);
            } else {
                param = new ParamValue(jsonElement.getAsString());
            }
            return param;
        });

    }

    /**
     * Base for the delegating factories above: a subclass supplies deserialize, and the factory
     * routes every value of type T or a subtype through it. Instances must be anonymous subclasses
     * with a concrete type argument, because classType is read from the generic superclass when
     * the object is built.
     */
    private abstract class SimpleDelegateTypeFactory<T> implements TypeAdapterFactory {

        /**
         * Bound to this instance at construction, so read can call the subclass's deserialize
         * through the JsonDeserializer interface.
         */
        private final JsonDeserializer<T> deserializer = this::deserialize;

        /**
         * For new SimpleDelegateTypeFactory<Section>() {...}, the generic superclass is
         * SimpleDelegateTypeFactory<Section>, and this yields Section.class.
         */
        private final Class classType = (Class) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        public SimpleDelegateTypeFactory() {
        }

        @Override
        public <V> TypeAdapter<V> create(final Gson gson, final TypeToken<V> type) {
            // Subtypes match too, so a request for a Section subclass also comes here. The
            // delegate is then the next adapter for that exact subtype.
            if (type.getRawType() == classType || classType.isAssignableFrom(type.getRawType())) {
                final TypeAdapter<V> adapter = gson.getDelegateAdapter(this, type);

                return new TypeAdapter<V>() {
                    @Override
                    public void write(JsonWriter out, V value) throws IOException {
                        adapter.write(out, value);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public V read(JsonReader in) {
                        JsonParser parser = new JsonParser();
                        // Reads the whole value into a tree first so deserialize can inspect it
                        // freely. A JSON null returns null without calling deserialize.
                        JsonElement jsonElement = parser.parse(in);
                        if (jsonElement.isJsonNull()) {
                            return null;
                        }

                        // The supplied context never calls back into this factory. It writes the
                        // element to text and reads it with the delegate adapter for the requested
                        // type, which is how subclasses reach the default mapping.
                        return (V) deserializer.deserialize(jsonElement, type.getType(),
                                new JsonDeserializationContext() {
                                    @Override
                                    public <T1> T1 deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
                                        T1 value;
                                        try {
                                            value = (T1) gson.getDelegateAdapter(SimpleDelegateTypeFactory.this, TypeToken.get(typeOfT))
                                                    .read(new JsonReader(new StringReader(json.toString())));
                                        } catch (IOException e) {
                                            // An IOException while re-reading is logged, and the
                                            // value becomes null instead of failing the parse.
                                            Logger.e(e);
                                            value = null;
                                        }

                                        return value;
                                    }
                                });
                    }
                };
            }

            return null;
        }

        /**
         * Receives the non-null tree and the requested type. The returned object becomes the parse
         * result for that value.
         */
        public abstract T deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException;
    }

}
