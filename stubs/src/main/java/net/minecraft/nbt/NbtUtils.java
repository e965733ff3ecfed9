// Stand-in for Minecraft `net.minecraft.nbt.NbtUtils`: block states to and from NBT.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class NbtUtils {
    /** Writes a block state as {"Name": block id} (the stand-in's blocks have one state each). */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", state.m_60734_().id().toString());
        return tag;
    }

    /** Reads a block state written by {@link #m_129202_}; air when the block is unknown. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        // Unlike Minecraft, which also applies a "Properties" compound, this ignores it.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        if (id == null) return Blocks.f_50016_.m_49966_();
        return blocks.get(ResourceKey.m_135785_(Registries.f_256747_, id))
                .map(Block::m_49966_)
                .orElseGet(Blocks.f_50016_::m_49966_);
    }
}
