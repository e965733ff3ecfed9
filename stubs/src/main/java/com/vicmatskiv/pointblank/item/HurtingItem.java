// Stand-in for Point Blank `com.vicmatskiv.pointblank.item.HurtingItem`: an item whose hits deal its damage.
package com.vicmatskiv.pointblank.item;

import com.vicmatskiv.pointblank.util.MiscUtil;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;

public abstract class HurtingItem extends Item {
    protected final float damage;

    protected HurtingItem(Item.Properties properties, float damage) {
        super(properties);
        this.damage = damage;
    }

    /** The hit entity takes the item's damage from the shooter (projectile null: a hitscan hit), on the server only. */
    public void hurtEntity(LivingEntity shooter, EntityHitResult result, Entity projectile, ItemStack weapon) {
        if (MiscUtil.getLevel(shooter).f_46443_) return;
        Entity target = result.m_82443_();
        DamageSource source = shooter instanceof Player player ? target.m_269291_().m_269075_(player)
                : target.m_269291_().mobAttack(shooter);
        target.m_6469_(source, damage);
    }
}
