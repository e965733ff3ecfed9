package br.com.calrarex.strange.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Strange suit worn as a second skin: the player's own body shape grown by a thin shell, with
 * wide (4 px) or slim (3 px) arms to match the wearer's skin, on a 64 by 64 player-skin sheet.
 * StrangeArmorClient poses it from the vanilla armour model and shrinks parts for the reveal.
 */
public final class StrangeSkinArmorModel extends HumanoidModel<LivingEntity> {
    /** Thin enough to hug the skin, thick enough not to fight with it for depth. */
    private static final CubeDeformation SHELL = new CubeDeformation(0.26F);

    public StrangeSkinArmorModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createWideLayer() {
        return createLayer(false);
    }

    public static LayerDefinition createSlimLayer() {
        return createLayer(true);
    }

    /**
     * The humanoid mesh with the arms and left leg moved to their own player-skin texture areas
     * (left arm at 32,48, left leg at 16,48), so the suit texture follows the skin layout.
     */
    private static LayerDefinition createLayer(boolean slim) {
        // Starts from the humanoid mesh grown by SHELL. The three parts added below take the names
        // of parts it already has, so they replace those parts.
        MeshDefinition mesh = HumanoidModel.m_170681_(SHELL, 0.0F);
        PartDefinition root = mesh.m_171576_();
        float arm = slim ? 3.0F : 4.0F;
        // Slim arms hang half a pixel lower, as on the slim player model.
        float shoulder = slim ? 2.5F : 2.0F;
        // The right arm box always ends at local x = 1, whatever its width. Wide runs from -3 to 1
        // and slim from -2 to 1. With the pivot at -5, the inner edge lands on the body's side at
        // x = -4.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16)
                .m_171488_(1.0F - arm, -2.0F, -2.0F, arm, 12.0F, 4.0F, SHELL), PartPose.m_171419_(-5.0F, shoulder, 0.0F));
        // Mirrors the right arm. The box starts at -1, so with the pivot at 5 the inner edge meets
        // the body at x = 4, and it grows outward by the arm width.
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48)
                .m_171488_(-1.0F, -2.0F, -2.0F, arm, 12.0F, 4.0F, SHELL), PartPose.m_171419_(5.0F, shoulder, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(16, 48)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, SHELL), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // Uses a 64 by 64 sheet, not the 64 by 32 armour sheet, because the left limbs read rows
        // 48 and below.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
