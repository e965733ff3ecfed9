// Stand-in for Minecraft `net.minecraft.network.syncher.SynchedEntityData`: an entity's synced values, stored per key; changes notify the entity.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, Item<?>> items = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: a new key, unique over all entity classes. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // Ignores the owner, so ids count up over all classes; Minecraft numbers them per class
        // hierarchy.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    /** define: registers the key with its starting value. */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (items.containsKey(key.getId())) {
            throw new IllegalArgumentException("Duplicate id value for " + key);
        }
        items.put(key.getId(), new Item<>(key, value));
    }

    /** get */
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    /** set: stores the value; when it changed, the entity is told (onSyncedDataUpdated). */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Item<T> item = item(key);
        if (!java.util.Objects.equals(item.value, value)) {
            item.value = value;
            entity.m_7350_(key);
        }
    }

    /** getNonDefaultValues: a copy of every value (the client mirror reads them from the server copy). */
    public List<DataValue<?>> m_252804_() {
        // Every value goes in; Minecraft's leaves out values still at their default.
        List<DataValue<?>> values = new ArrayList<>();
        for (Item<?> item : items.values()) {
            values.add(DataValue.of(item));
        }
        return values;
    }

    /** assignValues: stores the given values (keys this entity does not define are skipped); changes notify the entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_135356_(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            Item item = items.get(value.id());
            if (item != null) {
                m_135381_(item.key, value.value());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> key) {
        Item<?> item = items.get(key.getId());
        if (item == null) {
            throw new IllegalArgumentException("Unknown data " + key + " for " + entity.getClass().getSimpleName());
        }
        return (Item<T>) item;
    }

    /** One synced value as sent to the other side (id, kind, copied value). */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        static <T> DataValue<T> of(Item<T> item) {
            EntityDataSerializer<T> serializer = item.key.getSerializer();
            return new DataValue<>(item.key.getId(), serializer, serializer.copy(item.value));
        }
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> key;
        T value;

        Item(EntityDataAccessor<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }
}
