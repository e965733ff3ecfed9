// Stand-in for Forge's registry (`IForgeRegistry` / `ForgeRegistry`): id -> object for one registry, shared by every stand-in.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;

public class ForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<ResourceLocation, V> aliases = new LinkedHashMap<>();
    private final Set<ResourceLocation> missingChecked = new HashSet<>();

    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    /** Adds or replaces the object under this id. */
    public void register(ResourceLocation id, V value) {
        // Forge refuses an id registered twice; this stub silently replaces the earlier object.
        byId.put(id, value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /**
     * The object under this id. An id nothing holds is offered once to the mods through MissingMappingsEvent
     * (as Forge does for ids in an old save); a remapped id then resolves to its replacement. Null when unknown.
     */
    public V getValue(ResourceLocation id) {
        V value = byId.get(id);
        if (value != null || id == null) {
            return value;
        }
        value = aliases.get(id);
        if (value != null || !missingChecked.add(id)) {
            return value;
        }
        // Forge posts this event only while loading a world's saved ids, never from a lookup as
        // here.
        MissingMappingsEvent event = new MissingMappingsEvent(this, List.of(id));
        MinecraftForge.EVENT_BUS.post(event);
        for (MissingMappingsEvent.Mapping<?> mapping : event.getAllMappings()) {
            if (mapping.remapped() != null) {
                @SuppressWarnings("unchecked")
                V target = (V) mapping.remapped();
                aliases.put(mapping.getKey(), target);
            }
        }
        return aliases.get(id);
    }

    /** The id of a registered object, or null. */
    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> entry : byId.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    /** Forgets the remaps and the ids already offered (for a fresh boot). */
    void resetMissing() {
        aliases.clear();
        missingChecked.clear();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + key.m_135782_() + ", " + byId.size() + " entries]";
    }
}
