// Stand-in for Forge `net.minecraftforge.registries.RegistryManager`: every registry by its key's id, created on first use.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    /** The registry for this key (items, entity types, creative tabs, Palladium abilities, ...), made on first use. */
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> registry(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key.m_135782_(),
                id -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }

    public static List<ForgeRegistry<?>> registries() {
        return new ArrayList<>(REGISTRIES.values());
    }

    public static void resetMissing() {
        REGISTRIES.values().forEach(ForgeRegistry::resetMissing);
    }
}
