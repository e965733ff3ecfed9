// Stand-in for Minecraft `net.minecraft.world.level.WorldDataConfiguration`: the datapack setup a world is decoded with.
package net.minecraft.world.level;

import java.nio.file.Path;
import java.util.List;

public class WorldDataConfiguration {
    private final List<Path> datapacks;

    /** Stand-in constructor: the datapack folders the world uses. */
    public WorldDataConfiguration(List<Path> datapacks) {
        this.datapacks = List.copyOf(datapacks);
    }
}
