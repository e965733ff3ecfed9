// Stand-in for Palladium `net.threetag.palladium.power.SuperpowerUtil`: the superpowers an entity holds (what /superpower grants and takes).
package net.threetag.palladium.power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.threetag.palladium.util.property.PalladiumProperties;

public class SuperpowerUtil {
    public static List<ResourceLocation> getSuperpowerIds(Entity entity) {
        List<ResourceLocation> ids = PalladiumProperties.SUPERPOWER_IDS.get(entity);
        return ids == null ? List.of() : Collections.unmodifiableList(ids);
    }

    public static void setSuperpowerIds(Entity entity, List<ResourceLocation> ids) {
        PalladiumProperties.SUPERPOWER_IDS.set(entity, new ArrayList<>(ids));
        PowerManager.getPowerHandler(entity);
    }

    public static boolean hasSuperpower(Entity entity, ResourceLocation id) {
        return getSuperpowerIds(entity).contains(id);
    }

    /** False when the power is unknown or already held. */
    public static boolean addSuperpower(Entity entity, ResourceLocation id) {
        if (PowerManager.getInstance(entity.m_9236_()).getPower(id) == null || hasSuperpower(entity, id)) {
            return false;
        }
        List<ResourceLocation> ids = new ArrayList<>(getSuperpowerIds(entity));
        ids.add(id);
        setSuperpowerIds(entity, ids);
        return true;
    }

    /** False when the power is unknown or not held. */
    public static boolean removeSuperpower(Entity entity, ResourceLocation id) {
        if (PowerManager.getInstance(entity.m_9236_()).getPower(id) == null || !hasSuperpower(entity, id)) {
            return false;
        }
        List<ResourceLocation> ids = new ArrayList<>(getSuperpowerIds(entity));
        ids.remove(id);
        setSuperpowerIds(entity, ids);
        return true;
    }
}
