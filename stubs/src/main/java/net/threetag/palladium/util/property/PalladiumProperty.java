// Stand-in for Palladium `net.threetag.palladium.util.property.PalladiumProperty`: a named, typed value read from power JSON and kept in NBT.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;

public abstract class PalladiumProperty<T> {
    private final String key;
    private String description;

    protected PalladiumProperty(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Marks the property as settable from a power's JSON (the ability's configuration). */
    public PalladiumProperty<T> configurable(String description) {
        this.description = description;
        return this;
    }

    public abstract T fromJSON(JsonElement json);

    public abstract Tag toNBT(T value);

    public abstract T fromNBT(Tag tag);

    /** Entity-bound use (e.g. PalladiumProperties.SUPERPOWER_IDS): stored in the entity's persistent data. */
    public void set(Entity entity, T value) {
        CompoundTag data = entity.getPersistentData();
        CompoundTag props = data.m_128469_(PropertyManager.ENTITY_KEY);
        if (value == null) {
            props.m_128473_(key);
        } else {
            props.m_128365_(key, toNBT(value));
        }
        data.m_128365_(PropertyManager.ENTITY_KEY, props);
    }

    public T get(Entity entity) {
        CompoundTag props = entity.getPersistentData().m_128469_(PropertyManager.ENTITY_KEY);
        return props.m_128441_(key) ? fromNBT(props.m_128423_(key)) : null;
    }

    @Override
    public String toString() {
        return key;
    }
}
