// Stand-in for Forge `net.minecraftforge.event.entity.living.LivingEntityUseItemEvent`: item use by a living entity; Start is posted when use begins.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;

    /**
     * Forge also has getItem() and a duration.
     */
    public LivingEntityUseItemEvent(LivingEntity entity, ItemStack item) {
        super(entity);
        this.item = item;
    }

    /** Canceling stops the entity from starting to use the item. */
    public static class Start extends LivingEntityUseItemEvent {
        public Start(LivingEntity entity, ItemStack item) {
            super(entity, item);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
