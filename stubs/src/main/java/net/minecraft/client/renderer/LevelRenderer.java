// Stand-in for Minecraft `net.minecraft.client.renderer.LevelRenderer`: draws the client level's entities and posts the render stages; counts vertices.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.CrossPortalEntityRenderer;
import qouteall.imm_ptl.core.render.PortalRenderer;

/**
 * In this stub renderLevel draws only entities and posts two render stages, counting vertices per
 * renderer, stage and layer; the game's LevelRenderer also draws sky, terrain, particles and
 * weather, and keeps no such counts.
 */
public class LevelRenderer {
    private static final int FULL_BRIGHT = 15728880;

    private final Minecraft minecraft;
    private final Map<String, Long> frameCounts = new LinkedHashMap<>();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void beginFrame() {
        frameCounts.clear();
    }

    public Map<String, Long> frameCounts() {
        return frameCounts;
    }

    public void count(String name, long vertices) {
        frameCounts.merge(name, vertices, Long::sum);
    }

    /**
     * Draws every entity of the client level (not the player itself in first person), the AFTER_* stages, then the
     * portals' views (Immersive Portals re-runs the entity pass for each portal it draws).
     */
    public void renderLevel(PoseStack poseStack, float partialTick, Camera camera, Matrix4f projection) {
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        minecraft.entityRenderDispatcher().f_114358_.setup(minecraft.f_91074_, partialTick);
        renderEntities(poseStack, partialTick, camera, buffers, "");
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, partialTick, camera, buffers);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, partialTick, camera, buffers);
        List<Portal> portals = PortalRenderer.renderPortals(minecraft.f_91073_, camera.m_90583_(),
                () -> renderEntities(poseStack, partialTick, camera, buffers, "portal view: "));
        count("portals", portals.size());
    }

    private void renderEntities(PoseStack poseStack, float partialTick, Camera camera, MultiBufferSource.BufferSource buffers,
            String prefix) {
        CrossPortalEntityRenderer.onBeginRenderingEntities(poseStack);
        Vec3 cam = camera.m_90583_();
        EntityRenderDispatcher dispatcher = minecraft.entityRenderDispatcher();
        boolean firstPerson = minecraft.f_91066_.m_92176_().m_90612_();
        // Every entity of the level is drawn here; the game first culls each one against the view
        // frustum.
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity == camera.entity() && firstPerson && prefix.isEmpty()) continue;
            EntityRenderer<? super Entity> renderer = dispatcher.m_114382_(entity);
            String name = prefix + (renderer == null ? "no renderer" : renderer.getClass().getSimpleName());
            long before = buffers.vertexCount();
            m_109517_(entity, cam.f_82479_, cam.f_82480_, cam.f_82481_, partialTick, poseStack, buffers);
            buffers.endAll();
            count(name, buffers.vertexCount() - before);
            if (minecraft.m_91314_(entity)) count("outline " + name, buffers.vertexCount() - before);
        }
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, float partialTick, Camera camera,
            MultiBufferSource.BufferSource buffers) {
        long before = buffers.vertexCount();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, partialTick, camera));
        buffers.endAll();
        count("stage " + stage, buffers.vertexCount() - before);
    }

    /** renderEntity: draws one entity at its interpolated position relative to the camera (a mixin target) */
    private void m_109517_(Entity entity, double camX, double camY, double camZ, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers) {
        double x = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick;
        double y = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick;
        double z = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick;
        float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
        // Every entity gets FULL_BRIGHT light in this stub, whereas the game's renderEntity asks
        // the dispatcher for the entity's packed light at its position.
        minecraft.entityRenderDispatcher().m_114384_(entity, x - camX, y - camY, z - camZ, yaw, partialTick, poseStack, buffers,
                FULL_BRIGHT);
    }
}
