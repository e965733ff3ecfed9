// Stand-in for Minecraft `net.minecraft.world.level.block.state.BlockBehaviour`: holds the state base class.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockBehaviour {
    public static class BlockStateBase {
        private static final VoxelShape EMPTY = new VoxelShape(List.of());
        private static final VoxelShape FULL = new VoxelShape(List.of(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)));

        private final Block block;

        protected BlockStateBase(Block block) {
            this.block = block;
        }

        /** getBlock */
        public Block m_60734_() {
            return block;
        }

        /** isAir */
        public boolean m_60795_() {
            // Only plain air counts here; in the game cave air and void air count too.
            return block == Blocks.f_50016_;
        }

        /** getCollisionShape: a full cube for solid blocks, empty otherwise. */
        public VoxelShape m_60812_(Level level, BlockPos pos) {
            return block.solid() ? FULL : EMPTY;
        }

        /** isRedstoneConductor: a solid full block. */
        public boolean m_60804_(Level level, BlockPos pos) {
            return block.solid();
        }

        /** isFaceSturdy: the face can hold things up (every face of a solid full block). */
        public boolean m_60783_(Level level, BlockPos pos, Direction face) {
            return block.solid();
        }

        /** Stand-in accessor: the fluid held by this block (empty for most). */
        public FluidState fluidState() {
            return block.fluid().defaultState();
        }

        /** A scheduled tick for this state (called from ServerLevel.m_184112_ tickBlock). */
        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            block.tick((BlockState) this, level, pos, random);
        }

        /** A random tick for this state (target of the mod's LocalTimeRandomBlockMixin). */
        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) {
            block.randomTick((BlockState) this, level, pos, random);
        }

        @Override
        public String toString() {
            return "Block{" + block.id() + "}";
        }
    }
}
