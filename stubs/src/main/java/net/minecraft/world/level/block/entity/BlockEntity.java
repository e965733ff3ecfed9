// Stand-in for Minecraft `net.minecraft.world.level.block.entity.BlockEntity`: extra data stored with a block, saved to NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private CompoundTag data = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    /** saveWithFullMetadata: the contents plus id and position. */
    public CompoundTag m_187480_() {
        CompoundTag tag = data.m_6426_();
        tag.m_128359_("id", state.m_60734_().id().toString());
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        return tag;
    }

    /** load: replaces the contents with the tag's (id and position keys are not contents). */
    public void m_142466_(CompoundTag tag) {
        CompoundTag copy = tag.m_6426_();
        copy.m_128473_("id");
        copy.m_128473_("x");
        copy.m_128473_("y");
        copy.m_128473_("z");
        data = copy;
    }

    /** setChanged: marks the block entity as needing a save (the stand-in saves no block entities). */
    public void m_6596_() {
    }

    /** Stand-in accessor: the position. */
    public BlockPos pos() {
        return pos;
    }
}
