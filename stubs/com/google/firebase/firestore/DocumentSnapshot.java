// Stand-in for Firestore's DocumentSnapshot: a copy of one document's fields at the time of reading.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields == null ? null : new HashMap<>(fields);
    }

    public boolean exists() {
        return fields != null;
    }

    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    /** Hands each field to the model's setter of the same name: "Points" to setPoints. */
    public <T> T toObject(Class<T> type) {
        try {
            T model = type.getConstructor().newInstance();
            for (Method setter : type.getMethods()) {
                Object value = setter.getParameterCount() == 1 && setter.getName().startsWith("set")
                        ? get(setter.getName().substring(3)) : null;
                if (value instanceof Number && setter.getParameterTypes()[0] == int.class) {
                    value = ((Number) value).intValue();
                }
                if (value != null) {
                    setter.invoke(model, value);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map the document to " + type.getName(), e);
        }
    }
}
