package com.jalbevio.commons.util.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.internal.reflect.ReflectionHelper;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflective type adapter factory for plain objects, built from the three parts Service passes in:
 * it replaces the last factory of Service's Gson, Gson's own ReflectiveTypeAdapterFactory.
 * <p>
 * Annotations honoured on the fields of every class it handles:
 * <ul>
 * <li>{@link SerializedName}: the JSON name; its alternates are also accepted when reading.
 * Without it the name comes from the FieldNamingStrategy.</li>
 * <li>{@link JsonAdapter}: the field is read and written with the given TypeAdapter,
 * TypeAdapterFactory, JsonSerializer or JsonDeserializer.</li>
 * <li>Expose, Since and Until, and the transient and static modifiers, through the Excluder.</li>
 * </ul>
 * Fields of superclasses are included. Objects are built by the ConstructorConstructor, so a no-arg
 * constructor is used when there is one.
 */
public class ReflectiveTypeAdapterWithAnnotationsFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;
    private final FieldNamingStrategy fieldNamingPolicy;
    private final Excluder excluder;

    public ReflectiveTypeAdapterWithAnnotationsFactory(ConstructorConstructor constructorConstructor,
                                                       FieldNamingStrategy fieldNamingPolicy, Excluder excluder) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingPolicy = fieldNamingPolicy;
        this.excluder = excluder;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        // Primitives are left to Gson's own adapters.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }

        // Looked up once per type; every read builds a new instance with it.
        ObjectConstructor<T> constructor = constructorConstructor.get(type);
        return new Adapter<>(constructor, getBoundFields(gson, type, raw));
    }

    private boolean includeField(Field field, boolean serialize) {
        // A field is bound for a direction only if neither its declared class nor the field itself
        // is excluded in that direction.
        return !excluder.excludeClass(field.getType(), serialize) && !excluder.excludeField(field, serialize);
    }

    /**
     * The first name is the one written; the alternates of a SerializedName are only read.
     */
    private List<String> getFieldNames(Field field) {
        SerializedName annotation = field.getAnnotation(SerializedName.class);
        if (annotation == null) {
            return Collections.singletonList(fieldNamingPolicy.translateName(field));
        }

        String[] alternates = annotation.alternate();
        List<String> names = new ArrayList<>(alternates.length + 1);
        names.add(annotation.value());
        Collections.addAll(names, alternates);
        return names;
    }

    private Map<String, BoundField> getBoundFields(Gson gson, TypeToken<?> type, Class<?> raw) {
        Map<String, BoundField> result = new LinkedHashMap<>();
        // An interface has no fields to bind, so its adapter writes every non-null value as an
        // empty object.
        if (raw.isInterface()) {
            return result;
        }

        // Kept for the error message, since type moves up through the superclasses in the loop.
        Type declaredType = type.getType();
        // Walks from the class up to, but not including, Object. Subclass fields go into the map
        // first, so they are written before superclass fields.
        while (raw != Object.class) {
            for (Field field : raw.getDeclaredFields()) {
                boolean serialize = includeField(field, true);
                boolean deserialize = includeField(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }

                ReflectionHelper.makeAccessible(field);
                // Resolves type variables against the type being built, e.g. T in Box<String>.
                Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                List<String> names = getFieldNames(field);
                BoundField previous = null;
                // Every name gets its own BoundField on the same field; only the first may write,
                // all may read. A name already in the map, from a subclass, an earlier field or
                // this field's own names, makes put return the old entry, and the first such clash
                // is reported.
                for (int i = 0; i < names.size(); i++) {
                    String name = names.get(i);
                    BoundField boundField = createBoundField(gson, field, name, TypeToken.get(fieldType),
                            serialize && i == 0, deserialize);
                    BoundField replaced = result.put(name, boundField);
                    if (previous == null) previous = replaced;
                }
                if (previous != null) {
                    throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.name);
                }
            }
            // The superclass is resolved against the current type, so for class IntBox extends
            // Box<Integer> the fields of Box see Integer for its T.
            type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
            raw = type.getRawType();
        }
        return result;
    }

    private BoundField createBoundField(final Gson gson, final Field field, String name, final TypeToken<?> fieldType,
                                        boolean serialize, boolean deserialize) {
        // True only for primitive types such as int, not for wrappers such as Integer.
        final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());
        JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
        // A TypeAdapterFactory named in JsonAdapter may return null for this type; then Gson's own
        // adapter is used.
        TypeAdapter<?> annotated = annotation != null ? getAnnotatedAdapter(gson, fieldType, annotation) : null;
        final boolean jsonAdapterPresent = annotated != null;
        // Adapters are looked up once per bound field, not once per value.
        final TypeAdapter<?> typeAdapter = jsonAdapterPresent ? annotated : gson.getAdapter(fieldType);

        return new BoundField(name, serialize, deserialize) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                // An annotated adapter is always used as it is; otherwise the adapter may follow
                // the value's runtime class.
                TypeAdapter adapter = jsonAdapterPresent ? typeAdapter
                        : getRuntimeTypeAdapter(gson, typeAdapter, fieldType.getType(), fieldValue);
                adapter.write(writer, fieldValue);
            }

            @Override
            void read(JsonReader reader, Object value) throws IOException, IllegalAccessException {
                // Reading always uses the declared adapter, since the runtime class is not known
                // before the value is built.
                Object fieldValue = typeAdapter.read(reader);
                // A JSON null leaves a primitive field at its current value.
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }

            @Override
            boolean writeField(Object value) throws IllegalAccessException {
                // Only the write direction is checked here; Adapter.read checks deserialized
                // itself.
                if (!serialized) return false;
                // A field that refers to its own object (e.g. Throwable.cause) is skipped, which
                // avoids endless recursion.
                return field.get(value) != value;
            }
        };
    }

    /**
     * Builds the adapter named by a field's JsonAdapter annotation.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private TypeAdapter<?> getAnnotatedAdapter(Gson gson, TypeToken<?> fieldType, JsonAdapter annotation) {
        // A new instance per bound field, so a field with alternate names gets one adapter per
        // name.
        Object instance = constructorConstructor.get(TypeToken.get(annotation.value())).construct();

        TypeAdapter<?> adapter;
        if (instance instanceof TypeAdapter) {
            adapter = (TypeAdapter<?>) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            adapter = ((TypeAdapterFactory) instance).create(gson, fieldType);
        } else if (instance instanceof JsonSerializer || instance instanceof JsonDeserializer) {
            JsonSerializer serializer = instance instanceof JsonSerializer ? (JsonSerializer) instance : null;
            JsonDeserializer deserializer = instance instanceof JsonDeserializer ? (JsonDeserializer) instance : null;
            // These work on the JsonElement tree; the half the instance does not implement is
            // passed as null.
            adapter = new TreeTypeAdapter(serializer, deserializer, gson, fieldType, null);
        } else {
            throw new IllegalArgumentException("Invalid attempt to bind an instance of " + instance.getClass().getName()
                    + " as a @JsonAdapter for " + fieldType + ". @JsonAdapter value must be a TypeAdapter,"
                    + " TypeAdapterFactory, JsonSerializer or JsonDeserializer.");
        }

        // The wrapper handles JSON null and Java null without reaching the adapter. A null adapter
        // from a factory stays null.
        if (adapter != null && annotation.nullSafe()) {
            adapter = adapter.nullSafe();
        }
        return adapter;
    }

    /**
     * A value whose class is more specific than the declared field type is written with the
     * adapter of its own class, so that subclass fields are not lost; the declared adapter is kept
     * when it is a custom one and the runtime one would only be reflective.
     */
    private static TypeAdapter<?> getRuntimeTypeAdapter(Gson gson, TypeAdapter<?> declaredAdapter, Type declaredType, Object value) {
        Type runtimeType = declaredType;
        // Only a plain class or a type variable is replaced by the value's class; a parameterized
        // type such as List<String> keeps its adapter, so its type arguments are not lost. A field
        // declared Animal that holds a Dog is written with Dog's adapter.
        if (value != null && (declaredType instanceof Class<?> || declaredType instanceof TypeVariable<?>)) {
            runtimeType = value.getClass();
        }
        // Also true when the value's class is exactly the declared class.
        if (runtimeType == declaredType) {
            return declaredAdapter;
        }

        TypeAdapter<?> runtimeAdapter = gson.getAdapter(TypeToken.get(runtimeType));
        // The runtime adapter wins unless it is reflective and the declared one is not: Dog's
        // reflective adapter beats Animal's reflective one, but a custom Animal adapter beats
        // Dog's reflective one.
        if (!isReflective(runtimeAdapter) || isReflective(declaredAdapter)) {
            return runtimeAdapter;
        }
        return declaredAdapter;
    }

    private static boolean isReflective(TypeAdapter<?> adapter) {
        // Both this factory's adapter and Gson's own reflective adapter count.
        return adapter instanceof Adapter || adapter instanceof ReflectiveTypeAdapterFactory.Adapter;
    }

    /**
     * One per JSON name; an alternate name shares the field of its primary name.
     */
    abstract static class BoundField {
        final String name;
        final boolean serialized;
        final boolean deserialized;

        BoundField(String name, boolean serialized, boolean deserialized) {
            this.name = name;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }

        abstract boolean writeField(Object value) throws IOException, IllegalAccessException;

        abstract void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

        abstract void read(JsonReader reader, Object value) throws IOException, IllegalAccessException;
    }

    private static final class Adapter<T> extends TypeAdapter<T> {
        private final ObjectConstructor<T> constructor;
        private final Map<String, BoundField> boundFields;

        Adapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Built before the fields are read, so fields missing from the JSON keep the values
            // the constructor gave them. A name that occurs twice is read twice and the last value
            // stays.
            T instance = constructor.construct();
            try {
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    BoundField field = boundFields.get(name);
                    // Unknown names and fields that are not read are skipped.
                    if (field == null || !field.deserialized) {
                        in.skipValue();
                    } else {
                        field.read(in, instance);
                    }
                }
            } catch (IllegalStateException e) {
                throw new JsonSyntaxException(e);
            } catch (IllegalAccessException e) {
                // Every bound field was made accessible, so this is not expected.
                throw new AssertionError(e);
            }
            in.endObject();
            return instance;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            out.beginObject();
            try {
                // Written in map order; the name is written only after writeField agreed, so a
                // skipped field leaves no name without a value.
                for (BoundField boundField : boundFields.values()) {
                    if (boundField.writeField(value)) {
                        out.name(boundField.name);
                        boundField.write(out, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            out.endObject();
        }
    }
}
