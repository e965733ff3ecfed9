package br.com.calrarex.strange.client.render;

import br.com.calrarex.strange.entity.MysticConstructEntity;
import br.com.calrarex.strange.service.HeroHandPosition;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Draws the Darkhold constructs (MysticConstructEntity kinds 3 to 9) with the Darkhold voxel
 * models: damned skulls circling the caster (souls), hex splinters around the target (chaos hex),
 * shackles and a tether (dark telekinesis), a rune circle under the left-behind body (dreamwalk),
 * a hovering void lance, rift fragments bursting from the focus (reality rupture) and a biting
 * void jaw with a drain ray back to the caster (void devour). Glow goes to the lightning buffer in
 * crimson, mist to {@link DarkMagicBuffers#SHADOW}; everything fades with the construct's
 * formation. The pose stack is at the construct, which sits on its target's feet.
 */
public final class DarkholdEffects {
    private static final float[] CRIMSON = EnergyVfx.CRIMSON;
    private static final float[] EMBER = {1.0F, 0.30F, 0.34F};
    private static final float[] CORE = {1.0F, 0.72F, 0.74F};
    private static final float[] VOID = {0.03F, 0.0F, 0.02F};
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    private DarkholdEffects() {
    }

    public static void render(MysticConstructEntity construct, PoseStack stack, MultiBufferSource buffers, float partialTick) {
        Entity owner = construct.getOwner();
        Entity target = construct.getTarget();
        // Both ends are needed. If either is missing on this client, the construct draws nothing.
        if (owner == null || target == null) return;
        float formation = construct.getFormation(partialTick);
        // A construct this close to closed or unformed draws nothing.
        if (formation <= 0.002F) return;
        // Ticks with their fraction. Every animation below is driven by this value.
        float time = construct.f_19797_ + partialTick;
        Vec3 origin = construct.m_20318_(partialTick);
        // Target centre and the caster's casting hand, both relative to the construct.
        Vec3 center = target.m_20318_(partialTick).m_82546_(origin).m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        Vec3 hand = HeroHandPosition.palm(owner, partialTick, firstPerson(owner), false).m_82546_(origin);
        Matrix4f pose = stack.m_85850_().m_252922_();
        // All strokes fade with formation through SpellFade. Glow uses the lightning type and mist
        // uses the shadow type.
        VertexConsumer glow = new SpellFade(buffers.m_6299_(RenderType.m_110502_()), formation);
        VertexConsumer mist = new SpellFade(buffers.m_6299_(DarkMagicBuffers.SHADOW), formation);
        // Scale is floored at 0.01. A formation of 0.005 still scales by 0.01.
        float scale = Math.max(0.01F, formation);
        // Any unknown kind falls through and draws nothing.
        switch (construct.getKind()) {
            // For souls, the target is the entity the skulls circle.
            case MysticConstructEntity.DARKHOLD_SOULS -> souls(stack, buffers, glow, mist, pose, target, time, scale);
            case MysticConstructEntity.DARKHOLD_CHAOS_HEX -> chaosHex(stack, buffers, glow, mist, pose, target, center, hand, time, scale);
            case MysticConstructEntity.DARKHOLD_TELEKINESIS -> telekinesis(stack, buffers, glow, pose, target, center, hand, time, scale);
            case MysticConstructEntity.DARKHOLD_DREAMWALK -> dreamwalk(glow, mist, pose, owner, target, origin, partialTick, time, scale);
            case MysticConstructEntity.DARKHOLD_ABYSSAL_LANCE -> lance(stack, buffers, glow, pose, target, center, time, scale);
            case MysticConstructEntity.DARKHOLD_REALITY_RUPTURE -> rupture(stack, buffers, glow, mist, pose, center, time, scale);
            case MysticConstructEntity.DARKHOLD_VOID_DEVOUR -> devour(stack, buffers, glow, pose, owner, target, center, origin, partialTick, time, scale);
            default -> { }
        }
    }

    /** Six damned skulls circle the caster at three heights, faces outward, trailing wisps. */
    private static void souls(PoseStack stack, MultiBufferSource buffers, VertexConsumer glow, VertexConsumer mist,
                              Matrix4f pose, Entity caster, float time, float scale) {
        disc(mist, pose, Vec3.f_82478_.m_82520_(0.0, 0.03, 0.0), 2.2F * scale, 0.55F);
        // A 0.6-wide caster gives a radius of 1.4 when fully formed. At the lowest scale that
        // shrinks to about 40%.
        float radius = (caster.m_20205_() * 0.5F + 1.1F) * (0.4F + 0.6F * scale);
        for (int i = 0; i < 6; i++) {
            // Six skulls sit 60 degrees apart. i % 3 gives heights of 0.35, 0.85 and 1.35, so each
            // height is shared by a pair of opposite skulls.
            double angle = i * Math.PI / 3.0 + time * 0.06;
            double height = 0.35 + (i % 3) * 0.5 + 0.15 * SpellTrig.sin(time * 0.12 + i);
            Vec3 at = new Vec3(SpellTrig.cos(angle) * radius, height, SpellTrig.sin(angle) * radius);
            // The face turns outward along the radius.
            model(HeroVoxelModels.DAMNED_SKULL, stack, buffers, at, (float) (Math.PI * 0.5 - angle), 0.0F, 0.9F * scale, scale);
            // The wisp starts 0.45 radians back along the orbit and slightly lower, so it trails
            // its skull.
            double behind = angle - 0.45;
            Vec3 tail = new Vec3(SpellTrig.cos(behind) * radius, height - 0.1, SpellTrig.sin(behind) * radius);
            EnergyVfx.ray(glow, pose, tail, at, 0.05F, CRIMSON, EMBER, 0.55F);
        }
    }

    /** Hex splinters orbit the target's chest over a turning hexagon, with a corner lock. */
    private static void chaosHex(PoseStack stack, MultiBufferSource buffers, VertexConsumer glow, VertexConsumer mist,
                                 Matrix4f pose, Entity target, Vec3 center, Vec3 hand, float time, float scale) {
        float radius = target.m_20205_() * 0.5F + 0.55F;
        for (int i = 0; i < 6; i++) {
            // The minus sign makes the splinters orbit the opposite way to the souls.
            double angle = i * Math.PI / 3.0 - time * 0.09;
            Vec3 at = center.m_82520_(SpellTrig.cos(angle) * radius, 0.25 * SpellTrig.sin(time * 0.2 + i * 1.7),
                    SpellTrig.sin(angle) * radius);
            model(HeroVoxelModels.HEX_SPLINTER, stack, buffers, at, time * 0.15F + i, 0.3F, 0.55F * scale, scale);
        }
        // The ground is at the target's feet, lifted 0.04 so the strokes sit above the floor's
        // surface.
        Vec3 ground = center.m_82520_(0.0, -target.m_20206_() * 0.5 + 0.04, 0.0);
        hexagon(glow, pose, ground, 1.3F * scale, time * 0.02F, 0.02F, 0.8F);
        // The inner hexagon turns the other way, half again as fast as the outer one.
        hexagon(glow, pose, ground, 0.95F * scale, -time * 0.03F, 0.012F, 0.6F);
        disc(mist, pose, ground, 1.35F * scale, 0.35F);
        EnergyVfx.cornerLock(glow, pose, center, new Vec3(0.0, 0.0, 1.0), target.m_20205_() * 0.5F + 0.2F,
                target.m_20206_() * 0.5F + 0.1F, CRIMSON, CORE, 0.85F);
        // The casting bolt from the hand fades over the first 10 ticks.
        float bolt = 1.0F - Mth.m_14036_(time / 10.0F, 0.0F, 1.0F);
        if (bolt > 0.0F) EnergyVfx.ray(glow, pose, hand, center, 0.06F, CRIMSON, CORE, bolt);
    }

    /** Shackles close on chest and knees while a wavering tether runs from the caster's hand. */
    private static void telekinesis(PoseStack stack, MultiBufferSource buffers, VertexConsumer glow, Matrix4f pose,
                                    Entity target, Vec3 center, Vec3 hand, float time, float scale) {
        // The shackle ring is 6 px (0.375 blocks) across; it is sized to clear the target's width.
        float width = Math.max(0.8F, target.m_20205_() + 0.25F) / 0.375F;
        for (int i = 0; i < 2; i++) {
            // The upper shackle sits 0.18 of the height above the centre and the lower one 0.28
            // below it.
            Vec3 at = center.m_82520_(0.0, i == 0 ? target.m_20206_() * 0.18 : -target.m_20206_() * 0.28, 0.0);
            // The shackle's ring lies flat around the body and turns slowly.
            model(HeroVoxelModels.SHADOW_SHACKLE, stack, buffers, at, time * (i == 0 ? 0.03F : -0.03F), 0.0F,
                    width * scale, scale);
        }
        Vec3 previous = hand;
        Vec3 line = center.m_82546_(hand);
        // If the hand is on the centre, the line has no direction, so UP is used instead of
        // normalizing zero.
        Vec3 side = EnergyVfx.side(line.m_82556_() < 1.0E-6 ? UP : line.m_82541_());
        for (int i = 1; i <= 6; i++) {
            float t = i / 6.0F;
            // sin(t·π) tapers the wave at both ends, and the last point is forced straight so the
            // tether ends exactly at the centre.
            double wave = i == 6 ? 0.0 : SpellTrig.sin(time * 0.45 + i * 1.3) * 0.12 * Math.sin(t * Math.PI);
            // The vertical wave is 0.6 of the sideways one.
            Vec3 next = hand.m_82549_(line.m_82490_(t)).m_82549_(side.m_82490_(wave)).m_82520_(0.0, wave * 0.6, 0.0);
            EnergyVfx.ray(glow, pose, previous, next, 0.035F, CRIMSON, EMBER, 0.75F);
            previous = next;
        }
    }

    /**
     * A rune circle under the left-behind body, motes rising from it and, while the dreamer is
     * within 24 blocks, a faint cord from the body's chest to the dreamer.
     */
    private static void dreamwalk(VertexConsumer glow, VertexConsumer mist, Matrix4f pose, Entity dreamer, Entity body,
                                  Vec3 origin, float partialTick, float time, float scale) {
        Vec3 ground = body.m_20318_(partialTick).m_82546_(origin).m_82520_(0.0, 0.03, 0.0);
        disc(mist, pose, ground, 1.4F * scale, 0.45F);
        EnergyVfx.ring(glow, pose, ground, UP, 1.25F * scale, 0.02F, CRIMSON, 0.8F);
        EnergyVfx.ring(glow, pose, ground, UP, 0.9F * scale, 0.012F, EMBER, 0.6F);
        // Two turning triangles make the hexagram between the rings.
        triangle(glow, pose, ground, 0.9F * scale, time * 0.015F, 0.012F, 0.75F);
        triangle(glow, pose, ground, 0.9F * scale, time * 0.015F + (float) Math.PI, 0.012F, 0.75F);
        for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI / 6.0 - time * 0.01;
            // Twelve marks, 30 degrees apart, sit at radius 1.07, between the 0.9 and 1.25 rings.
            // Every third mark uses the core colour.
            Vec3 mark = ground.m_82520_(SpellTrig.cos(angle) * 1.07 * scale, 0.0, SpellTrig.sin(angle) * 1.07 * scale);
            EnergyVfx.ribbon(glow, pose, mark.m_82520_(0.0, 0.0, -0.05), mark.m_82520_(0.0, 0.0, 0.05),
                    new Vec3(0.025, 0.0, 0.0), i % 3 == 0 ? CORE : CRIMSON, 0.7F);
        }
        EnergyVfx.motes(glow, pose, ground.m_82520_(0.0, 0.9, 0.0), 1.0F * scale, time, 12, CRIMSON, 0.8F);
        // 576 is 24 squared, compared against the squared distance. There is no cord when the
        // dreamer is the body itself.
        if (dreamer != body && dreamer.m_20280_(body) < 576.0) {
            Vec3 chest = ground.m_82520_(0.0, body.m_20206_() * 0.6, 0.0);
            Vec3 far = dreamer.m_20318_(partialTick).m_82546_(origin).m_82520_(0.0, dreamer.m_20206_() * 0.6, 0.0);
            EnergyVfx.ray(glow, pose, chest, far, 0.012F, CRIMSON, CORE, 0.35F);
        }
    }

    /** The void lance hovers point-down over the target, turning, with a thin beam below it. */
    private static void lance(PoseStack stack, MultiBufferSource buffers, VertexConsumer glow, Matrix4f pose,
                              Entity target, Vec3 center, float time, float scale) {
        // The lance hangs 1.6 blocks above the head, bobbing by up to 0.1.
        Vec3 at = center.m_82520_(0.0, target.m_20206_() * 0.5 + 1.6 + 0.1 * SpellTrig.sin(time * 0.1), 0.0);
        stack.m_85836_();
        stack.m_252880_((float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_);
        stack.m_252781_(Axis.f_252436_.m_252961_(time * 0.05F));
        // The lance's blade lies along -Z; pitching +90 degrees points it down.
        stack.m_252781_(Axis.f_252529_.m_252961_((float) Math.PI * 0.5F));
        stack.m_85841_(0.9F * scale, 0.9F * scale, 0.9F * scale);
        HeroVoxelModels.ABYSSAL_BLADE.draw(stack, buffers, scale);
        stack.m_85849_();
        // pose was captured before the push, so the beam runs in construct space, unaffected by
        // the lance's turns.
        EnergyVfx.ray(glow, pose, at, center, 0.03F, CRIMSON, CORE, 0.6F);
    }

    /** Rift fragments burst out of the focus and tumble, over ground cracks running outward. */
    private static void rupture(PoseStack stack, MultiBufferSource buffers, VertexConsumer glow, VertexConsumer mist,
                                Matrix4f pose, Vec3 center, float time, float scale) {
        // burst eases from 0 to 1 over the first 20 ticks.
        float burst = smooth(time / 20.0F);
        Vec3 ground = center.m_82520_(0.0, -0.9, 0.0);
        disc(mist, pose, ground.m_82520_(0.0, 0.03, 0.0), (1.0F + 3.5F * burst) * scale, 0.5F);
        for (int i = 0; i < 8; i++) {
            double angle = i * 2.399963;
            // At burst 0 the radii run from 0.28 to 0.4. At burst 1 they run from 3.08 to 4.4.
            float radius = (0.4F + 4.0F * burst) * (0.7F + (i % 3) * 0.15F);
            Vec3 at = center.m_82520_(SpellTrig.cos(angle) * radius, 0.3 + (i % 4) * 0.35 + burst * 0.6,
                    SpellTrig.sin(angle) * radius);
            model(HeroVoxelModels.RIFT_FRAGMENT, stack, buffers, at, time * 0.07F + i, time * 0.05F * (i % 2 == 0 ? 1 : -1),
                    (0.6F + (i % 3) * 0.15F) * scale, scale);
            // A jagged crack from the focus to below each fragment, in three kinked pieces.
            Vec3 previous = ground.m_82520_(0.0, 0.02, 0.0);
            for (int k = 1; k <= 3; k++) {
                // The kinks go -0.18 then +0.18, and the last piece has none, so each crack ends
                // right under its fragment's angle.
                double kink = (k == 3 ? 0.0 : (k % 2 == 0 ? 0.18 : -0.18));
                double reach = radius * k / 3.0;
                Vec3 next = ground.m_82520_(SpellTrig.cos(angle + kink) * reach, 0.02, SpellTrig.sin(angle + kink) * reach);
                EnergyVfx.ribbon(glow, pose, previous, next, horizontalSide(next.m_82546_(previous), 0.035), CRIMSON, 0.85F);
                previous = next;
            }
        }
        // The focus shrinks to half its size as the burst completes.
        EnergyVfx.focus(glow, pose, center, UP, 0.9F * (1.0F - burst * 0.5F) * scale, EMBER, 0.9F);
    }

    /**
     * Two jaw halves bite on the target from the caster's side, opening and closing, while a
     * pulsing drain ray carries sparks back to the caster.
     */
    private static void devour(PoseStack stack, MultiBufferSource buffers, VertexConsumer glow, Matrix4f pose,
                               Entity owner, Entity target, Vec3 center, Vec3 origin, float partialTick, float time,
                               float scale) {
        Vec3 ownerChest = owner.m_20318_(partialTick).m_82546_(origin).m_82520_(0.0, owner.m_20206_() * 0.6, 0.0);
        Vec3 toOwner = ownerChest.m_82546_(center);
        Vec3 flat = new Vec3(toOwner.f_82479_, 0.0, toOwner.f_82481_);
        // If the owner is straight above or below the target, the jaw falls back to facing +Z.
        flat = flat.m_82556_() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : flat.m_82541_();
        // Yaw that turns the jaw's face (+Z after uprighting) toward the target from the owner's side.
        float yaw = (float) Math.atan2(-flat.f_82479_, -flat.f_82481_);
        // The jaw is placed on the owner's side, a quarter block beyond the target's half width.
        Vec3 at = center.m_82549_(flat.m_82490_(target.m_20205_() * 0.5 + 0.25));
        float bite = (float) Math.abs(SpellTrig.sin(time * 0.22));
        // When fully formed, the gap opens from 0.12 to 0.42 in each direction from the bite line.
        float gap = (0.12F + 0.3F * bite) * scale;
        // The size never drops below 0.6 blocks before scaling, even on short targets.
        float size = Math.max(0.6F, target.m_20206_() * 0.55F) * scale;
        model(HeroVoxelModels.DEVOUR_JAW, stack, buffers, at.m_82520_(0.0, gap, 0.0), yaw, 0.0F, size, scale);
        // The lower half is the same jaw turned upside down about the bite line.
        model(HeroVoxelModels.DEVOUR_JAW, stack, buffers, at.m_82520_(0.0, -gap, 0.0), yaw, (float) Math.PI, size, scale);
        float pulse = 0.6F + 0.3F * (float) SpellTrig.sin(time * 0.3);
        EnergyVfx.ray(glow, pose, center, ownerChest, 0.045F, CRIMSON, CORE, pulse);
        for (int i = 0; i < 4; i++) {
            // Four sparks, a quarter apart, each loop every 20 ticks. sin(t·π) fades each one in
            // and out at the ends of the ray.
            float t = ((time * 0.05F + i * 0.25F) % 1.0F);
            Vec3 spark = center.m_82549_(toOwner.m_82490_(t));
            EnergyVfx.ribbon(glow, pose, spark, spark.m_82549_(toOwner.m_82490_(0.04)), new Vec3(0.0, 0.04, 0.0), EMBER,
                    (float) Math.sin(t * Math.PI));
        }
    }

    /**
     * Draws one voxel model at {@code at} (construct-relative), turned by yaw about Y and by roll
     * about its facing axis, uprighted so that its authored top is up and its face is +Z.
     */
    private static void model(HeroVoxelModels.Model model, PoseStack stack, MultiBufferSource buffers, Vec3 at,
                              float yaw, float roll, float size, float fade) {
        stack.m_85836_();
        stack.m_252880_((float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_);
        stack.m_252781_(Axis.f_252436_.m_252961_(yaw));
        // Roll is skipped when it is zero, so unrolled models push no extra rotation.
        if (roll != 0.0F) stack.m_252781_(Axis.f_252403_.m_252961_(roll));
        GeneratedBlockbenchModels.Asset asset = GeneratedBlockbenchModels.asset(model.name());
        // The cube meshes and non-world-up assets are authored Y-down with the face on -Z: half a
        // turn about X fixes both. World-up assets only need their face turned round.
        if (asset != null && asset.worldYUp()) {
            stack.m_252781_(Axis.f_252436_.m_252961_((float) Math.PI));
        } else {
            stack.m_252781_(Axis.f_252529_.m_252961_((float) Math.PI));
        }
        stack.m_85841_(size, size, size);
        model.draw(stack, buffers, fade);
        stack.m_85849_();
    }

    /** A flat, nearly black wedge fan on the ground, fainter at the rim. */
    private static void disc(VertexConsumer out, Matrix4f pose, Vec3 center, float radius, float alpha) {
        // A radius this small draws nothing.
        if (radius <= 0.001F) return;
        // Each of the 24 wedges is sent as four vertices with the centre repeated, a triangle that
        // fits a quad buffer.
        for (int i = 0; i < 24; i++) {
            double a0 = Math.PI * 2.0 * i / 24.0, a1 = Math.PI * 2.0 * (i + 1) / 24.0;
            vertex(out, pose, center, VOID, alpha);
            vertex(out, pose, center.m_82520_(SpellTrig.cos(a0) * radius, 0.0, SpellTrig.sin(a0) * radius), VOID, alpha * 0.25F);
            vertex(out, pose, center.m_82520_(SpellTrig.cos(a1) * radius, 0.0, SpellTrig.sin(a1) * radius), VOID, alpha * 0.25F);
            vertex(out, pose, center, VOID, alpha);
        }
    }

    /** A flat regular hexagon of glowing strokes, turned by {@code turn} radians. */
    private static void hexagon(VertexConsumer out, Matrix4f pose, Vec3 center, float radius, float turn, float width,
                                float alpha) {
        polygon(out, pose, center, radius, turn, 6, 1, width, alpha);
    }

    /** A flat equilateral triangle of glowing strokes. */
    private static void triangle(VertexConsumer out, Matrix4f pose, Vec3 center, float radius, float turn, float width,
                                 float alpha) {
        polygon(out, pose, center, radius, turn, 3, 1, width, alpha);
    }

    private static void polygon(VertexConsumer out, Matrix4f pose, Vec3 center, float radius, float turn, int sides,
                                int step, float width, float alpha) {
        for (int i = 0; i < sides; i++) {
            // step 1 joins neighbouring corners into a plain outline.
            double a0 = turn + Math.PI * 2.0 * i / sides, a1 = turn + Math.PI * 2.0 * (i + step) / sides;
            Vec3 from = center.m_82520_(SpellTrig.cos(a0) * radius, 0.0, SpellTrig.sin(a0) * radius);
            Vec3 to = center.m_82520_(SpellTrig.cos(a1) * radius, 0.0, SpellTrig.sin(a1) * radius);
            EnergyVfx.ribbon(out, pose, from, to, horizontalSide(to.m_82546_(from), width), CRIMSON, alpha);
            // A thin core stroke, 0.3 of the width, is laid over each crimson stroke.
            EnergyVfx.ribbon(out, pose, from, to, horizontalSide(to.m_82546_(from), width * 0.3), CORE, alpha);
        }
    }

    /** The ground-plane perpendicular of a direction, scaled to a half-width. */
    private static Vec3 horizontalSide(Vec3 direction, double halfWidth) {
        Vec3 side = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_);
        // A vertical direction has no ground perpendicular, so it falls back to +X.
        return side.m_82556_() < 1.0E-10 ? new Vec3(halfWidth, 0.0, 0.0) : side.m_82541_().m_82490_(halfWidth);
    }

    private static void vertex(VertexConsumer out, Matrix4f pose, Vec3 p, float[] color, float alpha) {
        out.m_252986_(pose, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(color[0], color[1], color[2], Math.min(1.0F, alpha)).m_5752_();
    }

    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0.0F, 1.0F);
        // This is smoothstep: 0.25 gives 0.15625 and 0.5 gives 0.5, and the slope is flat at both
        // ends.
        return x * x * (3.0F - 2.0F * x);
    }

    /** Only the local player seen in first person; never inside a portal view. */
    private static boolean firstPerson(Entity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        return entity == minecraft.f_91074_ && minecraft.f_91066_.m_92176_().m_90612_() && !PortalRendering.isRendering();
    }
}
