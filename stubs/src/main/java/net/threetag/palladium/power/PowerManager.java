// Stand-in for Palladium `net.threetag.palladium.power.PowerManager`: the loaded powers (class path data/*/palladium/powers + world datapacks) and the entities' power handlers.
package net.threetag.palladium.power;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ServerData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerManager {
    public static final Logger LOGGER = LoggerFactory.getLogger("palladium");
    private static final PowerManager INSTANCE = new PowerManager();
    // One map per side: the client copy of an entity may equal the server one (same id).
    private static final Map<Entity, PowerHandler> HANDLERS = new WeakHashMap<>();
    private static final Map<Entity, PowerHandler> CLIENT_HANDLERS = new WeakHashMap<>();

    private final Map<ResourceLocation, Power> powers = new LinkedHashMap<>();

    public static PowerManager getInstance(Level level) {
        return INSTANCE;
    }

    public Power getPower(ResourceLocation id) {
        return id == null ? null : powers.get(id);
    }

    /** Every living entity has a handler; other entities have none. */
    public static Optional<PowerHandler> getPowerHandler(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return Optional.empty();
        }
        Level level = entity.m_9236_();
        boolean client = level != null && level.f_46443_;
        PowerHandler handler = (client ? CLIENT_HANDLERS : HANDLERS).computeIfAbsent(entity, e -> new PowerHandler(living, client));
        handler.refresh();
        return Optional.of(handler);
    }

    /** Forgets the powers and every handler (a fresh boot). */
    public static void reset() {
        INSTANCE.powers.clear();
        HANDLERS.clear();
        CLIENT_HANDLERS.clear();
    }

    /**
     * (Re)loads the powers: first data/<ns>/palladium/powers/**.json on the class path, then each
     * datapack folder in order (a later file replaces an earlier one with the same id). Each goes
     * through Power.fromJSON(id, json).
     */
    public static void reload(List<Path> datapacks) {
        Map<ResourceLocation, JsonObject> found = scan("powers", datapacks);
        ItemPowers.load(scan("item_powers", datapacks));
        INSTANCE.powers.clear();
        for (Map.Entry<ResourceLocation, JsonObject> e : found.entrySet()) {
            try {
                INSTANCE.powers.put(e.getKey(), Power.fromJSON(e.getKey(), e.getValue()));
            } catch (RuntimeException ex) {
                LOGGER.error("Power {} could not be loaded", e.getKey(), ex);
            }
        }
        LOGGER.info("Loaded {} powers", INSTANCE.powers.size());
        // Holders made from the old definitions are rebuilt from the new ones, keeping their saved state.
        for (PowerHandler handler : new ArrayList<>(HANDLERS.values())) {
            handler.rebuild();
        }
        CLIENT_HANDLERS.clear();
    }

    /** data/<ns>/palladium/<kind>/**.json from the class path, then from each datapack folder; a later one replaces an earlier one. */
    private static Map<ResourceLocation, JsonObject> scan(String kind, List<Path> datapacks) {
        Map<ResourceLocation, JsonObject> found = new LinkedHashMap<>();
        ServerData.forEachJson("palladium/" + kind, datapacks, found::put);
        return found;
    }
}
