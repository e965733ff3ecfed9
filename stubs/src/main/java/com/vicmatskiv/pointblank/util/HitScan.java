// Stand-in for Point Blank `com.vicmatskiv.pointblank.util.HitScan`: the instant (hitscan) shot along the look vector.
package com.vicmatskiv.pointblank.util;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class HitScan {
    private HitScan() {
    }

    /** What a shot from start along lookVector hits within range (no block in the stand-in breaks or lets shots pass). */
    public static HitResult getObjectsInCrosshair(LivingEntity player, Vec3 start, Vec3 lookVector, double range,
                                                  List<BlockPos> destroyedBlocks) {
        return getNearestObjectInCrosshair(player, start, lookVector, 1.0F, range, block -> false, block -> false, destroyedBlocks);
    }

    /** The first block face the segment crosses, or the nearest living entity before it (the shooter excluded). */
    public static HitResult getNearestObjectInCrosshair(LivingEntity player, Vec3 start, Vec3 lookVector,
                                                        float partialTicks, double range,
                                                        Predicate<Block> canBreakBlock,
                                                        Predicate<Block> canPassBlock,
                                                        List<BlockPos> destroyedBlocks) {
        Vec3 end = start.m_82549_(lookVector.m_82541_().m_82490_(range));
        HitResult block = player.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        EntityHitResult entity = ProjectileUtil.m_37304_(player.m_9236_(), player, start, end, new AABB(start, end).m_82400_(1.0D),
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_());
        return entity != null ? entity : block;
    }
}
