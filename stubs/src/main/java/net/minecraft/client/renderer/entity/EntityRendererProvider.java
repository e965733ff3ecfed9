// Stand-in for Minecraft `net.minecraft.client.renderer.entity.EntityRendererProvider`: makes an entity renderer from the client context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    /** What renderers are built with. */
    public static class Context {
        /**
         * Only the dispatcher, unlike Minecraft's context.
         */
        private final EntityRenderDispatcher dispatcher;

        public Context(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public EntityRenderDispatcher dispatcher() {
            return dispatcher;
        }
    }
}
