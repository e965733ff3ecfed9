// Stand-in for Minecraft `net.minecraft.world.level.block.Block`: a block kind with its id, default state and item.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block implements ItemLike {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();

    private final ResourceLocation id;
    private final boolean solid;
    private final boolean hasBlockEntity;
    private final Fluid fluid;
    private final BlockState defaultState;
    private Item item;

    /**
     * Stand-in constructor: solid blocks have a full-cube collision shape; blocks with a block
     * entity get one when placed; a block may hold a fluid (water).
     */
    public Block(ResourceLocation id, boolean solid, boolean hasBlockEntity, Fluid fluid) {
        this.id = id;
        this.solid = solid;
        this.hasBlockEntity = hasBlockEntity;
        this.fluid = fluid;
        this.defaultState = new BlockState(this);
        BY_ID.put(id, this);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** asItem: the block's item (made on first use). */
    @Override
    public Item m_5456_() {
        // Air and water get items here too; in the game both give the air item.
        if (item == null) item = new Item(new Item.Properties());
        return item;
    }

    /** A scheduled tick reached this block (ServerLevel.m_184112_ tickBlock). Plain blocks do nothing. */
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** A random tick reached this block. Plain blocks do nothing. */
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** Stand-in accessors. */
    public ResourceLocation id() {
        return id;
    }

    public boolean solid() {
        return solid;
    }

    public boolean hasBlockEntity() {
        return hasBlockEntity;
    }

    public Fluid fluid() {
        return fluid;
    }

    /** Stand-in registry lookup by id; null when no such block exists. */
    public static Block byId(ResourceLocation id) {
        Blocks.bootstrap();
        return BY_ID.get(id);
    }

    /** Stand-in: the block whose item this is (what a block item places), or null. */
    public static Block byItem(Item item) {
        Blocks.bootstrap();
        // Null here for a non-block item; the game's byItem gives air.
        for (Block block : BY_ID.values()) {
            if (block.item != null && block.item == item) return block;
        }
        return null;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
