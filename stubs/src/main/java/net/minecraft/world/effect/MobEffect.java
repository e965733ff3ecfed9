// Stand-in for Minecraft `net.minecraft.world.effect.MobEffect`: a kind of status effect, known by its id.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobEffect {
    private static final Map<String, MobEffect> BY_ID = new LinkedHashMap<>();

    private final String id;
    private final boolean beneficial;

    public MobEffect(String id, boolean beneficial) {
        this.id = id;
        this.beneficial = beneficial;
        BY_ID.put(id, this);
    }

    /** The id, e.g. "minecraft:slowness" (host use: status output and saves). */
    public String getId() {
        return id;
    }

    /** The effect saved under this id, or null. */
    public static MobEffect byId(String id) {
        // This looks up by string here; Minecraft's byId takes a numeric id.
        MobEffects.init();
        return BY_ID.get(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
