// Stand-in for Minecraft `net.minecraft.world.level.block.Blocks`: the block kinds the mod and the stand-in world use.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.ForgeRegistry;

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

    /** Stand-in: the solid blocks' items go into the item registry under the blocks' ids (vanilla's block items). */
    public static void registerItems(ForgeRegistry<Item> items) {
        for (Block block : List.of(f_50322_, f_50618_, STONE)) items.register(block.id(), block.m_5456_());
    }

    /** Stand-in: makes sure the constants above are registered before a lookup by id. */
    static void bootstrap() {
    }
}
