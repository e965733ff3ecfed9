// Stand-in for Minecraft `net.minecraft.client.renderer.entity.EntityRenderDispatcher`: finds each entity's renderer and draws it relative to the camera.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    /** camera */
    public final Camera f_114358_ = new Camera();

    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final Map<String, PlayerRenderer> playerRenderers = new LinkedHashMap<>();

    /** Builds the renderers from the registered providers and the two player skins. */
    public void build(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        renderers.clear();
        playerRenderers.clear();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this);
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        playerRenderers.put("default", new PlayerRenderer(context, false));
        playerRenderers.put("slim", new PlayerRenderer(context, true));
    }

    public Map<String, PlayerRenderer> playerRenderers() {
        return playerRenderers;
    }

    /** getRenderer: by skin for client players, by entity type otherwise; null when none is registered */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) playerRenderers.get(player.m_108564_());
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** render: draws the entity at (x, y, z) relative to the camera */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        // Draws the renderer only; Minecraft also adds shadow, fire and debug hitboxes.
        if (renderer == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }
}
