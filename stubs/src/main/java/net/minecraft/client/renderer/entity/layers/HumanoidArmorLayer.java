// Stand-in for Minecraft `net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer`: draws worn armour, with the item's own armour model when its client extensions give one.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * In this stub any non-empty stack in a slot is drawn as armour, where the game draws only an
 * armour item made for that slot.
 */
public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD};

    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    /** The vanilla armour model shape: the humanoid mesh grown by {@code grow}. */
    public static <T extends LivingEntity> HumanoidModel<T> armorModel(float grow) {
        return new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(grow), 0.0F), 64, 32)
                .m_171564_());
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = entity.m_6844_(slot);
            if (stack.m_41619_()) continue;
            A original = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
            m_117386_().m_102872_(original);
            original.m_8009_(false);
            switch (slot) {
                case HEAD -> {
                    original.f_102808_.f_104207_ = true;
                    original.f_102809_.f_104207_ = true;
                }
                case CHEST -> {
                    original.f_102810_.f_104207_ = true;
                    original.f_102811_.f_104207_ = true;
                    original.f_102812_.f_104207_ = true;
                }
                case LEGS, FEET -> {
                    if (slot == EquipmentSlot.LEGS) original.f_102810_.f_104207_ = true;
                    original.f_102813_.f_104207_ = true;
                    original.f_102814_.f_104207_ = true;
                }
                default -> { }
            }
            IClientItemExtensions extensions = Minecraft.m_91087_().itemExtensions(stack.m_41720_());
            Model model = extensions.getGenericArmorModel(entity, stack, slot, original);
            // The texture path is built from the item's string form in the minecraft namespace,
            // with no dye tint, trim or enchantment glint, whereas the game asks Forge for the
            // armour texture and adds those.
            ResourceLocation texture = new ResourceLocation("minecraft", "textures/models/armor/"
                    + String.valueOf(stack.m_41720_()).replace(':', '_') + "_layer_" + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png");
            model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(texture)), light, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
