// Stand-in for Minecraft `net.minecraft.world.level.levelgen.WorldDimensions`: the dimensions a decoded world holds.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.world.level.dimension.LevelStem;

public class WorldDimensions {
    public static class Complete {
        private final List<LevelStem> dimensions;

        public Complete(List<LevelStem> dimensions) {
            this.dimensions = List.copyOf(dimensions);
        }

        /** Stand-in accessor: the dimensions, in save order. */
        public List<LevelStem> dimensions() {
            return dimensions;
        }
    }
}
