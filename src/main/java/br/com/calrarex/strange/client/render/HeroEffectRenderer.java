/*
 * Draws the client-side visuals of a hero effect entity, picking a drawing path from the effect's
 * kind. Two kinds throw a single block model along an eased path. A numeric range of kinds is
 * handed to PackCombatVfx. Every other kind queues voxel model parts, each with its own pose, into
 * the shared parts list and draws translucent rays and ribbons at once; drawParts then draws the
 * queued parts. Offsets are built relative to the effect's own position (eye), so the pose matrix
 * taken from the stack places them in the world.
 */
package br.com.calrarex.strange.client.render;

import br.com.calrarex.strange.entity.HeroEffectEntity;
import br.com.calrarex.strange.service.HeroHandPosition;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

public final class HeroEffectRenderer extends EntityRenderer<HeroEffectEntity> {
    /**
     * Only the texture getter at the end of the class returns this; the drawing paths below pick
     * their own buffers and materials.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_stained_glass.png");
    /**
     * RGB triples in the 0..1 range, passed in pairs (primary colour, lighter core colour) to
     * EnergyVfx, HeroVoxelVfx and the local ribbon.
     */
    private static final float[] SOLAR = {1.0f, 0.68f, 0.27f};
    private static final float[] GOLD = {0.96f, 0.75f, 0.35f};
    private static final float[] CORE = {1.0f, 0.95f, 0.74f};
    private static final float[] CHI = {0.95f, 0.65f, 0.23f};
    private static final float[] CHI_CORE = {1.0f, 0.9f, 0.6f};
    private static final float[] MIND = {0.79f, 0.38f, 0.64f};
    private static final float[] MIND_CORE = {1.0f, 0.78f, 0.88f};
    private static final float[] VITAL = {0.25f, 0.72f, 0.42f};
    /**
     * Axes for safeRight: Y is crossed with a direction, and X is the fallback when that direction
     * is close to vertical.
     */
    private static final Vec3 X = new Vec3(1.0, 0.0, 0.0), Y = new Vec3(0.0, 1.0, 0.0);

    /**
     * Parts queued during one render call. It is cleared before the kind switch and drained by
     * drawParts in the same call. The initial capacity of 12 matches the twelve shards of
     * IKARIS_BURST.
     */
    private final ArrayList<Part> parts = new ArrayList<>(12);

    public HeroEffectRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(HeroEffectEntity effect, float yaw, float partial, PoseStack stack, MultiBufferSource buffers, int light) {
        float fade = effect.visualFade(partial);
        // At a fade of 0.002 or below nothing is drawn, and the super call is skipped too.
        if (fade <= 0.002f) return;
        // Kinds 74 and 75 fling a single block from the effect position toward its end point
        if (effect.getKind() == HeroEffectEntity.LUCK_ANVIL || effect.getKind() == HeroEffectEntity.LUCK_BARREL) {
            // Flight lasts 20 ticks. For example, at tick 10 progress is 0.5 and the squared
            // factor in the next line is 0.25, so the block starts slowly and speeds up toward the
            // end point.
            float progress = Mth.m_14036_((effect.f_19797_ + partial) / 20.0f, 0.0f, 1.0f);
            Vec3 path = effect.getEnd().m_82546_(effect.m_20182_()).m_82490_(progress * progress);
            stack.m_85836_();
            // Shifting by half a block on each axis centres the block model, which is drawn from
            // its corner, on the path point.
            stack.m_85837_(path.f_82479_ - 0.5, path.f_82480_ - 0.5, path.f_82481_ - 0.5);
            // Once progress reaches 1 the block is no longer drawn. The kind chooses which of the
            // two block states is rendered.
            if (progress < 1.0f) Minecraft.m_91087_().m_91289_().m_110912_(
                    (effect.getKind() == HeroEffectEntity.LUCK_ANVIL ? Blocks.f_50322_ : Blocks.f_50618_).m_49966_(), stack, buffers, light, OverlayTexture.f_118083_);
            stack.m_85849_();
            return;
        }
        // Kinds 60 to 73 are drawn by the combat pack renderer
        if (effect.getKind() >= 60 && effect.getKind() <= 73) {
            PackCombatVfx.render(effect, partial, stack, buffers, fade);
            return;
        }
        // Drops parts left over from the previous call so they are not drawn again.
        this.parts.clear();
        // Shared progress eases over 9 ticks through smooth. At age 3, x is about 0.333 and smooth
        // gives about 0.259. At age 4.5 it gives 0.5.
        Matrix4f matrix = stack.m_85850_().m_252922_(); float age = effect.f_19797_ + partial; float progress = smooth(age / 9.0f);
        Entity owner = effect.getOwnerEntity(), target = effect.getTargetEntity();
        // Subtracting eye makes every position relative to the matrix origin. aim is the end point
        // in that frame.
        Vec3 eye = effect.m_20318_(partial), aim = effect.getEnd().m_82546_(eye);
        // With no target, head falls back to aim. Otherwise it is the target's position lifted by
        // half its height.
        Vec3 head = target == null ? aim : target.m_20318_(partial).m_82546_(eye).m_82520_(0, target.m_20206_() * 0.5, 0);
        // bodyAngle returns 0 for a null entity, so a missing owner or target gives no rotation
        // instead of failing.
        float bodyYaw = bodyAngle(owner, partial), targetYaw = bodyAngle(target, partial);
        // Translucent buffer wrapped with the current fade, shared by most kinds below.
        VertexConsumer transparent = new SpellFade(buffers.m_6299_(RenderType.m_110502_()), fade);
        switch (effect.getKind()) { case HeroEffectEntity.IKARIS_BEAM, HeroEffectEntity.WARLOCK_BEAM, HeroEffectEntity.WARLOCK_FOREHEAD, HeroEffectEntity.JEAN_PSYCHIC_BEAM -> {
            // A beam kind with no owner returns at once, skipping drawParts and the super call.
            if (owner == null) return; renderBeam(effect, owner, eye, new SpellFade(buffers.m_6299_(RenderType.m_110502_()), fade), matrix, partial); }
            case HeroEffectEntity.IKARIS_BURST -> {
            // Twelve shards spread out on a ring whose radius grows to 6 over 18 ticks. i%3 puts
            // them in three height tiers around y=1, separated by h*0.8.
            float h = smooth(age / 18f); for (int i=0; i<12; i++) { double a = Math.PI*2*i/12; add(HeroVoxelModels.SOLAR_SHARD, at(matrix, new Vec3(SpellTrig.cos(a)*h*6,1+(i%3-1)*h*0.8,SpellTrig.sin(a)*h*6)).rotateY((float)(Math.PI/2-a)).scale(1,1,1.1f+h), fade); }
            // Four rays at quarter turns run from radius 5h to 6h. Their alpha falls from 1 to 0.2
            // as h reaches 1.
            for (int i=0; i<4; i++) { double a = i*1.5707964f; Vec3 r = new Vec3(SpellTrig.cos(a),0,SpellTrig.sin(a)); EnergyVfx.ray(transparent, matrix, new Vec3(0,1,0).m_82549_(r.m_82490_(h*5)), new Vec3(0,1,0).m_82549_(r.m_82490_(h*6)), 0.022f, SOLAR, CORE, 1-h*0.8f); } }
            case HeroEffectEntity.IKARIS_STASIS -> {
            // One corner model sits in each of the eight octants around the target's centre, 0.13
            // beyond half its width and height. The negative scales mirror the single corner model
            // into each octant.
            if (target == null) break; float w = target.m_20205_()*0.5f+0.13f, y=target.m_20206_()*0.5f+0.13f; for (int x : new int[]{-1,1}) for (int v : new int[]{-1,1}) for (int z : new int[]{-1,1}) add(HeroVoxelModels.STASIS_CORNER, at(matrix, head.m_82520_(x*w,v*y,z*w)).scale(-x,-v,-z), fade);
            // The lock frame faces the target's interpolated yaw. Its alpha tops out at 0.86 once
            // progress reaches 1.
            EnergyVfx.cornerLock(transparent, matrix, head, new Vec3(SpellTrig.sin(targetYaw),0,SpellTrig.cos(targetYaw)), w+0.06f, y+0.04f, SOLAR, CORE, progress*0.86f); }
            // head already sits at half height, so the crest ends up 1.1 target heights above the
            // feet, turned with the owner's body.
            case HeroEffectEntity.IKARIS_SENSE -> { if (target!=null) add(HeroVoxelModels.SOLAR_CREST, at(matrix, head.m_82520_(0, target.m_20206_()*0.6,0)).rotateY(bodyYaw).scale(0.65f), fade); }
            // Every offset in this case is taken from pose, so crests and shards follow the
            // owner's body yaw.
            case HeroEffectEntity.IKARIS_OVERDRIVE, HeroEffectEntity.IKARIS_IMPACT, HeroEffectEntity.IKARIS_RECONSTRUCTION -> { Matrix4f pose = new Matrix4f(matrix).rotateY(bodyYaw);
            // The scale floor of 0.01 keeps the pose invertible; drawParts inverts each pose's 3x3
            // part to get the normal matrix.
            add(HeroVoxelModels.SOLAR_CREST, new Matrix4f(pose).translate(0,1.27f,0.24f).rotateY((float)Math.PI).scale(Math.max(0.01f, progress)), fade);
            // Two small crests climb from 0 to 1.4 blocks, looping every 24 ticks.
            if (effect.getKind() == HeroEffectEntity.IKARIS_RECONSTRUCTION) for (int side : new int[]{-1,1}) add(HeroVoxelModels.SOLAR_CREST, new Matrix4f(pose).translate(side*0.25f,(age%24)/24f*1.4f,0.05f).scale(0.4f), fade*0.7f);
            else if (effect.getKind() == HeroEffectEntity.IKARIS_IMPACT) for (int i=0;i<6;i++) { float angle=i*6.2831855f/6, r=smooth(age/16f); add(HeroVoxelModels.SOLAR_SHARD, at(matrix, new Vec3(Mth.m_14089_(angle)*r*2,0.1+Mth.m_14031_(r*3.1415927f)*0.5,Mth.m_14031_(angle)*r*2)).rotateY(-angle+1.5707964f), fade); }
            else for (int side : new int[]{-1,1}) { add(HeroVoxelModels.SOLAR_SHARD, new Matrix4f(pose).translate(side*0.39f,1.12f,0.2f).rotateX(1.5707964f).scale(0.5f,0.5f,0.6f), fade*0.8f);
            // The ribbon at each knuckle pulses between 0.68 and 0.92 of progress, following a
            // sine of age.
            Vec3 knuckle = new Vec3(side*0.39,1.12,0.2); EnergyVfx.ribbon(transparent, pose, knuckle.m_82520_(0,-0.15,0), knuckle.m_82520_(0,0.18,0), new Vec3(0.012,0,0), CORE, progress*(0.8f+0.12f*Mth.m_14031_(age*0.14f))); } }
            // Four shields sit at quarter turns 1.18 in front of the body and drift 0.009 rad per
            // tick. nativeWorldY flips the Y scale for assets that are not world-Y-up.
            case HeroEffectEntity.WARLOCK_SHIELD -> { for (int i=0;i<4;i++) add(HeroVoxelModels.KARMIC_SHIELD, new Matrix4f(matrix).rotateY(bodyYaw+i*1.5707964f+age*0.009f).translate(0,1.15f,-1.18f).scale(Math.max(0.01f,progress)).scale(1,nativeWorldY(HeroVoxelModels.KARMIC_SHIELD),1), fade);
            // p is the same point the shield pose reaches: rotating (0,0,-1.18) about Y by a gives
            // (-1.18 sin a, 0, -1.18 cos a). That keeps each ribbon on its shield.
            for (int i=0;i<4;i++) { double a=bodyYaw+i*1.5707964f+age*0.009; Vec3 p=new Vec3(-SpellTrig.sin(a)*1.18,1.15,-SpellTrig.cos(a)*1.18); EnergyVfx.ribbon(transparent, matrix, p.m_82520_(0,-0.14*progress,0), p.m_82520_(0,0.14*progress,0), new Vec3(0.008,0,0.008), CORE, progress*0.85f); } }
            // The generated cocoon asset is used only when it exists and is world-Y-up. Otherwise
            // the voxel fallback in the else branch is queued, with negative scales on Y and Z.
            case HeroEffectEntity.WARLOCK_COCOON -> { var cocoon = GeneratedBlockbenchModels.asset(HeroVoxelModels.GOLDEN_COCOON.name()); if (owner != null && cocoon != null && cocoon.worldYUp()) {
                // The scales fit the cocoon to the owner, with floors of 1 and 0.5. For a 0.6 by
                // 1.8 entity, sx = 1.55/1.6 ≈ 0.97, raised to 1, and sy = 2.22/2.475 ≈ 0.90.
                Vec3 offset = owner.m_20318_(partial).m_82546_(eye).m_82520_(0,owner.m_20206_()*0.5,0); float sx=Math.max(1,(owner.m_20205_()+0.95f)/1.6f), sy=Math.max(0.5f,(owner.m_20206_()+0.42f)/2.475f);
                // The normal matrix is the inverse transpose of the pose's 3x3 part, so lighting
                // stays right under the non-uniform scale.
                PoseStack local=new PoseStack(); local.m_85850_().m_252922_().set(at(matrix, offset).rotateY(bodyYaw).scale(sx,sy,sx)); local.m_85850_().m_252943_().set(new Matrix3f(local.m_85850_().m_252922_()).invert().transpose());
                // Drawn twice, first with the base material and then with the emissive one, both
                // at the packed light 0xF000F0. Age is passed in seconds (ticks/20).
                GeneratedBlockbenchModels.drawPartition(HeroVoxelModels.GOLDEN_COCOON.name(), local, buffers.m_6299_(GeneratedBlockbenchModels.material(HeroVoxelModels.GOLDEN_COCOON.name())), age/20f, 0xF000F0, false);
                GeneratedBlockbenchModels.drawPartition(HeroVoxelModels.GOLDEN_COCOON.name(), local, buffers.m_6299_(GeneratedBlockbenchModels.emissiveMaterial(HeroVoxelModels.GOLDEN_COCOON.name())), age/20f, 0xF000F0, true); } else
                add(HeroVoxelModels.GOLDEN_COCOON, at(matrix, new Vec3(0,1.1,0)).rotateY(bodyYaw).scale(1.15f+0.1f*progress,-1.02f,-1.3f), fade*0.85f); }
            // collapse falls from 1 to 0 over 24 ticks, pulling eight fragments in from radius 4.
            // Each fragment is turned about 137.5 degrees from the previous one, and i%3 sets its
            // height and size tier.
            case HeroEffectEntity.WARLOCK_GRAVITY -> { float collapse=1-smooth(age/24f); for (int i=0;i<8;i++) { double a=i*2.399963; add(HeroVoxelModels.GRAVITY_FRAGMENT, at(matrix, new Vec3(SpellTrig.cos(a)*4*collapse,0.6+i%3*0.24,SpellTrig.sin(a)*4*collapse)).rotateY(age*0.02f+i).scale(0.4f+i%3*0.1f), fade); }
            // The central charge grows from 0.4 to 0.7 scale as the fragments close in.
            add(HeroVoxelModels.SOUL_CHARGE, at(matrix, new Vec3(0,0.9,0)).scale(0.4f+0.3f*(1-collapse)), fade);
            // Only the first three fragment angles get a ray, pointed part of the way toward the
            // charge at (0,0.9,0). Its alpha fades with collapse.
            for (int i=0;i<3;i++) { double a=i*2.399963; Vec3 p=new Vec3(SpellTrig.cos(a)*4*collapse,0.6+i*0.12,SpellTrig.sin(a)*4*collapse); EnergyVfx.ray(transparent, matrix, p, p.m_165921_(new Vec3(0,0.9,0),0.42), 0.012f, GOLD, CORE, collapse*0.65f); } }
            // One gate is drawn at the effect origin and one at the destination (aim). Gate height
            // grows with progress and has a 0.01 floor.
            case HeroEffectEntity.WARLOCK_TELEPORT -> { for (Vec3 site : new Vec3[]{Vec3.f_82478_,aim}) { add(HeroVoxelModels.SOUL_GATE, at(matrix, site.m_82520_(0,1,0)).rotateY(bodyYaw).scale(0.8f, Math.max(0.01f,progress)*nativeWorldY(HeroVoxelModels.SOUL_GATE),0.8f), fade);
                EnergyVfx.palmProngs(transparent, matrix, site.m_82520_(0,1,0), new Vec3(0,0,1), 0.19f, GOLD, CORE, progress); } }
            // (cos t, 0, -sin t) is local X after rotateY(t), so each stitch ribbon lands on the
            // centre of its cuff.
            case HeroEffectEntity.LOKI_GRIP -> { if (target==null) break; for (int side : new int[]{-1,1}) { add(HeroVoxelModels.JADE_CUFF, at(matrix, head).rotateY(targetYaw).translate(side*(target.m_20205_()*0.55f+0.08f),0,0).scale(1,nativeWorldY(HeroVoxelModels.JADE_CUFF),1), fade); Vec3 stitch=head.m_82549_(new Vec3(SpellTrig.cos(targetYaw),0,-SpellTrig.sin(targetYaw)).m_82490_(side*(target.m_20205_()*0.55f+0.08f))); EnergyVfx.ribbon(transparent, matrix, stitch.m_82520_(0,-0.1,0), stitch.m_82520_(0,0.1,0), new Vec3(0.014,0,0.014), EnergyVfx.JADE, 0.78f+0.12f*Mth.m_14031_(age*0.16f)); } }
            // Seven spikes fan from 0.8 rad before to 0.8 rad after the aim's horizontal angle,
            // each starting 0.6 ticks after the last. i%3 sets three radii and heights. With an
            // ice asset present, height is multiplied by 3.2. A non-world-Y-up asset gets a
            // negative Y scale and a raised base.
            case HeroEffectEntity.LOKI_FROST -> { Vec3 side=aim.m_82541_(); double a0=Math.atan2(side.f_82481_,side.f_82479_); var ice=GeneratedBlockbenchModels.asset(HeroVoxelModels.JOTUN_ICE.name()); boolean worldIce=ice != null && ice.worldYUp(), nativeIce=ice != null && !worldIce; for (int i=0;i<7;i++) { double a=a0-0.8+i*0.267; float t=smooth((age-i*0.6f)/8f), r=2.1f+(i%3)*1.6f, h=Math.max(0.01f,t)*(0.9f+(i%3)*0.2f)*(ice != null ? 3.2f : 1f), base=worldIce ? 0.015f : nativeIce ? 0.1f*h : -0.08f; add(HeroVoxelModels.JOTUN_ICE, at(matrix, new Vec3(SpellTrig.cos(a)*r,base,SpellTrig.sin(a)*r)).rotateY((float)-a).scale(0.9f,nativeIce ? -h : h,0.9f), fade); } }
            // At both the origin and the destination, three daggers rise 1.1 over 16 ticks while
            // their fade drops to half.
            case HeroEffectEntity.LOKI_STEP, HeroEffectEntity.LOKI_SWAP -> { float f=smooth(age/16f); for (Vec3 site : new Vec3[]{Vec3.f_82478_,aim}) { for (int i=0;i<3;i++) { add(HeroVoxelModels.JADE_DAGGER, at(matrix, site.m_82520_((i-1)*0.22,0.3+f*1.1,-0.1)).rotateX(-1.5707964f).scale(0.4f), fade*(1-f*0.5f)); }
            for (int side : new int[]{-1,1}) EnergyVfx.ribbon(transparent, matrix, site.m_82520_(side*0.3,0.35+f*0.7,0), site.m_82520_(side*0.12,1.1+f*0.2,0), new Vec3(0.012,0,0.008), EnergyVfx.JADE, 1-f*0.7f); } }
            // Skipped with no owner, and for a player not viewed in first person; other entities
            // always draw. The four strands are spaced 0.065 apart, centred on the palm, and drawn
            // with the local ribbon helper.
            case HeroEffectEntity.IRON_FIST_FOCUS -> { if (owner == null || owner instanceof AbstractClientPlayer && !firstPerson(owner)) break; Vec3 direction=owner.m_20252_(partial).m_82541_(), side=safeRight(direction); boolean first=firstPerson(owner); Vec3 palm=HeroHandPosition.palm(owner, partial, first, false).m_82546_(eye); VertexConsumer sw=new SpellFade(buffers.m_6299_(RenderType.m_110502_()), fade); for (int i=0;i<4;i++) { Vec3 start=palm.m_82549_(side.m_82490_((i-1.5)*0.065)); ribbon(sw, matrix, start, start.m_82546_(direction.m_82490_(0.17)), side.m_82490_(0.027), CHI_CORE, 0.8f); } EnergyVfx.palmProngs(sw, matrix, palm, direction, 0.135f, CHI, CHI_CORE, 0.9f); add(HeroVoxelModels.CHI_FIST, along(matrix, palm, direction).scale(0.72f), fade); }
            // The boot sits 0.8 along the owner's view direction, 0.55 above its position.
            case HeroEffectEntity.IRON_FIST_KICK -> { if (owner == null || owner instanceof AbstractClientPlayer && !firstPerson(owner)) break; Vec3 dir=owner.m_20252_(partial).m_82541_(), pos=owner.m_20318_(partial).m_82546_(eye).m_82520_(0,0.55,0).m_82549_(dir.m_82490_(0.8)); add(HeroVoxelModels.CHI_BOOT, along(matrix, pos, dir).scale(0.8f), fade); }
            // For the heal kind, three motes rise on a 32-tick loop offset by 7 ticks each, and
            // break skips the per-hand charge drawing. For charge, index 1 selects the off hand.
            case HeroEffectEntity.IRON_FIST_HEAL, HeroEffectEntity.IRON_FIST_CHARGE -> { if (owner == null) break; Matrix4f pose=at(matrix, owner.m_20318_(partial).m_82546_(eye)).rotateY(bodyYaw); if (effect.getKind()==HeroEffectEntity.IRON_FIST_HEAL) { for (int i=0;i<3;i++) add(HeroVoxelModels.CHI_MEND, new Matrix4f(pose).translate((i-1)*0.24f,0.55f+((age+i*7)%32)/32f,-0.26f).scale(0.5f), fade*0.8f); break; } if (owner instanceof AbstractClientPlayer && !firstPerson(owner)) break; for (int hand=0; hand<2; hand++) { Vec3 palm = HeroHandPosition.palm(owner, partial, firstPerson(owner), hand==1).m_82546_(eye); add(HeroVoxelModels.CHI_FIST, along(matrix, palm, owner.m_20252_(partial)).scale(0.49f), fade); EnergyVfx.palmProngs(transparent, matrix, palm, owner.m_20252_(partial), 0.11f, CHI, CHI_CORE, 0.72f+0.14f*Mth.m_14031_(age*0.12f+hand)); }}
            // The ground wave for this kind is drawn after the switch, once the parts have been
            // drawn.
            case HeroEffectEntity.IRON_FIST_WAVE -> { if (owner==null||owner instanceof AbstractClientPlayer&&!firstPerson(owner)) break; Vec3 direction=owner.m_20252_(partial).m_82541_(), palm=HeroHandPosition.palm(owner, partial, firstPerson(owner), false).m_82546_(eye); add(HeroVoxelModels.CHI_PALM, along(matrix, palm, direction).scale(0.64f), fade); EnergyVfx.palmProngs(transparent, matrix, palm, direction, 0.18f, CHI, CHI_CORE, 1f); }
            // When the generated shard asset is missing, drawGenerated returns false and a pulsing
            // ribbon above head is drawn instead.
            case HeroEffectEntity.JEAN_PSYCHIC_SHOCK -> { if (target != null) { Vec3 center=target.m_20299_(partial).m_82546_(eye).m_82520_(0,0.12,0); EnergyVfx.cornerLock(transparent, matrix, center, new Vec3(SpellTrig.sin(targetYaw),0,SpellTrig.cos(targetYaw)), 0.2f, 0.16f, MIND, MIND_CORE, 0.65f+0.15f*Mth.m_14031_(age*0.3f)); if (!drawGenerated("jean_psychic_shard", at(matrix, center).rotateY(targetYaw).translate(0,0,-0.16f).scale(0.55f), buffers, fade, age/20f)) { float spread=0.5f+0.12f*Mth.m_14031_(age*0.4f); EnergyVfx.ribbon(transparent, matrix, head.m_82520_(-spread,0.4,0), head.m_82520_(spread,0.4,0), new Vec3(0,0.025,0), MIND, fade*0.7f); } } }
            // Nothing is drawn when m_20280_ between owner and target exceeds 16. Each of the two
            // strands has its length clamped to 0.22..1.05. The claw is centred 3/7 along that
            // length and stretched on Z by reach/0.4375; a reach of 0.875 doubles it.
            case HeroEffectEntity.ROGUE_CONTACT -> { if (owner==null||target==null||owner.m_20280_(target) > 16) break; Vec3 direction=owner.m_20252_(partial).m_82541_(), side=safeRight(direction), palm=HeroHandPosition.palm(owner, partial, firstPerson(owner), false).m_82546_(eye); for (int i=0;i<2;i++) { Vec3 origin=palm.m_82549_(side.m_82490_((i-0.5)*0.13)), toward=head.m_82546_(origin); double run=Math.min(1.05,Math.max(0.22,toward.m_82553_())); EnergyVfx.ray(transparent, matrix, origin, origin.m_82549_(toward.m_82541_().m_82490_(run)), 0.006f, VITAL, EnergyVfx.IVORY, 0.66f+0.16f*Mth.m_14031_(age*0.18f+i*1.7f)); } for (int i=0;i<2;i++) { Vec3 origin=palm.m_82549_(side.m_82490_((i-0.5)*0.13)), toward=head.m_82546_(origin); float reach=(float)Math.min(1.05,Math.max(0.22,toward.m_82553_())); Vec3 mid=origin.m_82549_(toward.m_82541_().m_82490_(reach*3.0/7.0)); drawGenerated("rogue_absorption_claw", along(matrix, mid, toward).scale(0.8f,0.8f,reach/0.4375f), buffers, fade, age/20f); } } default -> { } }
        // The switch cases use break rather than return, so queued parts are still drawn here.
        drawParts(buffers);
        if (effect.getKind() == HeroEffectEntity.IRON_FIST_WAVE) drawGroundWave(effect, stack, buffers, partial, fade);
        super.m_7392_(effect, yaw, partial, stack, buffers, light); }

    /**
     * Queues a model with its finished pose; nothing is drawn until drawParts runs.
     */
    private void add(HeroVoxelModels.Model model, Matrix4f pose, float fade) { parts.add(new Part(model, pose, fade)); }

    /**
     * Returns -1 only when an asset exists and is not world-Y-up. Callers multiply their Y scale
     * by this to flip such models.
     */
    private static float nativeWorldY(HeroVoxelModels.Model model) { var asset=GeneratedBlockbenchModels.asset(model.name()); return asset==null||asset.worldYUp()?1f:-1f; }

    private static boolean drawGenerated(String name, Matrix4f pose, MultiBufferSource buffers, float fade, float age) {
        // Returns false without drawing when no asset exists, letting callers draw a fallback.
        if (GeneratedBlockbenchModels.asset(name)==null) return false; PoseStack local=new PoseStack(); local.m_85850_().m_252922_().set(pose); local.m_85850_().m_252943_().set(new Matrix3f(pose).invert().transpose()); return GeneratedBlockbenchModels.draw(name, local, buffers.m_6299_(GeneratedBlockbenchModels.material(name)), fade, age, 0xF000F0); }

    private static void drawGroundWave(HeroEffectEntity effect, PoseStack stack, MultiBufferSource buffers, float partial, float fade) {
        // The end direction is flattened to the horizontal plane, and side is its perpendicular in
        // that plane.
        Vec3 direction = effect.getEnd().m_82546_(effect.m_20182_()); direction=new Vec3(direction.f_82479_,0,direction.f_82481_).m_82541_(); Vec3 side=new Vec3(-direction.f_82481_,0,direction.f_82479_); float age=effect.f_19797_+partial; BlockState state=effect.groundVisual(); if (state.m_60795_()) return;
        // Four rows of three lanes. Each row starts 2 ticks after the previous one and arcs over
        // 10 ticks, skipped at both ends. For example, row 1 at age 7 has local 0.5 and lifts
        // sin(π/2)*0.55-0.12 = 0.43. Rows move 1.25 farther out and lanes spread wider. Size
        // alternates between 0.28 and 0.40, scaled by fade.
        for (int row=0; row<4; row++) for (int lane=-1; lane<=1; lane++) { float local=Mth.m_14036_((age-row*2)/10f,0,1); if (local<=0||local>=1) continue; Vec3 base=direction.m_82490_(0.9+row*1.25).m_82549_(side.m_82490_(lane*(0.45+row*0.19))); float size=(0.28f+(row%2)*0.12f)*fade; stack.m_85836_(); stack.m_85837_(base.f_82479_,Math.sin(local*Math.PI)*(0.4+row*0.15)-0.12,base.f_82481_); stack.m_252781_(Axis.f_252436_.m_252977_(lane*19+row*31)); stack.m_252781_(Axis.f_252529_.m_252977_(local*95)); stack.m_85841_(size,size,size); stack.m_85837_(-0.5,0,-0.5); Minecraft.m_91087_().m_91289_().m_110912_(state,stack,buffers,0xF000F0,OverlayTexture.f_118083_); stack.m_85849_(); } }

    private void drawParts(MultiBufferSource buffers) {
        // A single stack is reused: each part overwrites both its pose and its normal matrix
        // before drawing.
        if (parts.isEmpty()) return; PoseStack stack = new PoseStack();
        for (Part part : parts) { stack.m_85850_().m_252922_().set(part.pose); stack.m_85850_().m_252943_().set(new Matrix3f(part.pose).invert().transpose()); part.model.draw(stack, buffers, part.fade); }
    }
    /**
     * Copies matrix before translating, so callers can chain further transforms without changing
     * the shared matrix.
     */
    private static Matrix4f at(Matrix4f matrix, Vec3 position) { return new Matrix4f(matrix).translate((float)position.f_82479_,(float)position.f_82480_,(float)position.f_82481_); }
    /**
     * Rotates the model's +Z axis onto direction. A direction with squared length of 0.001 or less
     * leaves the rotation out.
     */
    private static Matrix4f along(Matrix4f matrix, Vec3 position, Vec3 direction) { Matrix4f result=at(matrix,position); if (direction.m_82556_() > 1.0E-3) result.rotate(new Quaternionf().rotationTo(0,0,1,(float)direction.f_82479_,(float)direction.f_82480_,(float)direction.f_82481_)); return result; }
    /**
     * Smoothstep on the clamped input: 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smooth(float x) { x=Mth.m_14036_(x,0,1); return x*x*(3-2*x); }
    /**
     * Living entities interpolate between their two yaw fields; other entities use m_146908_, and
     * null gives 0. Degrees become radians with the sign flipped for rotateY.
     */
    private static float bodyAngle(Entity entity, float partial) { float yaw=entity instanceof LivingEntity living ? Mth.m_14189_(partial,living.f_20884_,living.f_20883_) : entity==null?0:entity.m_146908_(); return -yaw*0.017453292f; }
    private static void renderBeam(HeroEffectEntity self, Entity caster, Vec3 origin, VertexConsumer buffer, Matrix4f pose, float partial) {
        // forward points from the caster's eye to the beam end, and right is perpendicular to it
        // for side offsets.
        Vec3 eye=caster.m_20299_(partial).m_82546_(origin), end=self.getEnd().m_82546_(origin), forward=end.m_82546_(eye).m_82541_(), right=safeRight(forward); boolean firstPerson=firstPerson(caster);
        // Two parallel beams sit either side of the eye. In first person they are closer together
        // (0.035) and start farther ahead (0.38).
        if (self.getKind() == HeroEffectEntity.IKARIS_BEAM) { double offset=firstPerson?0.035:0.105, ahead=firstPerson?0.38:0.1; Vec3 start=eye.m_82549_(forward.m_82490_(ahead)); layeredBeam(buffer, pose, start.m_82549_(right.m_82490_(-offset)), end, 0.065f, SOLAR, CORE); layeredBeam(buffer, pose, start.m_82549_(right.m_82490_(offset)), end, 0.065f, SOLAR, CORE); }
        else if (self.getKind() == HeroEffectEntity.WARLOCK_BEAM) { Vec3 mainPalm = HeroHandPosition.palm(caster, partial, firstPerson, false).m_82546_(origin), offPalm = HeroHandPosition.palm(caster, partial, firstPerson, true).m_82546_(origin); layeredBeam(buffer, pose, mainPalm, end, 0.115f, GOLD, CORE); layeredBeam(buffer, pose, offPalm, end, 0.115f, GOLD, CORE); EnergyVfx.palmProngs(buffer, pose, mainPalm, end.m_82546_(mainPalm), 0.14f, GOLD, CORE, 0.9f); EnergyVfx.palmProngs(buffer, pose, offPalm, end.m_82546_(offPalm), 0.14f, GOLD, CORE, 0.9f); }
        else if (self.getKind() == HeroEffectEntity.WARLOCK_FOREHEAD) { Vec3 start=eye.m_82549_(forward.m_82490_(firstPerson?0.4:0.13)).m_82520_(0,firstPerson?0.015:0.14,0); layeredBeam(buffer, pose, start, end, 0.15f, GOLD, CORE); EnergyVfx.ribbon(buffer, pose, start.m_82546_(right.m_82490_(0.05)), start.m_82549_(right.m_82490_(0.05)), new Vec3(0,0.015,0), CORE, 1f); }
        else { Vec3 start=eye.m_82549_(forward.m_82490_(firstPerson?0.4:0.11)).m_82520_(0,firstPerson?-0.015:0.035,0); layeredBeam(buffer, pose, start, end, 0.052f, MIND, MIND_CORE); }
    }
    /**
     * Draws at full alpha; fading comes only from the SpellFade wrapper the caller passes.
     */
    private static void layeredBeam(VertexConsumer buffer, Matrix4f pose, Vec3 start, Vec3 end, float radius, float[] primary, float[] core) { HeroVoxelVfx.beam(buffer, pose, start, end, radius, primary, core, 1f); }

    /**
     * Returns a unit vector perpendicular to direction. When direction is near vertical the cross
     * product is nearly zero, so X is used.
     */
    private static Vec3 safeRight(Vec3 direction) { Vec3 side = direction.m_82537_(Y); return (side.m_82556_() < 1.0E-3 ? X : side).m_82541_(); }
    /**
     * True only for the local player, when the m_90612_ camera check passes and PortalRendering is
     * not rendering.
     */
    private static boolean firstPerson(Entity entity) { Minecraft mc=Minecraft.m_91087_(); return entity==mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_() && !PortalRendering.isRendering(); }
    /**
     * Emits one quad with corners at center±side and end±side, all with the same colour and alpha.
     */
    private static void ribbon(VertexConsumer buffer, Matrix4f matrix, Vec3 center, Vec3 end, Vec3 side, float[] color, float alpha) { vertex(buffer,matrix,center.m_82546_(side),color,alpha); vertex(buffer,matrix,center.m_82549_(side),color,alpha); vertex(buffer,matrix,end.m_82549_(side),color,alpha); vertex(buffer,matrix,end.m_82546_(side),color,alpha); }
    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Vec3 p, float[] c, float a) { buffer.m_252986_(matrix,(float)p.f_82479_,(float)p.f_82480_,(float)p.f_82481_).m_85950_(c[0],c[1],c[2],a).m_5752_(); }
    @Override public ResourceLocation m_5478_(HeroEffectEntity entity) { return TEXTURE; }
    /**
     * A queued model with its pose and fade, kept until drawParts.
     */
    private record Part(HeroVoxelModels.Model model, Matrix4f pose, float fade) { }
}
