// Stand-in for Point Blank `com.vicmatskiv.pointblank.item.GunItem`: a gun whose use fires one hitscan shot on the server.
package com.vicmatskiv.pointblank.item;

import com.vicmatskiv.pointblank.util.HitScan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.ForgeRegistries;

public class GunItem extends HurtingItem {
    private final double range;
    private int correlationId;

    public GunItem(float damage, double range) {
        super(new Item.Properties().m_41487_(1), damage);
        this.range = range;
    }

    /** Host use: Point Blank is installed, so its gun is in the item registry. */
    public static void register() {
        ForgeRegistries.ITEMS.register(new ResourceLocation("pointblank", "glock17"), new GunItem(5.0F, 100.0D));
    }

    /** use: fires from the eyes along the look on the server; the result is applied by hitScanTarget. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            List<BlockPos> destroyed = new ArrayList<>();
            HitResult hit = HitScan.getObjectsInCrosshair(player, player.m_146892_(), player.m_20154_(), range, destroyed);
            hitScanTarget(player, stack, player.m_150109_().f_35977_, ++correlationId, hit, range, destroyed);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    /** The server's handling of a shot's result: an entity hit is hurt, anything else is a miss. */
    public void hitScanTarget(Player player, ItemStack weapon, int slot, int correlationId, HitResult result,
                              double range, List<BlockPos> destroyedBlocks) {
        if (result instanceof EntityHitResult entity) hurtEntity(player, entity, null, weapon);
    }
}
