// Stand-in for Minecraft `net.minecraft.world.level.block.Blocks`: the block kinds the mod and the stand-in world use.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class Blocks {
    /** AIR */
    public static final Block f_50016_ = make("air", false, false, Fluid.EMPTY);
    /** ANVIL */
    public static final Block f_50322_ = make("anvil", true, false, Fluid.EMPTY);
    /** BARREL */
    public static final Block f_50618_ = make("barrel", true, true, Fluid.EMPTY);
    /** Stand-in: the ground the flat world is made of, and water. */
    public static final Block STONE = make("stone", true, false, Fluid.EMPTY);
    public static final Block WATER = make("water", false, false, Fluid.WATER);

    private static Block make(String path, boolean solid, boolean hasBlockEntity, Fluid fluid) {
        return new Block(ResourceLocation.fromNamespaceAndPath("minecraft", path), solid, hasBlockEntity, fluid);
    }

    /** Stand-in: makes sure the constants above are registered before a lookup by id. */
    static void bootstrap() {
    }
}
