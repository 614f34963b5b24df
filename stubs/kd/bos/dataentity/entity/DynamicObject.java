// Stand-in for the platform's data entity: named properties kept in the order they are set.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class DynamicObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /**
     * Here the index follows the order in which properties were set, whereas the platform's
     * DynamicObject indexes the properties of its entity type.
     */
    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public String getString(String name) {
        return Objects.toString(values.get(name), null);
    }

    public String getString(int index) {
        return get(index).toString();
    }

    public long getLong(String name) {
        return number(name).longValue();
    }

    public int getInt(String name) {
        return number(name).intValue();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) values.get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
    }

    private Number number(String name) {
        Object value = values.get(name);
        return value == null ? 0 : (Number) value;
    }
}
