package br.com.calrarex.strange.client.render;

import br.com.calrarex.strange.client.model.LevitationCloakModel;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Curios renderer of the Cloak of Levitation (worn in the {@code back} slot): hangs
 * {@link LevitationCloakModel} from the wearer's body bone, its sway driven by how fast the wearer
 * moves.
 */
public final class CloakOfLevitationRenderer implements ICurioRenderer {

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
            PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffers, int light,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch) {
        LivingEntity wearer = slotContext.entity();
        // The wearer is skipped when the slot is hidden, there is no entity, or the wearer is
        // invisible. This happens before the push, so there is nothing to pop.
        if (!slotContext.visible() || wearer == null || wearer.m_20145_()) return;
        poseStack.m_85836_();
        // The cloak model is laid out in body-bone space (pixels from the neck, behind the back),
        // so it follows the torso wherever the parent model has it (sneaking, swimming, ...).
        if (renderLayerParent.m_7200_() instanceof HumanoidModel<?> humanoid) {
            humanoid.f_102810_.m_104299_(poseStack);
        }
        LevitationCloakModel.render(poseStack, buffers.m_6299_(LevitationCloakModel.material()), light, ageInTicks,
                speed(wearer));
        poseStack.m_85849_();
    }

    /**
     * Blocks moved since the last tick, horizontal and vertical alike: the wearer's own motion is
     * not synced for other players, their positions are.
     */
    static float speed(LivingEntity wearer) {
        double dx = wearer.m_20185_() - wearer.f_19854_;
        double dy = wearer.m_20186_() - wearer.f_19855_;
        double dz = wearer.m_20189_() - wearer.f_19856_;
        // Movement of (0.3, 0, 0.4) gives 0.5. It is not clamped here, so callers cap it
        // themselves.
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
