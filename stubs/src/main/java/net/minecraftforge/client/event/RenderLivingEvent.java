// Stand-in for Forge `net.minecraftforge.client.event.RenderLivingEvent`: around drawing a living entity; canceling Pre skips it.
package net.minecraftforge.client.event;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends Event {
    private final LivingEntity entity;

    public RenderLivingEvent(LivingEntity entity) {
        this.entity = entity;
    }

    /**
     * Returns LivingEntity, not T as in Forge, and no renderer is carried.
     */
    public LivingEntity getEntity() {
        return entity;
    }

    public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Pre(LivingEntity entity) {
            super(entity);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
