// Stand-in for Minecraft `net.minecraft.client.renderer.entity.LivingEntityRenderer`: poses a model from the entity, draws it, then its layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Quaternionf;

/**
 * This stub draws the body with a fixed cutout render type and no overlay tint, where the game
 * picks a translucent type and a hurt overlay from the entity's state.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    /** layers */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    /** getModel */
    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<T, M>(entity))) return;
        pose.m_85836_();
        float bodyYaw = entity.f_20884_ + (entity.f_20883_ - entity.f_20884_) * partialTick;
        float headPitch = entity.m_146909_();
        float netHeadYaw = wrapDegrees(entity.m_146908_() - bodyYaw);
        float ageInTicks = entity.f_19797_ + partialTick;
        pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        pose.m_85837_(0.0D, -1.501D, 0.0D);
        // Limb swing and its amount are always 0 in this stub, so arms and legs never swing; the
        // game takes both from the entity's walk animation.
        f_115290_.m_6973_(entity, 0.0F, 0.0F, ageInTicks, netHeadYaw, headPitch);
        if (m_5933_(entity)) {
            f_115290_.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(entity))), light, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (!entity.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) {
                long before = buffers instanceof MultiBufferSource.BufferSource source ? source.vertexCount() : 0L;
                layer.m_6494_(pose, buffers, light, entity, 0.0F, 0.0F, partialTick, ageInTicks, netHeadYaw, headPitch);
                // a frame shows what each named layer drew besides its renderer's total
                if (buffers instanceof MultiBufferSource.BufferSource source && !layer.getClass().getSimpleName().isEmpty()) {
                    Minecraft.m_91087_().levelRenderer().count("layer " + layer.getClass().getSimpleName(), source.vertexCount() - before);
                }
            }
        }
        pose.m_85849_();
        // Unlike the game's renderer, this stub posts no RenderLivingEvent.Post after drawing.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /** isBodyVisible: whether the body model is drawn (not when invisible); a mixin target. */
    protected boolean m_5933_(T entity) {
        return !entity.m_20145_();
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
