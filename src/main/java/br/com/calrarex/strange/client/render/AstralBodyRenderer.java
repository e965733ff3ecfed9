package br.com.calrarex.strange.client.render;

import br.com.calrarex.strange.client.ClientModEvents;
import br.com.calrarex.strange.entity.AstralBodyEntity;
import br.com.calrarex.strange.registry.ModItems;
import br.com.calrarex.strange.service.PossessionService;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * Draws every AstralBodyEntity as its owner: the body left behind by astral projection or
 * possession, the possession shell standing in for the possessed player, the golden Images of
 * Ikonn clones and Loki's illusion decoys. Each wears its owner's skin (wide or slim), the
 * equipment copied into its slots and the curios packed into its curio visuals (a Cloak of
 * Levitation becomes the clone cloak). Decoys fade with their materialization, mime attacks and
 * air steps, and slide out of a small sling-ring portal when assisting an air step.
 */
public final class AstralBodyRenderer extends LivingEntityRenderer<AstralBodyEntity, PlayerModel<AstralBodyEntity>> {
    private static final ResourceLocation STEVE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png");
    /** 64 by 64 sheet laid out for CloneCloakModel's cape strips. */
    private static final ResourceLocation CLOAK_TEXTURE = ResourceLocation.fromNamespaceAndPath("strangearts", "textures/entity/clone_cloak.png");
    /**
     * RGB multipliers from 0 to 1. IKONN tints the clones' skin, and the glows colour AuraLayer.
     */
    private static final float[] IKONN = {1.0F, 0.86F, 0.62F};
    private static final float[] WHITE = {1.0F, 1.0F, 1.0F};
    private static final float[] GOLD_GLOW = {1.0F, 0.62F, 0.16F};
    private static final float[] JADE_GLOW = {0.12F, 0.96F, 0.38F};
    private static final float[] CRIMSON_GLOW = {0.86F, 0.035F, 0.12F};

    private final AstralModel wideModel;
    private final AstralModel slimModel;
    /** Last skin seen per owner, so a body keeps its look while its owner is out of sight. */
    private final Map<UUID, Skin> skins = new HashMap<>();
    /** Curio visuals parsed per body, kept until the synced tag changes. */
    private final Map<AstralBodyEntity, ParsedVisuals> visuals = new WeakHashMap<>();
    /** The frame's own buffers while a body draws, for the glow that must not be tinted. */
    private MultiBufferSource rawBuffers;
    /**
     * Looked up on the first cloak draw and shared by every body, so drawCloak rewrites its
     * rotations before each use.
     */
    private ModelPart cape;

    private record Skin(ResourceLocation texture, boolean slim) {
    }

    private record Visual(String slot, int index, boolean cosmetic, ItemStack stack) {
    }

    private record ParsedVisuals(CompoundTag tag, List<Visual> items) {
    }

    public AstralBodyRenderer(EntityRendererProvider.Context context) {
        super(context, new AstralModel(false), 0.5F);
        // The super constructor made the wide model the current one. It is kept here so render can
        // switch back to it after drawing a slim body.
        this.wideModel = (AstralModel) this.f_115290_;
        this.slimModel = new AstralModel(true);
        // Layers draw in the order they are added. The aura comes last, so it wraps the armour and
        // curios as well.
        m_115326_(new HumanoidArmorLayer<>(this, armorModel(0.5F), armorModel(1.0F)));
        m_115326_(new CurioVisualLayer());
        m_115326_(new AuraLayer());
    }

    @Override
    public void m_7392_(AstralBodyEntity body, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int light) {
        // Bodies of a possession in progress may be hidden like the players involved.
        if (body.m_19880_().contains(PossessionService.HIDDEN_TAG)) return;
        Vec3 offset = Vec3.f_82478_;
        if (body.isAssistingAirStep()) {
            // The decoy was teleported to the assist spot; it is drawn sliding over from where it
            // stood, and a small portal opens at both ends while it passes.
            Vec3 here = body.m_20318_(partialTick);
            Vec3 back = body.getAssistSource().m_82546_(here);
            // The offset shrinks as the decoy arrives. At arrival 0 it is drawn at the source, at
            // 0.25 three quarters of the way back, and at 1 where it really stands.
            offset = back.m_82490_(1.0F - body.getAssistArrival(partialTick));
            float portal = body.getAssistPortalVisibility(partialTick);
            if (portal > 0.002F) {
                float time = body.f_19797_ + partialTick;
                // One portal opens at the source and one at the current spot. Both face from the
                // source towards here.
                drawAssistPortal(body, pose, buffers, back, back.m_82490_(-1.0), time, portal);
                drawAssistPortal(body, pose, buffers, Vec3.f_82478_, back.m_82490_(-1.0), time, portal);
            }
        }
        float visibility = body.isDecoy() ? body.getMaterialization(partialTick) : 1.0F;
        // A decoy this close to gone draws nothing, not even its layers or aura.
        if (visibility <= 0.002F) return;
        Skin skin = skin(body);
        // One renderer serves every body, so the model must be chosen again on every draw.
        this.f_115290_ = skin.slim() ? slimModel : wideModel;
        boolean ikonn = body.isDecoy() && !body.isLokiDecoy();
        float[] tint = ikonn ? IKONN : WHITE;
        // Ikonn clones never go above 0.78 alpha. At visibility 0.5, for example, they draw at
        // 0.39.
        float alpha = ikonn ? 0.78F * visibility : visibility;
        pose.m_85836_();
        pose.m_252880_((float) offset.f_82479_, (float) offset.f_82480_, (float) offset.f_82481_);
        // rawBuffers is set only while super draws, so AuraLayer can reach the untinted buffers.
        // The finally block clears it and pops the pose even if drawing throws.
        rawBuffers = buffers;
        try {
            super.m_7392_(body, yaw, partialTick, pose, faded(buffers, skin.texture(), tint, alpha), light);
        } finally {
            rawBuffers = null;
            pose.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(AstralBodyEntity body) {
        return skin(body).texture();
    }

    /**
     * The owner's skin when the owner is a player in this level (what the player renderer draws
     * it with), else the last one seen, else the default skin the owner's UUID picks.
     */
    private Skin skin(AstralBodyEntity body) {
        UUID owner = body.getOwnerId().orElse(null);
        // A body without an owner takes the default skin of its own UUID.
        if (owner == null) return defaultSkin(body.m_20148_());
        Player player = body.m_9236_().m_46003_(owner);
        if (player instanceof AbstractClientPlayer client) {
            EntityRenderer<? super AbstractClientPlayer> renderer = this.f_114476_.m_114382_(client);
            if (renderer != null) {
                // The skin comes from whichever renderer draws that player. It is cached under the
                // owner, and each new sighting overwrites it.
                Skin skin = new Skin(renderer.m_5478_(client), "slim".equals(client.m_108564_()));
                skins.put(owner, skin);
                return skin;
            }
        }
        Skin known = skins.get(owner);
        return known != null ? known : defaultSkin(owner);
    }

    /** Odd UUID hashes wear the slim default skin, even ones the wide one. */
    private static Skin defaultSkin(UUID id) {
        // Only the low bit of the hash counts, so negative hashes split the same way.
        boolean slim = (id.hashCode() & 1) == 1;
        return new Skin(slim ? ALEX : STEVE, slim);
    }

    /**
     * Buffers that tint and fade every vertex; the skin's cutout type is swapped for the
     * translucent one so the fade shows. Full, untinted bodies get the buffers unchanged.
     */
    private static MultiBufferSource faded(MultiBufferSource buffers, ResourceLocation skin, float[] tint, float alpha) {
        // Untinted means this very WHITE array. Any other tint array, even one equal to white,
        // gets wrapped.
        if (alpha >= 0.999F && tint == WHITE) return buffers;
        RenderType cutout = RenderType.m_110458_(skin);
        // Only the skin's cutout type turns translucent. Every other type keeps its own render
        // type but still gets the tint and alpha.
        return type -> new SpellFade(buffers.m_6299_(type == cutout ? RenderType.m_110473_(skin) : type), tint, alpha);
    }

    /** A small vertical sling-ring portal at chest height, facing along the assist path. */
    private static void drawAssistPortal(AstralBodyEntity body, PoseStack pose, MultiBufferSource buffers, Vec3 at,
            Vec3 direction, float time, float visibility) {
        pose.m_85836_();
        // Raised to 0.55 of the body's height, about chest level.
        pose.m_252880_((float) at.f_82479_, (float) (at.f_82480_ + body.m_20206_() * 0.55), (float) at.f_82481_);
        // A path with no horizontal part has no yaw to take, so the portal keeps its default
        // facing.
        if (direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_ > 1.0E-6) {
            pose.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(direction.f_82479_, direction.f_82481_)));
        }
        // The portal grows from 0.225 at visibility 0 to 0.75 when fully visible.
        float size = 0.75F * (0.3F + 0.7F * visibility);
        pose.m_85841_(size, size, size);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        SlingRingModel.draw(DarkMagicBuffers.wrap(buffers, body).m_6299_(DarkMagicBuffers.PORTAL_SPARK), matrix, time,
                visibility, PortalRendering.isRendering());
        pose.m_85849_();
    }

    private static HumanoidModel<AstralBodyEntity> armorModel(float grow) {
        // Armour models use the 64 by 32 armour sheet. Growth 0.5 is passed as the inner model and
        // 1.0 as the outer.
        return new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(grow), 0.0F), 64, 32)
                .m_171564_());
    }

    /** The curio stacks packed into the body's visuals, parsed once per synced tag. */
    private List<Visual> curioVisuals(AstralBodyEntity body) {
        CompoundTag tag = body.getCurioVisuals();
        ParsedVisuals parsed = visuals.get(body);
        // The cache is keyed on the tag object, not its contents. A newly synced tag is parsed
        // again, and a null tag is cached as an empty list.
        if (parsed != null && parsed.tag() == tag) return parsed.items();
        List<Visual> items = new ArrayList<>();
        if (tag != null) {
            // 10 is the compound tag type.
            ListTag list = tag.m_128437_("Items", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Stack"));
                // Empty stacks are dropped and never reach a renderer.
                if (!stack.m_41619_()) {
                    items.add(new Visual(entry.m_128461_("Slot"), entry.m_128451_("Index"), entry.m_128471_("Cosmetic"), stack));
                }
            }
        }
        visuals.put(body, new ParsedVisuals(tag, items));
        return items;
    }

    /** The player model, posed afterwards with the decoy's mimed attack and air step. */
    private static final class AstralModel extends PlayerModel<AstralBodyEntity> {
        AstralModel(boolean slim) {
            super(LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, slim), 64, 64).m_171564_(), slim);
        }

        @Override
        public void m_6973_(AstralBodyEntity body, float limbSwing, float limbSwingAmount, float ageInTicks,
                float netHeadYaw, float headPitch) {
            super.m_6973_(body, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // ageInTicks is the tick count plus the partial tick, so subtracting recovers the
            // partial tick. The clamp keeps it between 0 and 1.
            float partialTick = Mth.m_14036_(ageInTicks - body.f_19797_, 0.0F, 1.0F);
            boolean left = body.m_5737_() == HumanoidArm.LEFT;
            // The mimed swing uses the arm on the body's main-arm side.
            ModelPart main = left ? f_102812_ : f_102811_;
            float attack = body.getImitatedAttack(partialTick);
            // At full attack the arm pitches to -2.0 and yaws 0.35 towards the body's centre.
            if (attack > 0.0F) {
                // The main arm swings up and across, as a player's attack swing does.
                main.f_104203_ = -0.4F - 1.6F * attack;
                main.f_104204_ = (left ? 0.35F : -0.35F) * attack;
            }
            if (body.isAssistingAirStep()) {
                // Both arms raised overhead to lift the owner, as the assisted player poses.
                f_102811_.f_104203_ = -2.92F;
                f_102812_.f_104203_ = -2.92F;
                f_102811_.f_104204_ = -0.10F;
                f_102812_.f_104204_ = 0.10F;
                f_102811_.f_104205_ = 0.08F;
                f_102812_.f_104205_ = -0.08F;
                // Returns early so the air-step pose below cannot override the overhead lift.
                return;
            }
            float step = body.getImitatedAirStep(partialTick);
            if (step > 0.0F) {
                // One knee up onto the seal, the other leg trailing, arms out for balance.
                f_102813_.f_104203_ = -0.95F * step;
                f_102814_.f_104203_ = 0.35F * step;
                f_102811_.f_104205_ = 0.5F * step;
                f_102812_.f_104205_ = -0.5F * step;
            }
        }
    }

    /**
     * Draws the body's curio visuals: the Cloak of Levitation as the clone cloak hung from the
     * body bone, every other curio through its registered Curios renderer.
     */
    private final class CurioVisualLayer extends RenderLayer<AstralBodyEntity, PlayerModel<AstralBodyEntity>> {
        CurioVisualLayer() {
            super(AstralBodyRenderer.this);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AstralBodyEntity body, float limbSwing,
                float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            for (Visual visual : curioVisuals(body)) {
                if (visual.stack().m_150930_(ModItems.CLOAK_OF_LEVITATION.get())) {
                    drawCloak(pose, buffers, light, body, partialTick, ageInTicks);
                    continue;
                }
                CuriosRendererRegistry.getRenderer(visual.stack().m_41720_()).ifPresent(renderer -> renderer.render(
                        visual.stack(), new SlotContext(visual.slot(), body, visual.index(), visual.cosmetic(), true),
                        pose, AstralBodyRenderer.this, buffers, light, limbSwing, limbSwingAmount, partialTick,
                        ageInTicks, netHeadYaw, headPitch));
            }
        }

        /**
         * The cape and its three strips per side wrap round towards the front; a forming or fading
         * decoy has them wrapped tighter, so the cloak unfurls as it materializes.
         */
        private void drawCloak(PoseStack pose, MultiBufferSource buffers, int light, AstralBodyEntity body,
                float partialTick, float ageInTicks) {
            if (cape == null) {
                cape = Minecraft.m_91087_().m_167973_().m_171103_(ClientModEvents.CLONE_CLOAK_LAYER)
                        .m_171324_("body").m_171324_("cape");
            }
            // A solid decoy or a non-decoy has furl 0, giving a wrap of 0.42. A decoy not yet
            // formed has furl 1, giving a wrap of 1.02.
            float furl = body.isDecoy() ? 1.0F - body.getMaterialization(partialTick) : 0.0F;
            float wrap = 0.42F + 0.6F * furl;
            // Positive x rotation swings the cape back from the body; motion lifts it further.
            cape.f_104203_ = 0.06F + 0.05F * Mth.m_14031_(ageInTicks * 0.09F) + Math.min(0.55F, CloakOfLevitationRenderer.speed(body)) * 0.9F;
            ModelPart right = cape;
            ModelPart left = cape;
            // Each strip is a child of the one before it, so the rotations add up along the chain
            // and the ends curl furthest.
            for (int i = 1; i <= 3; i++) {
                right = right.m_171324_("right" + i);
                left = left.m_171324_("left" + i);
                float ripple = 0.06F * Mth.m_14031_(ageInTicks * 0.11F + i * 0.9F);
                right.f_104204_ = wrap + ripple;
                left.f_104204_ = -wrap - ripple;
            }
            pose.m_85836_();
            // Moving onto the body bone makes the cape follow the torso's pose.
            m_117386_().f_102810_.m_104299_(pose);
            cape.m_104306_(pose, buffers.m_6299_(RenderType.m_110473_(CLOAK_TEXTURE)), light, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
            pose.m_85849_();
        }
    }

    /**
     * A glowing silhouette round the body: gold on Ikonn clones, jade on Loki decoys while they
     * form or fade, a faint crimson on dark-magic bodies.
     */
    private final class AuraLayer extends RenderLayer<AstralBodyEntity, PlayerModel<AstralBodyEntity>> {
        AuraLayer() {
            super(AstralBodyRenderer.this);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AstralBodyEntity body, float limbSwing,
                float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // rawBuffers is only set while AstralBodyRenderer draws a body. At any other time this
            // layer draws nothing.
            if (rawBuffers == null) return;
            float visibility = body.isDecoy() ? body.getMaterialization(partialTick) : 1.0F;
            float[] color;
            float alpha;
            if (body.isLokiDecoy()) {
                color = JADE_GLOW;
                // Strongest half way through forming or fading, gone once solid.
                alpha = 1.6F * visibility * (1.0F - visibility);
            } else if (body.isDecoy()) {
                color = GOLD_GLOW;
                alpha = 0.3F * visibility;
            } else if (body.isDarkMagic()) {
                color = CRIMSON_GLOW;
                alpha = 0.16F;
            } else {
                return;
            }
            if (alpha <= 0.002F) return;
            pose.m_85836_();
            // Model space runs from the head top (-0.5) to the feet (1.5); grown about the middle.
            pose.m_252880_(0.0F, 0.5F, 0.0F);
            pose.m_85841_(1.05F, 1.05F, 1.05F);
            pose.m_252880_(0.0F, -0.5F, 0.0F);
            // The glow draws through the raw buffers, so the body's tint and fade are not applied
            // to it a second time.
            m_117386_().m_7695_(pose, SuitMaterializationRenderer.glow(rawBuffers, color, alpha).m_6299_(RenderType.m_110502_()),
                    light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            pose.m_85849_();
        }
    }
}
