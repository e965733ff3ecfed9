// Stand-in for Palladium `net.threetag.palladium.util.property.PropertyManager`: the registered properties of one holder and their values.
package net.threetag.palladium.util.property;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public class PropertyManager {
    /** Persistent-data key under which entity-bound properties are kept. */
    static final String ENTITY_KEY = "PalladiumProperties";

    private final Map<PalladiumProperty<?>, Object> values = new LinkedHashMap<>();

    public <T> PropertyManager register(PalladiumProperty<T> property, T value) {
        values.put(property, value);
        return this;
    }

    public boolean isRegistered(PalladiumProperty<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(PalladiumProperty<T> property) {
        return (T) values.get(property);
    }

    public <T> void set(PalladiumProperty<T> property, T value) {
        values.put(property, value);
    }

    public Map<PalladiumProperty<?>, Object> values() {
        return values;
    }

    public PropertyManager copy() {
        PropertyManager copy = new PropertyManager();
        copy.values.putAll(values);
        return copy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<PalladiumProperty<?>, Object> e : values.entrySet()) {
            if (e.getValue() != null) {
                tag.m_128365_(e.getKey().getKey(), ((PalladiumProperty) e.getKey()).toNBT(e.getValue()));
            }
        }
        return tag;
    }

    public void fromNBT(CompoundTag tag) {
        for (PalladiumProperty<?> property : values.keySet()) {
            if (tag.m_128441_(property.getKey())) {
                values.put(property, property.fromNBT(tag.m_128423_(property.getKey())));
            }
        }
    }
}
