/*
 * Draws the spell visuals of a mystic construct as tube-built geometry, and the construct's kind
 * chooses which visuals appear: whips and a snare, coiling serpent bands, or beams and bolts. The
 * render entry point first wraps the buffers for the dark-magic kinds. It then sends each kind to
 * one of four paths: a cached path, a native laser path, an external effects path, or a generic
 * path that rebuilds its geometry every frame. Every shape is assembled from renderTube,
 * renderCrystal and raw quads, placed relative to the construct's position, with helper methods
 * supplying hand anchors and whip endpoints. Two caches carry state between frames: per-renderer
 * vertex streams for up to eight constructs, rebuilt when a half-tick phase changes, and a static
 * per-tick list of each owner's decoy bodies. Both caches are cleared when the level object
 * changes.
 */
package br.com.calrarex.strange.client.render;

import br.com.calrarex.strange.entity.AstralBodyEntity;
import br.com.calrarex.strange.entity.MysticConstructEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The instance fields hold per-frame scratch streams and the geometry cache. The static fields
 * hold the per-tick clone lookup, which every instance of this renderer shares.
 */
public final class MysticConstructRenderer extends EntityRenderer<MysticConstructEntity> {
    private static final net.minecraft.resources.ResourceLocation TEXTURE = net.minecraft.resources.ResourceLocation
            .fromNamespaceAndPath("minecraft", "textures/block/orange_stained_glass.png");
    /**
     * Each tube cross-section has eight faces, so every tube segment emits 32 vertices, or 64 when
     * it is drawn double-sided.
     */
    private static final int TUBE_SIDES = 8;
    /**
     * Unit-circle cosines for the face angles, sampled at nine angles so that entry 8 repeats the
     * angle 2π and face 7 can read face + 1 without wrapping the index.
     */
    private static final double[] TUBE_COS = new double[TUBE_SIDES + 1];
    private static final double[] TUBE_SIN = new double[TUBE_SIDES + 1];

    static {
        for (int i = 0; i <= TUBE_SIDES; i++) {
            TUBE_COS[i] = SpellTrig.cos(Math.PI * 2.0 * i / TUBE_SIDES);
            TUBE_SIN[i] = SpellTrig.sin(Math.PI * 2.0 * i / TUBE_SIDES);
        }
    }

    /**
     * Scratch stream for the generic path. It is reset at the start of that path and flushed at
     * its end only if it received vertices.
     */
    private final SpellLayerStream lightLayer = new SpellLayerStream();
    /**
     * Companion stream for shadow geometry. It is flushed before lightLayer so the shadow is
     * submitted first.
     */
    private final SpellLayerStream shadowLayer = new SpellLayerStream();
    /**
     * Passing true as the third constructor argument makes iteration follow access order, so the
     * first key is the construct looked up longest ago; renderCached relies on this to evict down
     * to eight entries.
     */
    private final LinkedHashMap<java.util.UUID, CachedConstruct> geometry = new LinkedHashMap<>(8, 0.75F, true);
    /**
     * Keyed by owner UUID. Because the map is static, every renderer instance reads the same
     * entries; clonesFor clears it whenever it sees a level object different from cloneCacheLevel.
     */
    private static final Map<java.util.UUID, CloneRenderCache> CLONE_CACHE = new HashMap<>();
    private static net.minecraft.world.level.Level cloneCacheLevel;
    /**
     * The level the geometry cache was built for. When a construct's level object differs, the
     * cache is cleared so entries from another level are not reused.
     */
    private net.minecraft.world.level.Level geometryLevel;

    /**
     * tick records when the lists were gathered; all holds every matching decoy sorted by entity
     * id, and active holds the subset that is not closing.
     */
    private record CloneRenderCache(long tick, List<AstralBodyEntity> all, List<AstralBodyEntity> active) {}
    /**
     * Holds construct-relative vertices captured with an identity matrix, together with the inputs
     * they were built from; renderCached rebuilds them only when one of those inputs changes.
     */
    private static final class CachedConstruct {
        final SpellLayerStream glow = new SpellLayerStream();
        final SpellLayerStream shadow = new SpellLayerStream();
        /**
         * Starts at the smallest int, so the first comparison with floor(time * 2), computed from
         * a non-negative time, mismatches and forces a build.
         */
        int phase = Integer.MIN_VALUE;
        boolean dark;
        float width;
        float height;
    }

    public MysticConstructRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    /**
     * Dispatches by construct kind. Wrapping happens before the owner/target check, so every later
     * path, including the cached one, draws through the wrapped buffers. If owner or target is
     * null, nothing is drawn and even the base renderer is skipped. Kinds 0, 1 and 11 go to
     * renderCached, 10 goes to renderNativeLaser, and 3 to 9 go to DarkholdEffects; any other kind
     * builds fresh geometry in this method.
     */
    @Override
    public void m_7392_(MysticConstructEntity construct, float yaw, float partialTick, PoseStack stack,
            MultiBufferSource buffers,
            int light) {
        // Kinds 0, 2 and 10 draw through the dark magic buffers.
        if ((construct.getKind() < 3 || construct.getKind() == 10)
                && construct.getKind() != 1) {
            buffers = br.com.calrarex.strange.client.render.DarkMagicBuffers.wrap(buffers, construct);
        }
        var owner = construct.getOwner();
        var target = construct.getTarget();
        if (owner == null || target == null) {
            return;
        }
        // Snare and binds are mostly static — cache heavy geometry, re-emit cheap.
        if (construct.getKind() == 1 || construct.getKind() == 0
                || construct.getKind() == 11) {
            // Cached kinds return here without calling the base renderer.
            renderCached(construct, owner, target, stack, buffers, partialTick);
            return;
        }
        if (construct.getKind() == 10) {
            // Like the cached kinds, the native laser returns without the base renderer call.
            renderNativeLaser(construct, owner, stack, buffers, partialTick);
            return;
        }
        if (construct.getKind() >= 3 && construct.getKind() <= 9) {
            // Kinds 3 to 9 are drawn by DarkholdEffects using the pose stack, followed by the base
            // renderer, without this class's geometry or layers.
            br.com.calrarex.strange.client.render.DarkholdEffects.render(
                    construct, stack, buffers, partialTick);
            super.m_7392_(construct, yaw, partialTick, stack, buffers, light);
            return;
        }
        // Geometry below is expressed relative to c, the construct's position for partialTick, and
        // is transformed by this matrix.
        Matrix4f pose = stack.m_85850_().m_252922_();
        // The layers are instance fields reused every frame, so vertices left from the previous
        // frame must be dropped before drawing.
        lightLayer.reset();
        shadowLayer.reset();
        boolean binder = construct.getKind() == 1;
        // Kind 1 collects its geometry into lightLayer for the deferred flush below; other kinds
        // write straight into the buffer for RenderType.m_110502_().
        var consumer = binder ? lightLayer
                : buffers.m_6299_(RenderType.m_110502_());
        Vec3 c = construct.m_20318_(partialTick);
        // Animation clock in ticks, including the fraction of the current frame: tick count 40 at
        // partialTick 0.25 gives 40.25. Every oscillation below reads this value.
        float time = construct.f_19797_ + partialTick;
        float formation = construct.getFormation(partialTick);
        if (construct.getKind() == 0) {
            Vec3 center = interpolatedCenter(target, partialTick).m_82546_(c);
            // Only clones that are not closing get whips. total counts the owner as well, so one
            // clone gives total 2 and places the two endpoints at slot angles 0 and π.
            java.util.List<AstralBodyEntity> clones = clonesFor(owner).active;
            int total = clones.size() + 1;
            renderWhip(consumer, pose,
                    whipHandAnchor(owner, partialTick).m_82546_(c),
                    whipEndpoint(center, target, 0, total), time,
                    owner.m_19879_(), formation, false);
            for (int i = 0; i < clones.size(); i++) {
                AstralBodyEntity clone = clones.get(i);
                renderWhip(consumer, pose,
                        whipHandAnchor(clone, partialTick).m_82546_(c),
                        whipEndpoint(center, target, i + 1, total), time,
                        clone.m_19879_(), formation, true);
            }
            // The snare around the target appears only while at least one active clone whips
            // alongside the owner.
            if (!clones.isEmpty()) {
                renderWovenSnare(consumer, pose, center, target, time,
                        formation);
            }
        } else if (construct.getKind() == 1) {
            // Bands write their glow into consumer and their shadow into shadowLayer; both are
            // flushed below.
            renderBands(consumer, shadowLayer, pose, target, c, partialTick, time,
                    formation, construct.m_146908_(),
                    construct.isDarkMagic());
        } else if (construct.getKind() == 10) {
            renderBalthakkLaser(consumer, pose, construct, owner, c,
                    partialTick, time, formation);
        } else if (construct.getKind() >= 3 && construct.getKind() <= 9) {
            br.com.calrarex.strange.client.render.DarkholdEffects.render(
                    construct, stack, buffers, partialTick);
        } else {
            renderBoltsOfBalthakk(consumer, pose, construct, owner, c,
                    partialTick, time);
            // Every clone aims at the same beam end as the main bolt, converted into the same
            // construct-relative space. This path iterates all clones, including closing ones,
            // unlike the whip path.
            Vec3 relativeEnd = construct.getBeamEnd().m_82546_(c);
            for (AstralBodyEntity clone : clonesFor(owner).all) {
                renderCloneBalthakk(consumer, pose, clone, relativeEnd, c,
                        partialTick, time);
            }
        }
        // Flush the two layers: shadow first, then glow.
        if (shadowLayer.vertexCount() > 0) {
            // Shadow geometry goes to the SHADOW type before the glow goes to its own type; either
            // flush is skipped when its layer is empty, so no buffer is requested for it.
            shadowLayer.flush(
                    buffers.m_6299_(
                            br.com.calrarex.strange.client.render.DarkMagicBuffers.SHADOW));
        }
        if (lightLayer.vertexCount() > 0) {
            lightLayer.flush(buffers.m_6299_(RenderType.m_110502_()));
        }
        // On the generic path the base renderer runs last, after all construct geometry.
        super.m_7392_(construct, yaw, partialTick, stack, buffers, light);
    }

    /**
     * Regenerate the cached streams only when the animation crosses a phase
     * step, the dark flag flips or the target size changes; on every other frame
     * the cached vertices are only pushed through the current matrix.
     */
    private void renderCached(MysticConstructEntity construct,
            net.minecraft.world.entity.Entity owner,
            net.minecraft.world.entity.Entity target,
            PoseStack stack, MultiBufferSource buffers,
            float partialTick) {
        // Levels are compared by identity, and a new level object clears every cached entry.
        if (geometryLevel != construct.m_9236_()) {
            geometry.clear();
            geometryLevel = construct.m_9236_();
        }
        // On an existing key, computeIfAbsent counts as an access and moves the entry to the end
        // of the access order; a new key is appended there too. The current construct is therefore
        // last and never the one evicted.
        CachedConstruct cached = geometry.computeIfAbsent(
                construct.m_20148_(), id -> new CachedConstruct());
        // At most one entry is removed per call, which is enough because at most one is added.
        // With nine entries, the first key, the least recently used, is removed.
        if (geometry.size() > 8) {
            geometry.remove(geometry.keySet().iterator().next());
        }
        float time = construct.f_19797_ + partialTick;
        // Rebuild step: time 10.3 gives phase 20 and time 10.6 gives 21. Geometry is therefore
        // refreshed twice per tick, and between rebuilds the animation advances in half-tick
        // steps.
        int phase = (int) Math.floor(time * 2.0F);
        // Width and height are compared exactly as floats, so any resize of the target forces a
        // rebuild.
        if (cached.phase != phase
                || cached.dark != construct.isDarkMagic()
                || cached.width != target.m_20205_()
                || cached.height != target.m_20206_()) {
            cached.glow.reset();
            cached.shadow.reset();
            // Building with the identity matrix stores raw construct-relative positions. The
            // current pose matrix is applied only at flush time, so a moving camera needs no
            // rebuild.
            Matrix4f identity = new Matrix4f();
            // Owner, clone and target positions are captured relative to the construct at this
            // moment and stay fixed until the next phase step.
            Vec3 c = construct.m_20318_(partialTick);
            float formation = construct.getFormation(partialTick);
            if (construct.getKind() != 1
                    && construct.getKind() != 11) {
                Vec3 center = interpolatedCenter(target, partialTick).m_82546_(c);
                java.util.List<AstralBodyEntity> clones = clonesFor(owner).active;
                int total = clones.size() + 1;
                renderWhip(cached.glow, identity,
                        whipHandAnchor(owner, partialTick).m_82546_(c),
                        whipEndpoint(center, target, 0, total), time,
                        owner.m_19879_(), formation, false);
                for (int i = 0; i < clones.size(); i++) {
                    AstralBodyEntity clone = clones.get(i);
                    renderWhip(cached.glow, identity,
                            whipHandAnchor(clone, partialTick).m_82546_(c),
                            whipEndpoint(center, target, i + 1, total), time,
                            clone.m_19879_(), formation, true);
                }
                if (!clones.isEmpty()) {
                    renderWovenSnare(cached.glow, identity, center, target,
                            time, formation);
                }
            } else {
                renderBands(cached.glow, cached.shadow, identity, target, c,
                        partialTick, time, formation,
                        construct.m_146908_(), construct.isDarkMagic());
            }
            // The inputs are recorded after building, so the next frame's comparison sees the
            // values this geometry came from.
            cached.phase = phase;
            cached.dark = construct.isDarkMagic();
            cached.width = target.m_20205_();
            cached.height = target.m_20206_();
        }
        // Shadow is flushed before glow, as on the generic path. Only the bands branch passes
        // cached.shadow to a builder, so whip constructs leave it empty and skip this flush.
        if (cached.shadow.vertexCount() > 0) {
            cached.shadow.flush(
                    buffers.m_6299_(
                            br.com.calrarex.strange.client.render.DarkMagicBuffers.SHADOW),
                    stack.m_85850_().m_252922_());
        }
        // Bands kinds 1 and 11 use the CONSTRUCT type and the whip kind uses PORTAL_SPARK. The
        // glow stream is flushed unconditionally.
        cached.glow.flush(buffers.m_6299_(
                construct.getKind() == 1
                        || construct.getKind() == 11
                                ? br.com.calrarex.strange.client.render.DarkMagicBuffers.CONSTRUCT
                                : br.com.calrarex.strange.client.render.DarkMagicBuffers.PORTAL_SPARK),
                stack.m_85850_().m_252922_());
    }

    /**
     * Draws kind 10 as a mandala at the hand plus a glowing box laid along the beam. The stack is
     * translated to the hand and rotated so local +Y points along the beam. The box length is the
     * beam length times formation, so the beam grows out of the hand as the construct forms. The
     * push and pop pair leaves the caller's stack as it was.
     */
    private static void renderNativeLaser(MysticConstructEntity construct,
            net.minecraft.world.entity.Entity owner, PoseStack stack,
            MultiBufferSource buffers, float partialTick) {
        float formation = construct.getFormation(partialTick);
        // At a formation of 0.01 or less nothing is drawn.
        if (formation <= 0.01F) {
            return;
        }
        Vec3 center = construct.m_20318_(partialTick);
        Vec3 start = handAnchor(owner, partialTick).m_82546_(center);
        Vec3 end = construct.getBeamEnd().m_82546_(center);
        Vec3 delta = end.m_82546_(start);
        // A beam shorter than 0.01 (a squared length under 1e-4) has no usable direction and is
        // skipped.
        if (delta.m_82556_() < 1.0E-4) {
            return;
        }
        Vec3 normal = delta.m_82541_();
        // side and up complete an orthonormal frame around the beam for the disc. Crossing with
        // world up fails for a vertical beam, hence the fixed X fallback.
        Vec3 side = normal.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (side.m_82556_() < 0.001) {
            side = new Vec3(1.0, 0.0, 0.0);
        } else {
            side = side.m_82541_();
        }
        Vec3 up = side.m_82537_(normal).m_82541_();
        renderMandalaDisc(buffers.m_6299_(RenderType.m_110502_()),
                stack.m_85850_().m_252922_(),
                start, normal, side, up, 0.29F * formation,
                (construct.f_19797_ + partialTick) * 0.035);
        stack.m_85836_();
        stack.m_85837_(start.f_82479_, start.f_82480_, start.f_82481_);
        stack.m_252781_(new org.joml.Quaternionf().rotationTo(0.0F, 1.0F,
                0.0F, (float) normal.f_82479_, (float) normal.f_82480_,
                (float) normal.f_82481_));
        net.threetag.palladium.util.RenderUtil.drawGlowingBox(stack,
                buffers.m_6299_(net.threetag.palladium.client.renderer.PalladiumRenderTypes.LASER),
                (float) delta.m_82553_() * formation, 0.1F, 1.0F, 0.58F, 0.06F, formation, 0xF000F0);
        stack.m_85849_();
    }

    /**
     * Returns the owner's decoy bodies for the current tick, searching at most once per owner per
     * tick no matter how many constructs or frames ask. The search box is the owner's bounds
     * expanded by 32.0. It keeps decoys that are not Loki decoys and whose owner id equals the
     * owner's UUID, so bodies with no owner id are excluded. Sorting by entity id gives each clone
     * a stable index, so whip slots do not swap between frames.
     */
    private static CloneRenderCache clonesFor(
            net.minecraft.world.entity.Entity owner) {
        net.minecraft.world.level.Level level = owner.m_9236_();
        if (cloneCacheLevel != level) {
            CLONE_CACHE.clear();
            cloneCacheLevel = level;
        }
        // Freshness is decided by tick equality rather than elapsed time, so all frames within one
        // tick share one search.
        long tick = level.m_46467_();
        CloneRenderCache cached = CLONE_CACHE.get(owner.m_20148_());
        if (cached != null && cached.tick == tick) {
            return cached;
        }
        java.util.List<AstralBodyEntity> all = level.m_6443_(AstralBodyEntity.class,
                owner.m_20191_().m_82400_(32.0),
                body -> body.isDecoy() && !body.isLokiDecoy() && body
                        .getOwnerId().filter(owner.m_20148_()::equals)
                        .isPresent());
        all.sort(Comparator.comparingInt(
                net.minecraft.world.entity.Entity::m_19879_));
        java.util.List<AstralBodyEntity> active = all.stream()
                .filter(body -> !body.isClosing()).toList();
        // all is copied into an unmodifiable list before caching, while active is already the
        // unmodifiable result of toList.
        CloneRenderCache fresh = new CloneRenderCache(
                tick, java.util.List.copyOf(all), active);
        CLONE_CACHE.put(owner.m_20148_(), fresh);
        return fresh;
    }

    /**
     * Both the cached and the per-frame whip paths draw through this delegate, which passes the
     * caster's entity id and the clone flag along unchanged.
     */
    private static void renderWhip(VertexConsumer out, Matrix4f pose,
            Vec3 wand, Vec3 fullEnd, float time, int id,
            float formation, boolean clone) {
        CompactMysticModels.whip(out, pose, wand, fullEnd, time, id,
                formation, clone);
    }

    /**
     * Builds a whip as a braid of tubes from wand toward fullEnd. The lash extends with an
     * ease-out of formation, eased = 1 - (1 - f)^2, so formation 0.5 reaches 0.75 of the way.
     * Strand points are gathered segment by segment first, and then each strand is drawn twice: a
     * coloured sheath and a thin bright core.
     */
    private static void renderWhipLegacy(VertexConsumer out, Matrix4f pose,
            Vec3 wand, Vec3 fullEnd, float time, int id,
            float formation, boolean clone) {
        // At a formation of 0.015 or less nothing is drawn.
        if (formation <= 0.015F) return;
        float eased = 1.0F - (1.0F - formation) * (1.0F - formation);
        Vec3 start = wand;
        Vec3 end = wand.m_82549_(fullEnd.m_82546_(wand).m_82490_(eased));
        Vec3 d = end.m_82546_(start);
        double len = d.m_82553_();
        // A lash shorter than 0.1 is skipped before any frame is built from its direction.
        if (d.m_82556_() < 0.01) {
            return;
        }
        Vec3 n = d.m_82541_();
        // side is perpendicular to the lash; a near-vertical lash falls back to crossing with the
        // X axis.
        Vec3 side = n.m_82537_(new Vec3(0, 1, 0));
        if (side.m_82556_() < 0.001) {
            side = n.m_82537_(new Vec3(1, 0, 0));
        }
        side = side.m_82541_();
        Vec3 up = side.m_82537_(n).m_82541_();
        // The segment count scales with length and is clamped. A 10-block lash gives 35 segments
        // for the main whip (range 24 to 56) and 20 for a clone (range 14 to 28).
        int segments = clone ? Math.max(14, Math.min(28, (int) (len * 2.0)))
                : Math.max(24, Math.min(56, (int) (len * 3.5)));
        // Main whip: several energy strands braided around a sagging lash,
        // each drawn as a thin tube.
        if (!clone) {
            renderMandalaDisc(out, pose, start.m_82549_(n.m_82490_(0.075)), n, side,
                    up, 0.235F * formation, time * 0.032 + id);
        }
        EnergyVfx.focus(out, pose, start, n, clone ? 0.12F : 0.18F,
                EnergyVfx.SOLAR, formation * 0.80F);
        int strands = clone ? 3 : 6;
        java.util.List<java.util.List<Vec3>> braid = new java.util.ArrayList<>();
        for (int strand = 0; strand < strands; strand++) {
            braid.add(new java.util.ArrayList<>(segments + 1));
        }
        // Per-whip phase offset: the id term shifts each caster's braid so the owner's whip and
        // the clones' whips do not twist in step.
        double phase = time * 0.31 + id * 0.73;
        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            // profile is 0 at both ends and 1 mid-lash. It scales the sag, the sideways wave and
            // the braid radius, which pins the lash at the wand and at the tip.
            double profile = SpellTrig.sin(Math.PI * t);
            Vec3 axial = start.m_82549_(d.m_82490_(t))
                    .m_82520_(0, -0.27 * profile, 0).m_82549_(side.m_82490_(
                            SpellTrig.sin(t * Math.PI * 3.0 + phase * 0.12)
                                    * 0.055 * profile));
            // The braid radius pulses around 0.078 and narrows to 18 percent of that at the ends.
            double radius = (0.078 + SpellTrig.sin(time * 0.18 + t * 18.0)
                    * 0.010) * (0.18 + profile * 0.82);
            for (int strand = 0; strand < strands; strand++) {
                // Strands are spread evenly around the axis and twist nine full turns along the
                // lash (18π as t runs from 0 to 1).
                double a = phase + t * Math.PI * 18.0
                        + strand * Math.PI * 2.0 / strands;
                Vec3 offset = side.m_82490_(SpellTrig.cos(a) * radius)
                        .m_82549_(up.m_82490_(SpellTrig.sin(a) * radius));
                braid.get(strand).add(axial.m_82549_(offset));
            }
        }
        for (int strand = 0; strand < strands; strand++) {
            // With six strands, indices 1 and 4 are gold; a clone's three strands have gold only
            // at index 1.
            boolean gold = strand % 3 == 1;
            renderTube(out, pose, braid.get(strand), gold ? 0.019F : 0.015F,
                    1.0F, gold ? 0.82F : 0.25F, gold ? 0.10F : 0.004F,
                    formation * (gold ? 0.58F : 0.42F));
            renderTube(out, pose, braid.get(strand), 0.006F, 1.0F,
                    gold ? 0.97F : 0.79F, gold ? 0.72F : 0.22F, formation);
        }
        // Transverse rungs connect neighbouring strands.
        for (int i = 2; i < segments - 1; i += clone ? 5 : 2) {
            // The loop bound i < segments - 1 keeps i + 1 inside the strand lists. Strand a links
            // to the strand two ahead (one ahead for clones), wrapping mod strands, from point i
            // to point i + 1.
            int a = (i / 2) % strands;
            int b = (a + (clone ? 1 : 2)) % strands;
            renderTube(out, pose,
                    java.util.List.of(braid.get(a).get(i),
                            braid.get(b).get(i + 1)),
                    0.009F, 1.0F, (i & 1) == 0 ? 0.90F : 0.43F,
                    0.035F, 0.90F * formation);
        }
        // Small rings float along the lash.
        int bands = clone ? 2 : 3;
        for (int band = 1; band <= bands; band++) {
            // Rings sit at quarter points for three bands (t = 0.25, 0.5, 0.75) and at thirds for
            // two. Their downward offset repeats the lash sag, so they follow the lash's dip.
            double t = band / (double) (bands + 1);
            Vec3 center = start.m_165921_(end, t).m_82520_(0.0,
                    -SpellTrig.sin(Math.PI * t) * 0.27, 0.0);
            java.util.List<Vec3> ring = new java.util.ArrayList<>(25);
            // 25 points are generated, with i = 24 repeating the angle of i = 0, so the ring
            // closes.
            for (int i = 0; i <= 24; i++) {
                double a = Math.PI * 2.0 * i / 24.0 + time * 0.08 + band;
                ring.add(center.m_82549_(side.m_82490_(SpellTrig.cos(a)
                                * 0.105))
                        .m_82549_(up.m_82490_(SpellTrig.sin(a) * 0.105)));
            }
            renderTube(out, pose, ring, 0.008F, 1.0F, 0.72F, 0.055F,
                    formation * 0.72F);
        }
        // Wisps appear on the main whip only. Each is a looser helix of radius 0.135 * profile
        // with its own twist rate and drift.
        int wisps = clone ? 0 : 3;
        for (int w = 0; w < wisps; w++) {
            java.util.List<Vec3> wisp = new java.util.ArrayList<>(segments + 1);
            for (int i = 0; i <= segments; i++) {
                double t = i / (double) segments;
                double profile = SpellTrig.sin(Math.PI * t);
                double a = t * Math.PI * (4.5 + w * 0.55)
                        - time * (0.11 + w * 0.018) + id + w * 2.09;
                Vec3 axial = start.m_82549_(d.m_82490_(t))
                        .m_82520_(0, -0.27 * profile, 0);
                wisp.add(axial.m_82549_(side.m_82490_(SpellTrig.cos(a)
                                * 0.135 * profile))
                        .m_82549_(up.m_82490_(SpellTrig.sin(a) * 0.135 * profile)));
            }
            renderTube(out, pose, wisp, 0.010F, 1.0F,
                    w == 1 ? 0.78F : 0.30F, w == 1 ? 0.055F : 0.004F,
                    formation * 0.66F);
            renderTube(out, pose, wisp, 0.0035F, 1.0F, 0.93F, 0.35F,
                    formation * 0.91F);
        }
        // The tip ends in a small disc with hooks around it.
        Vec3 crown = end.m_82546_(n.m_82490_(0.035));
        if (!clone) {
            renderMandalaDisc(out, pose, crown, n, side, up, 0.16F * formation,
                    -time * 0.027 + id * 0.31);
        }
        // The main whip gets four hooks 90 degrees apart and a clone gets one. Each hook is a
        // three-point curve bending out from the tip and slightly around, because forward is
        // lateral turned a quarter turn.
        for (int hook = 0; hook < (clone ? 1 : 4); hook++) {
            double a = hook * Math.PI * 0.5 + time * 0.06;
            Vec3 lateral = side.m_82490_(SpellTrig.cos(a))
                    .m_82549_(up.m_82490_(SpellTrig.sin(a)));
            Vec3 forward = side.m_82490_(-SpellTrig.sin(a))
                    .m_82549_(up.m_82490_(SpellTrig.cos(a)));
            renderTube(out, pose,
                    java.util.List.of(crown.m_82549_(lateral.m_82490_(0.035)),
                            crown.m_82549_(n.m_82490_(0.10)).m_82549_(lateral.m_82490_(0.13)),
                            crown.m_82549_(n.m_82490_(0.03)).m_82549_(lateral.m_82490_(0.19))
                                    .m_82549_(forward.m_82490_(0.055))),
                    0.010F, 1.0F, hook % 2 == 0 ? 0.36F : 0.82F,
                    0.025F, 0.91F * formation);
        }
    }

    /**
     * Places endpoint slot out of total on a ring around center, in the vertical plane that
     * contains the target's right axis: cos(angle) moves along right and sin(angle) lifts. For
     * total 3 and width 0.6, the slots sit at 0, 120 and 240 degrees with radius max(0.18, 0.288)
     * = 0.288. Math.max(1, total) keeps a zero total from dividing by zero.
     */
    private static Vec3 whipEndpoint(Vec3 center, net.minecraft.world.entity.Entity target,
            int slot, int total) {
        // Main and clone endpoints spread around the target with a small
        // vertical rise so the twist remains visible.
        double yaw = Math.toRadians(target.m_146908_());
        Vec3 right = new Vec3(SpellTrig.cos(yaw), 0.0, SpellTrig.sin(yaw));
        double angle = Math.PI * 2.0 * slot / Math.max(1, total);
        double radius = Math.max(0.18, target.m_20205_() * 0.48);
        double rise = SpellTrig.sin(angle) * Math.max(0.24, target.m_20206_() * 0.32);
        return center.m_82549_(right.m_82490_(SpellTrig.cos(angle) * radius))
                .m_82520_(0, rise, 0);
    }

    private static void renderWovenSnare(VertexConsumer out, Matrix4f pose,
            Vec3 center, net.minecraft.world.entity.Entity target, float time,
            float formation) {
        // The snare's radius and height have floors of 0.38 and 0.48; a target of width 1.0 gives
        // radius 0.68.
        CompactMysticModels.snare(out, pose, center,
                Math.max(0.38, target.m_20205_() * 0.68),
                Math.max(0.48, target.m_20206_() * 0.42), time, formation);
    }

    /**
     * Each helix runs from height below center to height above it, via (t - 0.5) * height * 2, and
     * turns 1.5 times. Even strands wind one way and odd strands the other, and their drift over
     * time follows the same sign.
     */
    private static void renderWovenSnareLegacy(VertexConsumer out, Matrix4f pose,
            Vec3 center, net.minecraft.world.entity.Entity target, float time,
            float formation) {
        double yaw = Math.toRadians(target.m_146908_());
        Vec3 right = new Vec3(SpellTrig.cos(yaw), 0.0, SpellTrig.sin(yaw));
        Vec3 forward = new Vec3(-SpellTrig.sin(yaw), 0.0, SpellTrig.cos(yaw));
        double radius = Math.max(0.38, target.m_20205_() * 0.68);
        double height = Math.max(0.48, target.m_20206_() * 0.42);
        // Four crossing helices and three horizontal woven bands form a cage
        // around the target.
        for (int strand = 0; strand < 4; strand++) {
            java.util.List<Vec3> points = new java.util.ArrayList<>(25);
            for (int i = 0; i <= 24; i++) {
                double t = i / 24.0;
                double sign = strand % 2 == 0 ? 1.0 : -1.0;
                double a = strand * Math.PI * 0.5 + sign * t * Math.PI * 3.0
                        + time * sign * 0.055;
                double pulse = radius + SpellTrig.sin(time * 0.19 + i * 0.8 + strand) * 0.025;
                points.add(center.m_82549_(right.m_82490_(SpellTrig.cos(a) * pulse))
                        .m_82549_(forward.m_82490_(SpellTrig.sin(a) * pulse))
                        .m_82520_(0.0, (t - 0.5) * height * 2.0, 0.0));
            }
            boolean inner = strand % 2 == 0;
            renderTube(out, pose, points, inner ? 0.018F : 0.014F, 1.0F,
                    inner ? 0.84F : 0.34F, inner ? 0.09F : 0.005F,
                    formation * (inner ? 0.98F : 0.86F));
            renderTube(out, pose, points, 0.005F, 1.0F, inner ? 1.0F : 0.68F,
                    inner ? 0.48F : 0.04F, formation);
        }
        for (int band = 0; band < 3; band++) {
            java.util.List<Vec3> ring = new java.util.ArrayList<>(25);
            // Bands sit at -0.62, 0 and +0.62 of height, slightly outside the helices at radius *
            // 1.03, with alternating spin directions.
            double y = (band - 1.0) * height * 0.62;
            for (int i = 0; i <= 24; i++) {
                double a = Math.PI * 2.0 * i / 24.0
                        - time * 0.035 * (band % 2 == 0 ? 1.0 : -1.0);
                ring.add(center.m_82549_(right.m_82490_(SpellTrig.cos(a) * radius * 1.03))
                        .m_82549_(forward.m_82490_(SpellTrig.sin(a) * radius * 1.03))
                        .m_82520_(0, y, 0));
            }
            renderTube(out, pose, ring, 0.010F, 1.0F, 0.66F, 0.025F,
                    formation * 0.88F);
        }
    }

    /**
     * Centers the bands on the target's position relative to the construct. height has a floor of
     * 1.2, and width is 72 percent of the target's width with a floor of 0.38.
     */
    private static void renderBands(VertexConsumer consumer, VertexConsumer shadow, Matrix4f pose,
            net.minecraft.world.entity.Entity target, Vec3 cameraOffset, float partialTick,
            float time, float formation, float snareYaw, boolean dark) {
        if (formation <= 0.01F) return;
        Vec3 center = target.m_20318_(partialTick).m_82546_(cameraOffset);
        double height = Math.max(1.2, target.m_20206_());
        double width = Math.max(0.38, target.m_20205_() * 0.72);
        renderBandsGeometry(consumer, shadow, pose, center, height, width, time,
                formation, snareYaw, dark);
    }

    /**
     * Delegate reached with identical arguments from both the cached and the per-frame band paths.
     */
    private static void renderBandsGeometry(VertexConsumer out, VertexConsumer shadow,
            Matrix4f pose, Vec3 center, double height, double width, float time,
            float formation, float snareYaw, boolean dark) {
        CompactMysticModels.bands(out, shadow, pose, center, height, width, time,
                formation, snareYaw, dark);
    }

    /**
     * Draws the bands as a ground seal, three serpents coiling up out of it, crystals and links, a
     * gem, and a ring of shards. With dark set it adds monoliths in the shadow consumer and
     * stacked seals. The size and alpha of most elements follow bind rather than formation
     * directly.
     */
    private static void renderBandsLegacyGeometry(VertexConsumer out, VertexConsumer shadow,
            Matrix4f pose, Vec3 center, double height, double width, float time,
            float formation, float snareYaw, boolean dark) {
        double yaw = Math.toRadians(snareYaw);
        // forward and side form the horizontal basis for the snare yaw; side is forward turned a
        // quarter turn about Y.
        Vec3 forward = new Vec3(-SpellTrig.sin(yaw), 0.0, SpellTrig.cos(yaw));
        Vec3 side = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // bind stays 0 until formation passes 0.08; the remaining range is then rescaled to 0..1
        // and eased. Formation 0.54 gives 0.5, which smoothStep keeps at 0.5; formation 0.31 gives
        // 0.25, which becomes 0.156.
        float bind = smoothStep(Mth.m_14036_(((formation - 0.08F) / 0.92F), 0.0F, 1.0F));

        // Ground seal beneath the target.
        Vec3 sealCenter = center.m_82520_(0.0, 0.035, 0.0);
        renderCrimsonSeal(out, pose, sealCenter, up, side, forward,
                (width + 0.72) * bind, time * 0.014);

        // Three serpents emerge from the seal and coil around the target.
        int coils = 3;
        for (int coil = 0; coil < coils; coil++) {
            int segments = 48;
            java.util.List<Vec3> body = new java.util.ArrayList<>(segments + 1);
            // Coils start 120 degrees apart and rise to 38, 58 and 78 percent of height.
            double baseAngle = coil * Math.PI * 2.0 / coils;
            double riseToCenter = height * (0.38 + coil * 0.20);
            for (int i = 0; i <= segments; i++) {
                double f = i / (double) segments;
                // reveal grows the serpent out of the seal. Each point is blended from a fixed
                // seal point toward its coil position, with later points lagging by up to 0.12. At
                // bind 0 every point collapses onto fromSeal, and renderTube skips the resulting
                // zero-length segments.
                double reveal = Mth.m_14008_(bind * 1.22 - f * 0.12, 0.0, 1.0);
                double angle = baseAngle + f * Math.PI * (2.35 + coil * 0.18)
                        + SpellTrig.sin(time * 0.075 + f * 9.0 + coil) * 0.075;
                // The coil tightens to 55 percent of its starting radius at the top.
                double radius = (width + 0.56) * (1.0 - f * 0.45);
                Vec3 ring = sealCenter.m_82549_(side.m_82490_(SpellTrig.cos(angle) * radius))
                        .m_82549_(forward.m_82490_(SpellTrig.sin(angle) * radius))
                        .m_82520_(0.0, f * riseToCenter, 0.0);
                Vec3 fromSeal = sealCenter.m_82549_(side.m_82490_(SpellTrig.cos(baseAngle)
                        * (width + 0.56)));
                body.add(fromSeal.m_165921_(ring, reveal));
            }
            // A wide outer body first, then narrower and brighter layers.
            renderTube(out, pose, body, dark ? 0.132F : 0.112F, dark ? 0.16F : 1.0F,
                    dark ? 0.002F : 0.36F, dark ? 0.018F : 0.035F,
                    (dark ? 0.96F : 0.32F) * bind);
            renderTube(out, pose, body, 0.073F, dark ? 0.42F : 1.0F,
                    dark ? 0.002F : 0.57F, dark ? 0.014F : 0.10F,
                    (dark ? 0.94F : 0.42F) * bind);
            renderTube(out, pose, body, 0.019F, 1.0F, dark ? 0.09F : 0.89F,
                    dark ? 0.08F : 0.52F, bind);

            // Two tendrils wind around the spine, and a small crystal marks
            // every scale.
            for (int spiral = 0; spiral < 2; spiral++) {
                java.util.List<Vec3> tendril = new java.util.ArrayList<>(segments + 1);
                for (int i = 0; i <= segments; i++) {
                    // The tangent comes from the neighbouring points, clamped at the ends, and
                    // defines a local frame so tendrils wrap the curved body; a vertical tangent
                    // falls back to side.
                    Vec3 next = body.get(Math.min(segments, i + 1));
                    Vec3 previous = body.get(Math.max(0, i - 1));
                    Vec3 bodyTangent = next.m_82546_(previous).m_82541_();
                    Vec3 bodyRight = bodyTangent.m_82537_(up);
                    if (bodyRight.m_82556_() < 0.001) bodyRight = side;
                    bodyRight = bodyRight.m_82541_();
                    Vec3 bodyUp = bodyRight.m_82537_(bodyTangent).m_82541_();
                    double a = i * 0.72 + time * (spiral == 0 ? 0.09 : -0.075)
                            + coil * 2.1 + spiral * Math.PI;
                    tendril.add(body.get(i).m_82549_(bodyRight.m_82490_(SpellTrig.cos(a)
                                    * 0.082))
                            .m_82549_(bodyUp.m_82490_(SpellTrig.sin(a) * 0.082)));
                }
                renderTube(out, pose, tendril, 0.008F, 1.0F,
                        dark ? 0.055F : 0.68F, dark ? 0.045F : 0.055F,
                        0.88F * bind);
            }
            // Scales sit at indices 3, 6, ... 45, so scale - 1 and scale + 1 stay inside the
            // 49-point body.
            for (int scale = 3; scale < segments - 2; scale += 3) {
                Vec3 scaleCenter = body.get(scale);
                renderCrystal(out, pose, scaleCenter, 0.052F * bind, dark ? 0.055F : 0.24F,
                        0.002F, dark ? 0.014F : 0.009F, 0.88F * bind);

                // A short outward spike, a tangent rib and an occasional link
                // mark every scale.
                Vec3 tangent = body.get(scale + 1).m_82546_(body.get(scale - 1)).m_82541_();
                // Spikes point away from a spot 48 percent of the way up the target's axis.
                Vec3 outward = scaleCenter.m_82546_(center.m_82520_(0.0, height * 0.48, 0.0));
                if (outward.m_82556_() < 0.001) outward = side;
                outward = outward.m_82541_();
                Vec3 spike = scaleCenter.m_82549_(outward.m_82490_(0.12 + (scale % 3) * 0.018));
                renderTube(out, pose, java.util.List.of(
                                scaleCenter.m_82546_(outward.m_82490_(0.07)), spike),
                        dark ? 0.038F : 0.028F, dark ? 0.21F : 0.32F, dark ? 0.002F : 0.007F,
                        dark ? 0.022F : 0.006F, 0.96F * bind);
                renderTube(out, pose, java.util.List.of(scaleCenter, spike), 0.012F,
                        dark ? 0.62F : 0.38F, dark ? 0.004F : 0.008F, 0.018F,
                        0.94F * bind);

                Vec3 lateral = tangent.m_82537_(outward);
                if (lateral.m_82556_() < 0.001) lateral = side;
                lateral = lateral.m_82541_();
                double span = 0.095 + (scale % 2) * 0.018;
                renderTube(out, pose, java.util.List.of(
                                scaleCenter.m_82549_(lateral.m_82490_(-span)), scaleCenter,
                                scaleCenter.m_82549_(lateral.m_82490_(span))),
                        0.009F, 0.92F, dark ? 0.018F : 0.31F, dark ? 0.055F : 0.018F,
                        0.78F * bind);
                // Links mark the scales at indices 3, 12, 21, 30 and 39.
                if (scale % 9 == 3) {
                    renderCyttorakLink(out, pose, scaleCenter,
                            tangent.m_82537_(up).m_82556_() < 0.001 ? side
                                    : tangent.m_82537_(up).m_82541_(),
                            up, 0.075 * bind, 0.105 * bind);
                }
            }
            // The last two body points orient the head.
            renderSerpentHead(out, pose, body.get(segments - 1), body.get(segments),
                    side, up, bind, coil, dark);
        }

        // A floating gem inside a link in front of the target.
        Vec3 gem = center.m_82549_(forward.m_82490_(width + 0.30)).m_82520_(0.0, height * 0.58, 0.0);
        renderCrystal(out, pose, gem, 0.19F * bind, 0.04F, 0.001F, 0.008F, 0.96F);
        renderCyttorakLink(out, pose, gem, side, up, 0.23 * bind, 0.31 * bind);

        // Small shards ring the seal.
        for (int shard = 0; shard < 18; shard++) {
            // Even shards drift one way and odd shards the other. Radii step through three values,
            // and every fifth shard (0, 5, 10, 15) is bright.
            double a = shard * Math.PI * 2.0 / 18.0 + time * 0.009 * (shard % 2 == 0 ? 1.0 : -1.0);
            double r = width + 0.78 + (shard % 3) * 0.08;
            Vec3 root = sealCenter.m_82549_(side.m_82490_(SpellTrig.cos(a) * r))
                    .m_82549_(forward.m_82490_(SpellTrig.sin(a) * r));
            Vec3 tip = root.m_82549_(side.m_82490_(SpellTrig.cos(a) * 0.13))
                    .m_82549_(forward.m_82490_(SpellTrig.sin(a) * 0.13))
                    .m_82520_(0.0, 0.16 + (shard % 4) * 0.035, 0.0);
            renderTube(out, pose, java.util.List.of(root, tip), 0.025F,
                    shard % 5 == 0 ? 1.0F : 0.18F, shard % 5 == 0 ? 0.38F : 0.003F,
                    0.008F, bind * 0.85F);
        }

        // Dark magic adds a ring of bent monoliths and stacked seals.
        if (dark) {
            // Each monolith is a dark shadow body with a thin red edge.
            for (int chain = 0; chain < 8; chain++) {
                // Eight monoliths are spaced evenly around the seal; odd ones rise higher, to 0.55
                // of height instead of 0.42.
                double a = Math.PI * 2.0 * chain / 8.0 - time * 0.008;
                Vec3 dir = side.m_82490_(SpellTrig.cos(a)).m_82549_(forward.m_82490_(SpellTrig.sin(a)));
                Vec3 base = sealCenter.m_82549_(dir.m_82490_(width + 0.88));
                Vec3 link1 = base.m_82520_(0.0, height * (0.42 + (chain & 1) * 0.13), 0.0)
                        .m_82549_(dir.m_82490_(-0.11));
                Vec3 top = link1.m_82549_(dir.m_82490_(-0.24)).m_82520_(0.0, 0.22, 0.0);
                // The wide dark body goes to the shadow consumer passed in, while the thin edge
                // uses out.
                renderTube(shadow, pose, java.util.List.of(base, link1, top), 0.095F,
                        0.004F, 0.0F, 0.006F, 0.98F * bind);
                renderTube(out, pose, java.util.List.of(base.m_82549_(dir.m_82490_(0.012)), link1, top),
                        0.011F, 0.88F, 0.004F, 0.035F, 0.74F * bind);
            }
            for (int rite = 0; rite < 3; rite++) {
                // Seals sit at a quarter, a half and three quarters of height, each slightly
                // smaller, with negative spin.
                double y = height * (0.25 + rite * 0.25);
                renderCrimsonSeal(out, pose, center.m_82520_(0.0, y, 0.0), up, side, forward,
                        (width + 0.34 - rite * 0.055) * bind, -time * (0.01 + rite * 0.002));
            }
        }
    }

    /**
     * Builds the head in a frame pointing from neck to head; side falls back to right when the
     * head points straight up or down.
     */
    private static void renderSerpentHead(VertexConsumer out, Matrix4f pose,
            Vec3 neck, Vec3 head, Vec3 right, Vec3 up, float bind, int coil,
            boolean dark) {
        Vec3 forward = head.m_82546_(neck).m_82541_();
        Vec3 side = forward.m_82537_(up);
        if (side.m_82556_() < 0.001) {
            side = right;
        }
        side = side.m_82541_();
        // The skull sits 0.08 beyond the last body point, and the jaws, fangs, tongue, eyes,
        // horns, ridges and frill are all offset from it.
        Vec3 skull = head.m_82549_(forward.m_82490_(0.08));
        // A crystal skull, open jaw, fangs and forked tongue at the coil's end.
        renderCrystal(out, pose, skull, 0.175F * bind, dark ? 0.025F : 0.11F, 0.001F,
                dark ? 0.016F : 0.012F, 0.98F);
        Vec3 jawHigh = skull.m_82549_(up.m_82490_(0.07));
        Vec3 jawLow = skull.m_82549_(up.m_82490_(-0.07));
        Vec3 muzzle = skull.m_82549_(forward.m_82490_(0.21));
        renderTube(out, pose, java.util.List.of(jawHigh, muzzle.m_82549_(up.m_82490_(0.035))),
                0.035F, 0.58F, 0.008F, 0.008F, bind);
        renderTube(out, pose, java.util.List.of(jawLow, muzzle.m_82549_(up.m_82490_(-0.035))),
                0.035F, 0.58F, 0.008F, 0.008F, bind);
        for (int fang = -1; fang <= 1; fang += 2) {
            Vec3 upper = muzzle.m_82549_(side.m_82490_(fang * 0.062)).m_82549_(up.m_82490_(0.025));
            Vec3 lower = muzzle.m_82549_(side.m_82490_(fang * 0.062)).m_82549_(up.m_82490_(-0.025));
            renderTube(out, pose, java.util.List.of(upper, upper.m_82549_(up.m_82490_(-0.10))),
                    0.012F, 1.0F, 0.76F, 0.16F, bind);
            renderTube(out, pose, java.util.List.of(lower, lower.m_82549_(up.m_82490_(0.075))),
                    0.010F, 1.0F, 0.52F, 0.07F, bind);
        }
        Vec3 tongueStart = muzzle.m_82549_(forward.m_82490_(0.015));
        Vec3 tongueTip = tongueStart.m_82549_(forward.m_82490_(0.22));
        for (int prong = -1; prong <= 1; prong += 2) {
            renderTube(out, pose, java.util.List.of(tongueStart, tongueTip,
                            tongueTip.m_82549_(forward.m_82490_(0.09)).m_82549_(side.m_82490_(prong * 0.055))),
                    0.010F, 0.88F, 0.008F, 0.026F, bind);
        }
        // Eyes and brow horns on both sides.
        for (int eye = -1; eye <= 1; eye += 2) {
            Vec3 socket = skull.m_82549_(side.m_82490_(eye * 0.095)).m_82549_(up.m_82490_(0.045));
            renderCrystal(out, pose, socket, 0.032F * bind, 1.0F, 0.72F, 0.12F, bind);
            Vec3 horn = skull.m_82549_(side.m_82490_(eye * 0.080)).m_82549_(up.m_82490_(0.10));
            renderTube(out, pose, java.util.List.of(horn, horn.m_82549_(forward.m_82490_(-0.14))
                    .m_82549_(up.m_82490_(0.11))), 0.018F, 0.72F, 0.014F, 0.006F, bind);
        }

        // A five-ridge dorsal comb and a frill across the crown.
        for (int ridge = -2; ridge <= 2; ridge++) {
            Vec3 base = skull.m_82549_(side.m_82490_(ridge * 0.043)).m_82549_(forward.m_82490_(-0.035));
            Vec3 crest = base.m_82549_(forward.m_82490_(-0.11 - Math.abs(ridge) * 0.018))
                    .m_82549_(up.m_82490_(0.14 - Math.abs(ridge) * 0.018));
            renderTube(out, pose, java.util.List.of(base, crest), dark ? 0.022F : 0.016F,
                    dark ? 0.62F : 0.78F, dark ? 0.004F : 0.025F, dark ? 0.035F : 0.008F, bind);
        }
        Vec3 leftFrill = skull.m_82549_(side.m_82490_(-0.12)).m_82549_(up.m_82490_(0.045));
        Vec3 midFrill = skull.m_82549_(up.m_82490_(0.075));
        Vec3 rightFrill = skull.m_82549_(side.m_82490_(0.12)).m_82549_(up.m_82490_(0.045));
        renderTube(out, pose, java.util.List.of(leftFrill, midFrill, rightFrill), 0.012F,
                1.0F, dark ? 0.025F : 0.42F, dark ? 0.060F : 0.025F, bind);
    }

    /**
     * Finds the ground below desiredWorld by casting a block-collider ray, ignoring fluids, from 3
     * above the target's Y to 64 below it. On a block hit the point is lifted 0.012 above the
     * surface; otherwise the desired height is kept. The result is returned relative to
     * cameraOffset.
     */
    private static Vec3 terrainBase(net.minecraft.world.entity.Entity target, Vec3 desiredWorld, Vec3 cameraOffset) {
        Vec3 top = new Vec3(desiredWorld.f_82479_, target.m_20186_() + 3.0, desiredWorld.f_82481_);
        Vec3 bottom = new Vec3(desiredWorld.f_82479_, target.m_20186_() - 64.0, desiredWorld.f_82481_);
        HitResult hit = target.m_9236_().m_45547_(
                new net.minecraft.world.level.ClipContext(top, bottom, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, target));
        double surfaceY = hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK
                ? hit.m_82450_().f_82480_ + 0.012 : desiredWorld.f_82480_;
        return new Vec3(desiredWorld.f_82479_ - cameraOffset.f_82479_,
                surfaceY - cameraOffset.f_82480_,
                desiredWorld.f_82481_ - cameraOffset.f_82481_);
    }

    /**
     * Draws three cables twisting up from base, capped with a crystal. turn sets the twist
     * direction and count: 9π per unit, so turn 1 gives 4.5 turns. A height of 0.02 or less draws
     * nothing.
     */
    private static void renderEnergyStake(VertexConsumer out, Matrix4f pose,
            Vec3 base, double height, int turn, float formation) {
        if (height <= 0.02) {
            return;
        }
        // Three tapered, looping light cables form the stake.
        int segments = 28;
        for (int strand = 0; strand < 3; strand++) {
            java.util.List<Vec3> cable = new java.util.ArrayList<>(segments + 1);
            for (int i = 0; i <= segments; i++) {
                double t = i / (double) segments;
                // Cable radius tapers from 0.045 at mid-height to 45 percent of that at both ends.
                double radius = 0.045 * (0.45 + SpellTrig.sin(Math.PI * t) * 0.55);
                double a = turn * t * Math.PI * 9.0 + strand * Math.PI * 2.0 / 3.0;
                cable.add(base.m_82520_(SpellTrig.cos(a) * radius,
                        t * height, SpellTrig.sin(a) * radius));
            }
            boolean core = strand == 1;
            renderTube(out, pose, cable, core ? 0.023F : 0.019F, 1.0F,
                    core ? 0.52F : 0.20F, core ? 0.035F : 0.003F, formation);
            renderTube(out, pose, cable, 0.006F, 1.0F, core ? 0.72F : 0.38F,
                    core ? 0.12F : 0.012F, formation);
        }
        renderCrystal(out, pose, base.m_82520_(0.0, height + 0.055, 0.0),
                0.13F, 1.0F, 0.43F, 0.025F, formation);
        // Two ground loops around the base.
        for (int loop = 0; loop < 2; loop++) {
            java.util.List<Vec3> ring = new java.util.ArrayList<>(25);
            double radius = 0.18 + loop * 0.09;
            for (int i = 0; i <= 24; i++) {
                double a = Math.PI * 2.0 * i / 24.0 + loop * Math.PI / 24.0;
                ring.add(base.m_82520_(SpellTrig.cos(a) * radius, 0.018,
                        SpellTrig.sin(a) * radius));
            }
            renderTube(out, pose, ring, loop == 0 ? 0.016F : 0.009F, 1.0F,
                    loop == 0 ? 0.28F : 0.56F, 0.008F, formation * 0.86F);
        }
    }

    /**
     * Draws a three-strand rope along path, which needs at least one point: an empty path makes
     * the initial capacity negative, and ArrayList rejects that. Each leg is split into eight
     * samples that sag by up to 0.018. Every point is then pulled toward the first point by
     * formation, so formation 0.5 draws the rope half as long.
     */
    private static void renderBindingRope(VertexConsumer out, Matrix4f pose,
            java.util.List<Vec3> path, float time, int phase,
            float formation) {
        // Each leg of the path sags slightly between its points.
        java.util.List<Vec3> lined = new java.util.ArrayList<>((path.size() - 1) * 8 + 1);
        for (int i = 0; i < path.size() - 1; i++) {
            Vec3 aPoint = path.get(i);
            Vec3 bPoint = path.get(i + 1);
            for (int step = 0; step < 8; step++) {
                double t = step / 8.0;
                lined.add(aPoint.m_165921_(bPoint, t).m_82520_(
                        0.0, -SpellTrig.sin(Math.PI * t) * 0.018, 0.0));
            }
        }
        // The subdivision loop emits only the start of each leg, so the final path point is
        // appended here.
        lined.add(path.get(path.size() - 1));
        java.util.List<Vec3> visible = new java.util.ArrayList<>(lined.size());
        Vec3 origin = path.get(0);
        for (Vec3 point : lined) {
            visible.add(origin.m_82549_(point.m_82546_(origin).m_82490_(formation)));
        }
        // Three braided strands, the middle one brighter.
        for (int strand = 0; strand < 3; strand++) {
            java.util.List<Vec3> points = new java.util.ArrayList<>(visible.size());
            for (int i = 0; i < visible.size(); i++) {
                double a = time * 0.22 + phase * 1.73 + i * Math.PI * 1.4
                        + strand * Math.PI * 2.0 / 3.0;
                // Strands pinch to 0.012 at both ends so the rope meets its anchors.
                double radius = (i == 0 || i == visible.size() - 1) ? 0.012 : 0.035;
                points.add(visible.get(i).m_82520_(SpellTrig.cos(a) * radius,
                        SpellTrig.sin(a) * radius, SpellTrig.sin(a * 0.73) * radius));
            }
            boolean core = strand == 1;
            renderTube(out, pose, points, core ? 0.020F : 0.017F, 1.0F,
                    core ? 0.48F : 0.18F, core ? 0.028F : 0.002F, formation);
            renderTube(out, pose, points, 0.005F, 1.0F, core ? 0.67F : 0.34F,
                    core ? 0.10F : 0.008F, formation);
        }
    }

    private static void renderStakeKnot(VertexConsumer out, Matrix4f pose,
            Vec3 center, Vec3 side, Vec3 up, float time, float formation) {
        // A ring knot at the bind's endpoint.
        java.util.List<Vec3> knot = new java.util.ArrayList<>(25);
        // A closed ring of radius 0.105 in the plane of side and up, drawn as a dark sheath with a
        // bright core.
        for (int i = 0; i <= 24; i++) {
            double a = Math.PI * 2.0 * i / 24.0;
            knot.add(center.m_82549_(side.m_82490_(SpellTrig.cos(a) * 0.105))
                    .m_82549_(up.m_82490_(SpellTrig.sin(a) * 0.105)));
        }
        renderTube(out, pose, knot, 0.018F, 1.0F, 0.25F, 0.003F, formation * 0.92F);
        renderTube(out, pose, knot, 0.005F, 1.0F, 0.58F, 0.055F, formation);
    }

    /**
     * Cubic ease 3v² - 2v³ for v in 0..1: 0 and 1 map to themselves, and 0.25 maps to 0.15625.
     */
    private static float smoothStep(float v) {
        return v * v * (3.0F - 2.0F * v);
    }

    /**
     * Draws a seal in the plane spanned by right and up, with outward as its normal. It has four
     * concentric rings at 100, 82, 57 and 31 percent of radius with alternating spin, and the
     * cos(16a) term cuts sixteen notches into the outer ring.
     */
    private static void renderCrimsonSeal(VertexConsumer out, Matrix4f pose,
            Vec3 center, Vec3 outward, Vec3 right, Vec3 up, double radius,
            double spin) {
        int sides = 64;
        double[] scale = { 1.0, 0.82, 0.57, 0.31 };
        for (int ring = 0; ring < scale.length; ring++) {
            java.util.List<Vec3> loop = new java.util.ArrayList<>(sides + 1);
            for (int i = 0; i <= sides; i++) {
                double a = Math.PI * 2.0 * i / sides + spin
                        * (ring % 2 == 0 ? 0.12 : -0.09);
                double cut = ring == 0 ? 1.0 + SpellTrig.cos(a * 16.0) * 0.035 : 1.0;
                loop.add(center.m_82549_(right.m_82490_(SpellTrig.cos(a)
                                * radius * scale[ring] * cut))
                        .m_82549_(up.m_82490_(SpellTrig.sin(a)
                                * radius * scale[ring] * cut)));
            }
            renderTube(out, pose, loop, ring == 0 ? 0.031F : 0.017F,
                    ring % 2 == 0 ? 0.96F : 0.70F, ring % 2 == 0 ? 0.055F : 0.008F,
                    0.004F, ring == 0 ? 0.98F : 0.82F);
            renderTube(out, pose, loop, 0.006F, 1.0F, 0.76F, 0.08F, 1.0F);
        }
        // Twelve hooked rune strokes and two interleaved triangles.
        for (int glyph = 0; glyph < 12; glyph++) {
            double a = Math.PI * 2.0 * glyph / 12.0 + spin * 0.10;
            Vec3 inner = center.m_82549_(right.m_82490_(SpellTrig.cos(a) * radius * 0.58))
                    .m_82549_(up.m_82490_(SpellTrig.sin(a) * radius * 0.58));
            double aside = a + (glyph % 2 == 0 ? 0.16 : -0.16);
            Vec3 knot = center.m_82549_(right.m_82490_(SpellTrig.cos(aside) * radius * 0.78))
                    .m_82549_(up.m_82490_(SpellTrig.sin(aside) * radius * 0.78));
            Vec3 outer = center.m_82549_(right.m_82490_(SpellTrig.cos(a) * radius * 0.96))
                    .m_82549_(up.m_82490_(SpellTrig.sin(a) * radius * 0.96));
            renderTube(out, pose, java.util.List.of(inner, knot, outer),
                    0.012F, 1.0F, glyph % 3 == 0 ? 0.82F : 0.34F,
                    0.018F, 0.96F);
        }
        for (int star = 0; star < 2; star++) {
            java.util.List<Vec3> path = new java.util.ArrayList<>(7);
            for (int i = 0; i <= 6; i++) {
                // Stepping to every second of six points closes a triangle. Star 0 walks 0, 2, 4,
                // 0 and star 1 walks 1, 3, 5, 1, giving two interleaved triangles.
                int point = (i * 2 + star) % 6;
                double a = point * Math.PI / 3.0 + spin * 0.08;
                path.add(center.m_82549_(right.m_82490_(SpellTrig.cos(a) * radius * 0.52))
                        .m_82549_(up.m_82490_(SpellTrig.sin(a) * radius * 0.52)));
            }
            renderTube(out, pose, path, 0.014F, 0.94F, 0.035F, 0.008F, 0.94F);
            renderTube(out, pose, path, 0.005F, 1.0F, 0.88F, 0.15F, 1.0F);
        }
        // The central crystal is lifted 0.025 along outward, off the seal plane, and sized to 17
        // percent of radius.
        renderCrystal(out, pose, center.m_82549_(outward.m_82490_(0.025)),
                (float) (radius * 0.17), 1.0F, 0.22F, 0.010F, 1.0F);
    }

    /**
     * An oval with half-width width and half-height height; eight small bumps from cos(8a) * 0.045
     * give the faceted edge. It is drawn from the widest layer to the thinnest.
     */
    private static void renderCyttorakLink(VertexConsumer out, Matrix4f pose,
            Vec3 center, Vec3 right, Vec3 up, double width, double height) {
        // A faceted oval link drawn in three layers.
        java.util.List<Vec3> outline = new java.util.ArrayList<>(25);
        for (int i = 0; i <= 24; i++) {
            double a = Math.PI * 2.0 * i / 24.0;
            double edge = 1.0 + SpellTrig.cos(a * 8.0) * 0.045;
            outline.add(center.m_82549_(right.m_82490_(SpellTrig.cos(a) * width * edge))
                    .m_82549_(up.m_82490_(SpellTrig.sin(a) * height * edge)));
        }
        renderTube(out, pose, outline, 0.026F, 0.48F, 0.002F, 0.002F, 0.82F);
        renderTube(out, pose, outline, 0.013F, 0.98F, 0.025F, 0.008F, 1.0F);
        renderTube(out, pose, outline, 0.004F, 1.0F, 0.76F, 0.10F, 1.0F);
    }

    /**
     * Draws the generic-path beam from the caster's two hands to the construct's beam end. Both
     * hands feed an ignition point ahead of their midpoint. From there a jagged bolt, orbiting
     * rails, gates and branches run to the end, which gets a halo.
     */
    private static void renderBoltsOfBalthakk(VertexConsumer out, Matrix4f pose,
            MysticConstructEntity construct, net.minecraft.world.entity.Entity owner,
            Vec3 cameraOffset, float partialTick, float time) {
        // Two hand points below the eyes feed a focus in front of the caster.
        Vec3 head = owner.m_20299_(partialTick).m_82546_(cameraOffset);
        Vec3 look = owner.m_20252_(partialTick).m_82541_();
        Vec3 side = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (side.m_82556_() < 0.001) side = new Vec3(1.0, 0.0, 0.0);
        side = side.m_82541_();
        Vec3 rightHand = head.m_82549_(side.m_82490_(0.34)).m_82549_(look.m_82490_(0.25))
                .m_82520_(0.0, -0.38, 0.0);
        Vec3 leftHand = head.m_82549_(side.m_82490_(-0.34)).m_82549_(look.m_82490_(0.25))
                .m_82520_(0.0, -0.38, 0.0);
        Vec3 anchor = rightHand.m_82549_(leftHand).m_82490_(0.5);
        Vec3 end = construct.getBeamEnd().m_82546_(cameraOffset);
        Vec3 delta = end.m_82546_(anchor);
        double distance = delta.m_82553_();
        // A beam shorter than 0.1 from the hands' midpoint draws nothing.
        if (delta.m_82556_() < 0.01) {
            return;
        }
        Vec3 forward = delta.m_82541_();
        Vec3 pivot = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (pivot.m_82556_() < 0.001) {
            pivot = forward.m_82537_(new Vec3(1.0, 0.0, 0.0));
        }
        pivot = pivot.m_82541_();
        Vec3 rim = pivot.m_82537_(forward).m_82541_();
        // Ignition sits 22 percent of the way along the beam, capped at 1.7: a 5-block beam puts
        // it 1.1 ahead, and a 10-block beam puts it at the cap.
        Vec3 ignition = anchor.m_82549_(forward.m_82490_(Math.min(1.7, distance * 0.22)));
        renderEnergyFeed(out, pose, rightHand, ignition, pivot, rim, time, 0.0);
        // Phase π makes the left feed spiral opposite the right one.
        renderEnergyFeed(out, pose, leftHand, ignition, pivot, rim, time, Math.PI);
        renderCrystal(out, pose, rightHand, 0.19F, 0.18F, 0.82F, 1.0F, 1.0F);
        renderCrystal(out, pose, leftHand, 0.19F, 0.18F, 0.82F, 1.0F, 1.0F);
        renderCrystal(out, pose, ignition, 0.25F, 0.58F, 0.96F, 1.0F, 1.0F);

        // A jagged central beam, three orbiting rails, gates along the beam
        // and short side branches.
        java.util.List<Vec3> bolt = jaggedBolt(ignition, end, pivot, rim, time,
                52, 0.16, 0.0);
        renderTube(out, pose, bolt, 0.105F, 0.04F, 0.32F, 1.0F, 0.62F);
        renderTube(out, pose, bolt, 0.064F, 0.10F, 0.78F, 1.0F, 0.94F);
        renderTube(out, pose, bolt, 0.025F, 0.86F, 0.98F, 1.0F, 1.0F);
        Vec3 fieldEnd = end.m_82546_(ignition);
        for (int rail = 0; rail < 3; rail++) {
            java.util.List<Vec3> orbit = new java.util.ArrayList<>(53);
            for (int i = 0; i <= 52; i++) {
                double f = i / 52.0;
                // Rails spiral five times along the beam; their radius of 0.22 is pinched to zero
                // at both ends by width.
                double width = SpellTrig.sin(Math.PI * f);
                double a = f * Math.PI * 10.0 + time * 0.24
                        + rail * Math.PI * 2.0 / 3.0;
                orbit.add(ignition.m_82549_(fieldEnd.m_82490_(f))
                        .m_82549_(pivot.m_82490_(SpellTrig.cos(a) * 0.22 * width))
                        .m_82549_(rim.m_82490_(SpellTrig.sin(a) * 0.22 * width)));
            }
            renderTube(out, pose, orbit, 0.017F, 0.08F,
                    0.58F + rail * 0.12F, 1.0F, 0.72F);
            renderTube(out, pose, orbit, 0.006F, 0.72F, 0.97F, 1.0F, 0.96F);
        }
        for (int gate = 1; gate <= 4; gate++) {
            // Gates sit from one fifth to four fifths of the way from ignition to end.
            Vec3 center = ignition.m_82549_(fieldEnd.m_82490_(gate / 5.0));
            renderBalthakkGate(out, pose, center, pivot, rim,
                    0.25 + SpellTrig.sin(time * 0.16 + gate) * 0.035,
                    time * 0.04 + gate);
        }
        for (int branch = 0; branch < 4; branch++) {
            // Branches start at t = 0.22, 0.39, 0.56 and 0.73 and alternate sides, each ending
            // 0.85 further along the beam. The branch index doubles as the seed, so the forks
            // differ.
            double t = 0.22 + branch * 0.17;
            Vec3 start = ignition.m_82549_(end.m_82546_(ignition).m_82490_(t));
            Vec3 branchEnd = start.m_82549_(pivot.m_82490_((branch % 2 == 0 ? 1.0 : -1.0)
                            * (0.55 + branch * 0.12)))
                    .m_82549_(rim.m_82490_(0.28 - branch * 0.12))
                    .m_82549_(forward.m_82490_(0.85));
            java.util.List<Vec3> fork = jaggedBolt(start, branchEnd, pivot, rim, time + branch * 3.7F,
                    12, 0.08, branch);
            renderTube(out, pose, fork, 0.024F, 0.18F, 0.72F, 1.0F, 0.78F);
            renderTube(out, pose, fork, 0.009F, 0.82F, 0.98F, 1.0F, 0.94F);
        }
        renderImpactHalo(out, pose, end, forward, pivot, rim, time);
    }

    /**
     * Draws a mandala at the hand and a ray whose end travels from the hand to the beam end as
     * formation goes from 0 to 1; a crystal marks the moving tip.
     */
    private static void renderBalthakkLaser(VertexConsumer out, Matrix4f pose,
            MysticConstructEntity construct, net.minecraft.world.entity.Entity owner,
            Vec3 cameraOffset, float partialTick, float time, float formation) {
        if (formation <= 0.01F) return;
        Vec3 start = handAnchor(owner, partialTick).m_82546_(cameraOffset);
        Vec3 actualEnd = construct.getBeamEnd().m_82546_(cameraOffset);
        Vec3 fullDelta = actualEnd.m_82546_(start);
        if (fullDelta.m_82556_() < 0.01) return;
        Vec3 forward = fullDelta.m_82541_();
        Vec3 pivot = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (pivot.m_82556_() < 0.001) pivot = forward.m_82537_(new Vec3(1.0, 0.0, 0.0));
        pivot = pivot.m_82541_();
        Vec3 rim = pivot.m_82537_(forward).m_82541_();
        // Formation 0.5 stops the ray halfway.
        Vec3 end = start.m_82549_(fullDelta.m_82490_(formation));

        // Mandala disc at the hand, then the ray grows with the formation.
        renderMandalaDisc(out, pose, start.m_82549_(forward.m_82490_(0.055)),
                forward, pivot, rim, 0.29F * formation, time * 0.035);
        EnergyVfx.ray(out, pose, start, end, 0.09F, EnergyVfx.SOLAR,
                EnergyVfx.IVORY, formation);
        renderCrystal(out, pose, end, 0.12F * formation, 1.0F, 0.63F, 0.04F,
                0.92F * formation);
    }

    /**
     * A ring of 41 points whose radius wobbles by up to 8 percent; phase both rotates the ring and
     * shifts the wobble.
     */
    private static void renderBalthakkGate(VertexConsumer out, Matrix4f pose,
            Vec3 center, Vec3 side, Vec3 rim, double radius, double phase) {
        java.util.List<Vec3> ring = new java.util.ArrayList<>(41);
        for (int i = 0; i <= 40; i++) {
            double a = Math.PI * 2.0 * i / 40.0 + phase;
            double wobble = 1.0 + SpellTrig.sin(i * 2.7 + phase * 5.0) * 0.08;
            ring.add(center.m_82549_(side.m_82490_(SpellTrig.cos(a) * radius * wobble))
                    .m_82549_(rim.m_82490_(SpellTrig.sin(a) * radius * wobble)));
        }
        renderTube(out, pose, ring, 0.018F, 0.12F, 0.72F, 1.0F, 0.82F);
        renderTube(out, pose, ring, 0.006F, 0.84F, 0.99F, 1.0F, 1.0F);
    }

    /**
     * Clone beams start at 82 percent of the clone's height and aim at the shared end. The clone's
     * entity id offsets the time and the bolt seed, so clones flicker independently. Beams shorter
     * than 0.2 are skipped.
     */
    private static void renderCloneBalthakk(VertexConsumer out, Matrix4f pose,
            net.minecraft.world.entity.Entity clone, Vec3 end,
            Vec3 cameraOffset, float partialTick, float time) {
        Vec3 start = clone.m_20318_(partialTick).m_82520_(0.0, clone.m_20206_() * 0.82, 0.0)
                .m_82546_(cameraOffset);
        Vec3 fullDelta = end.m_82546_(start);
        if (fullDelta.m_82556_() < 0.04) {
            return;
        }
        Vec3 forward = fullDelta.m_82541_();
        Vec3 pivot = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (pivot.m_82556_() < 0.001) {
            pivot = forward.m_82537_(new Vec3(1.0, 0.0, 0.0));
        }
        pivot = pivot.m_82541_();
        Vec3 rim = pivot.m_82537_(forward).m_82541_();
        Vec3 rightHand = start.m_82549_(pivot.m_82490_(0.28)).m_82549_(forward.m_82490_(0.18))
                .m_82520_(0.0, -0.32, 0.0);
        Vec3 leftHand = start.m_82549_(pivot.m_82490_(-0.28)).m_82549_(forward.m_82490_(0.18))
                .m_82520_(0.0, -0.32, 0.0);
        Vec3 focus = start.m_82549_(forward.m_82490_(1.05)).m_82520_(0.0, -0.08, 0.0);
        renderEnergyFeed(out, pose, rightHand, focus, pivot, rim,
                time + clone.m_19879_(), 0.0);
        renderEnergyFeed(out, pose, leftHand, focus, pivot, rim,
                time + clone.m_19879_(), Math.PI);
        java.util.List<Vec3> bolt = jaggedBolt(focus, end, pivot, rim,
                time + clone.m_19879_() * 0.37F, 36, 0.13, clone.m_19879_());
        renderTube(out, pose, bolt, 0.052F, 0.09F, 0.38F, 1.0F, 0.64F);
        renderTube(out, pose, bolt, 0.020F, 0.54F, 0.93F, 1.0F, 0.98F);
        renderTube(out, pose, bolt, 0.006F, 0.92F, 1.0F, 1.0F, 1.0F);
        renderCrystal(out, pose, focus, 0.15F, 0.38F, 0.90F, 1.0F, 0.96F);
    }

    /**
     * A spiral vein from start to end that makes 2.5 turns. Its radius of 0.09 is pinched to zero
     * at both ends, so the vein meets the hand and the focus exactly.
     */
    private static void renderEnergyFeed(VertexConsumer out, Matrix4f pose,
            Vec3 start, Vec3 end, Vec3 side, Vec3 rim, float time,
            double phase) {
        java.util.List<Vec3> vein = new java.util.ArrayList<>(21);
        Vec3 delta = end.m_82546_(start);
        for (int i = 0; i <= 20; i++) {
            double f = i / 20.0;
            double a = time * 0.48 + phase + f * Math.PI * 5.0;
            double radius = SpellTrig.sin(Math.PI * f) * 0.09;
            vein.add(start.m_82549_(delta.m_82490_(f))
                    .m_82549_(side.m_82490_(SpellTrig.cos(a) * radius))
                    .m_82549_(rim.m_82490_(SpellTrig.sin(a) * radius)));
        }
        renderTube(out, pose, vein, 0.052F, 0.04F, 0.46F, 1.0F, 0.88F);
        renderTube(out, pose, vein, 0.018F, 0.76F, 0.98F, 1.0F, 1.0F);
    }

    /**
     * Returns points + 1 positions from start to end, offset along side and rim by sine terms of
     * up to width. The envelope is zero at both ends, so the first and last points are exactly
     * start and end. seed shifts the pattern, so bolts built with the same time still differ.
     */
    private static java.util.List<Vec3> jaggedBolt(Vec3 start, Vec3 end,
            Vec3 side, Vec3 rim, float time, int points, double width,
            double seed) {
        java.util.List<Vec3> bolt = new java.util.ArrayList<>(points + 1);
        Vec3 delta = end.m_82546_(start);
        for (int i = 0; i <= points; i++) {
            double t = i / (double) points;
            double envelope = SpellTrig.sin(Math.PI * t);
            double horizontal = SpellTrig.sin(i * 2.37 + time * 0.91 + seed * 4.1);
            double vertical = SpellTrig.sin(i * 3.11 - time * 0.74 + seed * 2.3);
            bolt.add(start.m_82549_(delta.m_82490_(t))
                    .m_82549_(side.m_82490_(horizontal * width * envelope))
                    .m_82549_(rim.m_82490_(vertical * width * envelope)));
        }
        return bolt;
    }

    /**
     * Three rings of radius 0.34, 0.52 and 0.70 in the side-rim plane, with alternating spin; the
     * centre crystal is nudged 0.03 along outward.
     */
    private static void renderImpactHalo(VertexConsumer out, Matrix4f pose,
            Vec3 center, Vec3 outward, Vec3 side, Vec3 rim, float time) {
        for (int ring = 0; ring < 3; ring++) {
            java.util.List<Vec3> loop = new java.util.ArrayList<>(49);
            double radius = 0.34 + ring * 0.18;
            for (int i = 0; i <= 48; i++) {
                double a = Math.PI * 2.0 * i / 48.0 + time
                        * (ring % 2 == 0 ? 0.035 : -0.028);
                loop.add(center.m_82549_(side.m_82490_(SpellTrig.cos(a) * radius))
                        .m_82549_(rim.m_82490_(SpellTrig.sin(a) * radius)));
            }
            renderTube(out, pose, loop, ring == 0 ? 0.032F : 0.018F,
                    ring == 1 ? 0.62F : 0.10F, 0.88F, 1.0F, 0.92F);
        }
        renderCrystal(out, pose, center.m_82549_(outward.m_82490_(0.03)),
                0.31F, 0.62F, 0.96F, 1.0F, 1.0F);
    }

    /**
     * A disc in the side-rim plane with rings at 58, 79 and 100 percent of radius; the middle ring
     * counter-rotates at 0.7 speed. Twelve spokes run from 22 percent of radius to the rim, their
     * tips skewed by ±0.13 radians, and a short thick core passes through the centre along
     * outward.
     */
    private static void renderMandalaDisc(VertexConsumer out, Matrix4f pose,
            Vec3 center, Vec3 outward, Vec3 side, Vec3 rim, float radius,
            double rotation) {
        int sides = 64;
        for (int ring = 0; ring < 3; ring++) {
            java.util.List<Vec3> loop = new java.util.ArrayList<>(sides + 1);
            float outer = radius * (0.58F + ring * 0.21F);
            for (int i = 0; i <= sides; i++) {
                double a = Math.PI * 2.0 * i / sides
                        + rotation * (ring == 1 ? -0.7 : 1.0);
                loop.add(center.m_82549_(side.m_82490_(SpellTrig.cos(a) * outer))
                        .m_82549_(rim.m_82490_(SpellTrig.sin(a) * outer)));
            }
            renderTube(out, pose, loop, ring == 2 ? 0.023F : 0.012F, 1.0F,
                    0.38F + ring * 0.22F, 0.018F, 0.92F);
        }
        for (int spoke = 0; spoke < 12; spoke++) {
            double a = spoke * Math.PI * 2.0 / 12.0 + rotation;
            Vec3 inner = center.m_82549_(side.m_82490_(SpellTrig.cos(a) * radius * 0.22))
                    .m_82549_(rim.m_82490_(SpellTrig.sin(a) * radius * 0.22));
            Vec3 outer = center.m_82549_(side.m_82490_(SpellTrig.cos(a
                                    + (spoke % 2 == 0 ? 0.13 : -0.13)) * radius))
                    .m_82549_(rim.m_82490_(SpellTrig.sin(a
                            + (spoke % 2 == 0 ? 0.13 : -0.13)) * radius));
            renderTube(out, pose, java.util.List.of(inner, outer), 0.009F, 1.0F,
                    spoke % 3 == 0 ? 0.92F : 0.48F, 0.030F, 0.82F);
        }
        // A short thick core along the disc normal.
        renderTube(out, pose, java.util.List.of(center.m_82546_(outward.m_82490_(0.075)),
                center.m_82549_(outward.m_82490_(0.075))), 0.075F, 1.0F, 0.84F,
                0.18F, 1.0F);
    }

    /**
     * An octahedron with vertical half-height radius and horizontal half-width 0.62 * radius,
     * built from three quads. It stays aligned to the axes of pose space, and the horizontal quad
     * uses 72 percent of the alpha.
     */
    private static void renderCrystal(VertexConsumer out, Matrix4f pose,
            Vec3 center, float radius, float r, float g, float b, float a) {
        Vec3 up = center.m_82520_(0.0, radius, 0.0);
        Vec3 down = center.m_82520_(0.0, -radius, 0.0);
        Vec3 east = center.m_82520_(radius * 0.62, 0.0, 0.0);
        Vec3 west = center.m_82520_(-radius * 0.62, 0.0, 0.0);
        Vec3 north = center.m_82520_(0.0, 0.0, -radius * 0.62);
        Vec3 south = center.m_82520_(0.0, 0.0, radius * 0.62);
        quadDouble(out, pose, up, east, down, west, r, g, b, a);
        quadDouble(out, pose, up, north, down, south, r, g, b, a);
        quadDouble(out, pose, east, north, west, south, r, g, b, a * 0.72F);
    }

    /**
     * Draws path as a chain of eight-sided tube segments. Each segment gets its own frame from its
     * direction, so frames can twist from one segment to the next. Segments shorter than 0.001 (a
     * squared length under 1e-6) are skipped, and a path with fewer than two points draws nothing.
     */
    private static void renderTube(VertexConsumer out, Matrix4f pose,
            java.util.List<Vec3> path, float radius, float red, float green,
            float blue, float alpha) {
        for (int i = 0; i < path.size() - 1; i++) {
            Vec3 a = path.get(i);
            Vec3 b = path.get(i + 1);
            Vec3 forward = b.m_82546_(a);
            if (forward.m_82556_() < 1e-6) continue;
            forward = forward.m_82541_();
            // side falls back to crossing with X when the segment is near vertical.
            Vec3 side = forward.m_82537_(new Vec3(0, 1, 0));
            if (side.m_82556_() < 0.001) {
                side = forward.m_82537_(new Vec3(1, 0, 0));
            }
            side = side.m_82541_();
            Vec3 up = side.m_82537_(forward).m_82541_();
            // Each face is a quad whose two corners offset around a are repeated around b, emitted
            // in the order a0, a1, b1, b0.
            for (int face = 0; face < TUBE_SIDES; face++) {
                double ca0 = TUBE_COS[face] * radius;
                double sa0 = TUBE_SIN[face] * radius;
                double ca1 = TUBE_COS[face + 1] * radius;
                double sa1 = TUBE_SIN[face + 1] * radius;
                double fx0 = side.f_82479_ * ca0 + up.f_82479_ * sa0;
                double fy0 = side.f_82480_ * ca0 + up.f_82480_ * sa0;
                double fz0 = side.f_82481_ * ca0 + up.f_82481_ * sa0;
                double fx1 = side.f_82479_ * ca1 + up.f_82479_ * sa1;
                double fy1 = side.f_82480_ * ca1 + up.f_82480_ * sa1;
                double fz1 = side.f_82481_ * ca1 + up.f_82481_ * sa1;
                float ax = (float) (a.f_82479_ + fx0);
                float ay = (float) (a.f_82480_ + fy0);
                float az = (float) (a.f_82481_ + fz0);
                float bx = (float) (a.f_82479_ + fx1);
                float by = (float) (a.f_82480_ + fy1);
                float bz = (float) (a.f_82481_ + fz1);
                float cx = (float) (b.f_82479_ + fx1);
                float cy = (float) (b.f_82480_ + fy1);
                float cz = (float) (b.f_82481_ + fz1);
                float dx = (float) (b.f_82479_ + fx0);
                float dy = (float) (b.f_82480_ + fy0);
                float dz = (float) (b.f_82481_ + fz0);
                // Tubes of radius 0.009 or less are unshaded. Thicker tubes darken to 67 percent
                // on faces where the sine is 0 and reach full colour where it is ±1: face 0 gets
                // 0.67 and face 2 gets 1.0.
                float shade = radius <= 0.009F ? 1.0F
                        : (float) (0.67 + 0.33 * Math.abs(TUBE_SIN[face]));
                float sr = red * shade;
                float sg = green * shade;
                float sb = blue * shade;
                out.m_252986_(pose, ax, ay, az).m_85950_(sr, sg, sb, alpha).m_5752_();
                out.m_252986_(pose, bx, by, bz).m_85950_(sr, sg, sb, alpha).m_5752_();
                out.m_252986_(pose, cx, cy, cz).m_85950_(sr, sg, sb, alpha).m_5752_();
                out.m_252986_(pose, dx, dy, dz).m_85950_(sr, sg, sb, alpha).m_5752_();
                // Double-sided, except for spell layer streams, which emit
                // each face once.
                if (!(out instanceof SpellLayerStream)) {
                    // The same quad in reverse winding forms the back face; a SpellLayerStream
                    // output receives only the front quad.
                    out.m_252986_(pose, dx, dy, dz).m_85950_(sr, sg, sb, alpha).m_5752_();
                    out.m_252986_(pose, cx, cy, cz).m_85950_(sr, sg, sb, alpha).m_5752_();
                    out.m_252986_(pose, bx, by, bz).m_85950_(sr, sg, sb, alpha).m_5752_();
                    out.m_252986_(pose, ax, ay, az).m_85950_(sr, sg, sb, alpha).m_5752_();
                }
            }
        }
    }

    /**
     * Emits v1 to v4 and, unless out is a SpellLayerStream, the same vertices in reverse order as
     * a back face.
     */
    private static void quadDouble(VertexConsumer out, Matrix4f pose,
            Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4,
            float r, float g, float b, float a) {
        vertex(out, pose, v1, r, g, b, a);
        vertex(out, pose, v2, r, g, b, a);
        vertex(out, pose, v3, r, g, b, a);
        vertex(out, pose, v4, r, g, b, a);
        if (out instanceof SpellLayerStream) return;
        vertex(out, pose, v4, r, g, b, a);
        vertex(out, pose, v3, r, g, b, a);
        vertex(out, pose, v2, r, g, b, a);
        vertex(out, pose, v1, r, g, b, a);
    }

    private static void vertex(VertexConsumer out, Matrix4f pose, Vec3 v,
            float r, float g, float b, float a) {
        out.m_252986_(pose, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                .m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Hand point used by both laser paths: 0.31 to the right of the eye, 0.22 forward along the
     * look vector and 0.34 down. right is look crossed with world up, and a vertical look falls
     * back to the X axis.
     */
    private static Vec3 handAnchor(net.minecraft.world.entity.Entity entity, float partialTick) {
        Vec3 eye = entity.m_20299_(partialTick);
        Vec3 look = entity.m_20252_(partialTick).m_82541_();
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
        if (right.m_82556_() < 0.001) right = new Vec3(1, 0, 0);
        return eye.m_82549_(right.m_82541_().m_82490_(0.31)).m_82549_(look.m_82490_(0.22))
                .m_82520_(0.0, -0.34, 0.0);
    }

    /**
     * Whip grip point. Its sideways offset follows bodyYaw rather than the look vector. For living
     * entities bodyYaw comes from two of the entity's fields and partialTick; for other entities
     * it comes from m_146908_.
     */
    private static Vec3 whipHandAnchor(net.minecraft.world.entity.Entity entity,
            float partialTick) {
        Vec3 eye = entity.m_20299_(partialTick);
        Vec3 look = entity.m_20252_(partialTick).m_82541_();
        float bodyYaw = entity instanceof net.minecraft.world.entity.LivingEntity living
                ? net.minecraft.util.Mth.m_14189_(partialTick,
                living.f_20884_, living.f_20883_)
                : entity.m_146908_();
        Vec3 right = new Vec3(-Math.cos(Math.toRadians(bodyYaw)), 0.0,
                -Math.sin(Math.toRadians(bodyYaw)));
        // Offsets scale with the entity's height, using a divisor of 1.5 when m_6047_ is true and
        // 1.8 otherwise. An entity 1.8 tall with that flag false gets scale 1.0, so the offsets
        // apply as written: 0.36 right, 0.68 forward, 0.24 down.
        double scale = entity.m_20206_() / (entity.m_6047_() ? 1.5 : 1.8);
        return eye.m_82549_(right.m_82541_().m_82490_(0.36 * scale))
                .m_82549_(look.m_82490_(0.68 * scale))
                .m_82520_(0.0, -0.24 * scale, 0.0);
    }

    private static Vec3 interpolatedCenter(net.minecraft.world.entity.Entity entity, float partialTick) {
        // The point 52 percent of the way up the entity's height from its position for
        // partialTick; whip endpoints are placed in a ring around it.
        return entity.m_20318_(partialTick).m_82520_(0.0, entity.m_20206_() * 0.52, 0.0);
    }

    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(MysticConstructEntity entity) {
        // Every construct returns the same fixed texture.
        return TEXTURE;
    }
}
