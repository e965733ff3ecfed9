// Stand-in for Minecraft `net.minecraft.world.entity.ai.attributes.DefaultAttributes`: attribute sets per entity type (filled by EntityAttributeCreationEvent).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    /**
     * Starts empty, whereas Minecraft's map already holds the vanilla types.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    /** Stores a type's attributes (Forge's EntityAttributeCreationEvent.put calls this). */
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** The type's attributes, or null when none were registered. */
    public static AttributeSupplier get(EntityType<?> type) {
        return type == null ? null : SUPPLIERS.get(type);
    }

    /** Forgets every registration (a new boot). */
    public static void reset() {
        SUPPLIERS.clear();
    }
}
