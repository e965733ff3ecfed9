// Stand-in for Minecraft `net.minecraft.world.level.dimension.LevelStem`: a known dimension a world may hold.
package net.minecraft.world.level.dimension;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class LevelStem {
    private static final Set<String> KNOWN = new LinkedHashSet<>(Set.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"));

    private final ResourceLocation id;

    public LevelStem(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() {
        return id;
    }

    public static boolean known(String id) {
        return KNOWN.contains(id);
    }
}
