// Stand-in for Minecraft `net.minecraft.world.level.chunk.LevelChunk`: a loaded chunk column's view of its block entities.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** getBlockEntities: the block entities in this column, by position. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        return level.blockEntitiesIn(pos);
    }

    /** Stand-in accessor. */
    public ChunkPos pos() {
        return pos;
    }
}
