// Stand-in for Palladium `net.threetag.palladium.client.renderer.entity.CustomProjectileRenderer`: draws a CustomProjectile's appearances.
package net.threetag.palladium.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.client.renderer.PalladiumRenderTypes;
import net.threetag.palladium.entity.CustomProjectile;
import net.threetag.palladium.util.RenderUtil;

import org.joml.Quaternionf;

public class CustomProjectileRenderer extends EntityRenderer<CustomProjectile> {
    public CustomProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Laser layers become glowing boxes along the flight direction; an item look a small textured quad box. */
    @Override
    public void m_7392_(CustomProjectile entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Vec3 motion = entity.m_20184_();
        Vec3 dir = motion.m_82556_() > 1.0E-6D ? motion.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
        for (CustomProjectile.Appearance appearance : entity.appearances) {
            pose.m_85836_();
            if (appearance instanceof CustomProjectile.LaserAppearance laser) {
                pose.m_252781_(new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
                pose.m_85837_(0.0D, -0.5D, 0.0D);
                int c = laser.getColor();
                RenderUtil.drawGlowingBox(pose, buffers.m_6299_(PalladiumRenderTypes.LASER), 1.0F, laser.getThickness(),
                        (c >> 16 & 0xFF) / 255.0F, (c >> 8 & 0xFF) / 255.0F, (c & 0xFF) / 255.0F, 1.0F, 0xF000F0);
            } else if (appearance instanceof CustomProjectile.ItemAppearance item) {
                RenderUtil.drawGlowingBox(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(entity))), 0.25F, 0.125F,
                        1.0F, 1.0F, 1.0F, 1.0F, light);
            }
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(CustomProjectile entity) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    }
}
