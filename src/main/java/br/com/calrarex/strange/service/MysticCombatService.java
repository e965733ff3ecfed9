/*
 * Runs the server-side combat spells that players cast: a timed barrier, binding bands, a
 * staggered bolt barrage, a steerable beam, a tethering whip and circles of decoy clones.
 * Per-player selections, cooldown deadlines and active-spell markers are kept in each player's
 * persistent data tag. Short-lived state is kept in static concurrent maps keyed by entity UUID,
 * which clearRuntimeCaches empties: shield start times, pending barrage shots and cached clone
 * counts. Cast methods check progression and cooldowns, spawn helper entities and record
 * deadlines. tickWhips, tickBalthakkBarrages and tickBalthakkLaser then move these effects forward
 * or end them when called with the current game time. The features read each other's state; for
 * example, clone aim comes from the live barrage or, failing that, from the whip target.
 */
package br.com.calrarex.strange.service;

import br.com.calrarex.strange.entity.AstralBodyEntity;
import br.com.calrarex.strange.entity.MysticBarrierEntity;
import br.com.calrarex.strange.entity.MysticBoltEntity;
import br.com.calrarex.strange.entity.MysticConstructEntity;
import br.com.calrarex.strange.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.SuperpowerUtil;

/**
 * Holds no instance state. Every method is static and works on the shared maps below or on the
 * tags of the entities passed in.
 */
public final class MysticCombatService {
    /**
     * UUIDs of entities that currently hold a shield. isShielding reads only membership in this
     * set.
     */
    private static final Set<UUID> SHIELDING = ConcurrentHashMap.newKeySet();

    /**
     * The f_19797_ value recorded when shielding began, used as time zero of the formation curve.
     * setShielding keeps it in step with SHIELDING.
     */
    private static final Map<UUID, Integer> SHIELD_STARTED = new ConcurrentHashMap<>();

    /**
     * Keys into the player's persistent data tag. clearRuntimeCaches does not touch values stored
     * under these keys, unlike the static maps.
     */
    private static final String ARSENAL = "calrarexArsenalPower";

    private static final String WHIP_TARGET = "calrarexWhipTarget";

    private static final String BANDS_POWER = "calrarexBandsPower";

    private static final String BARRIER_COOLDOWN = "calrarexBarrierCooldown";

    private static final String BANDS_COOLDOWN = "calrarexBandsCooldown";

    private static final String BALTHAKK_ACTIVE = "calrarexBalthakkActive";

    private static final String BALTHAKK_TICKS = "calrarexBalthakkTicks";

    private static final String BALTHAKK_CONSTRUCT = "calrarexBalthakkConstruct";

    private static final String BALTHAKK_COOLDOWN = "calrarexBalthakkCooldown";

    private static final String BALTHAKK_AIM_X = "calrarexBalthakkAimX";

    private static final String BALTHAKK_AIM_Y = "calrarexBalthakkAimY";

    private static final String BALTHAKK_AIM_Z = "calrarexBalthakkAimZ";

    /**
     * Game time up to which the barrage aim counts as live. isBalthakkActive compares the current
     * game time against it.
     */
    private static final String BALTHAKK_AIM_UNTIL = "calrarexBalthakkAimUntil";

    private static final String LASER_ACTIVE = "calrarexBalthakkLaserActive";

    private static final String LASER_CONSTRUCT = "calrarexBalthakkLaserConstruct";

    private static final String LASER_COOLDOWN = "calrarexBalthakkLaserCooldown";

    private static final String LASER_END = "calrarexBalthakkLaserEnd";

    /**
     * Durations are in game ticks. The cooldown messages turn them into seconds at 20 ticks per
     * second.
     */
    private static final long BALTHAKK_COOLDOWN_TICKS = 400L;

    private static final long LASER_DURATION_TICKS = 160L;

    private static final long LASER_COOLDOWN_TICKS = 200L;

    /**
     * Beam reach in blocks. It is also where a new beam's end is placed before the first tick
     * corrects it.
     */
    private static final double LASER_RANGE = 128.0;

    /**
     * Damage passed to SkillDamageService for each beam hit. A hit can land at most once every 4
     * ticks.
     */
    private static final float LASER_DAMAGE = 1.0F;

    /**
     * Pending barrages, keyed by caster UUID. An entry stays only while shots remain to be fired.
     */
    private static final Map<UUID, BalthakkBarrage> BALTHAKK_BARRAGES = new ConcurrentHashMap<>();

    /**
     * Clone counts for the whip, cached per caster so the entity search runs at most about once
     * every ten ticks.
     */
    private static final Map<UUID, CloneCount> CLONE_COUNTS = new ConcurrentHashMap<>();

    /**
     * Constants are stored by name under ARSENAL. Renaming one makes any stored selection fall
     * back to ELDRITCH_WHIP.
     */
    public enum ArsenalPower {
        ELDRITCH_WHIP, IMAGES_OF_IKONN, MIRROR_DIMENSION, MYSTIC_REVELATION, TELEKINESIS
    }

    /**
     * Constants are stored by name under BANDS_POWER. An unknown stored name falls back to
     * CRIMSON_BANDS.
     */
    public enum BandsPower {
        CRIMSON_BANDS, BOLTS_OF_BALTHAKK, BALTHAKK_LASER, CAPTURE_PORTAL
    }

    private MysticCombatService() {}

    /**
     * Only the first activation records a start tick, because add returns false for a UUID already
     * present. A repeated true call keeps the original time, so the formation curve does not
     * restart. Deactivation removes both entries.
     */
    public static void setShielding(LivingEntity entity, boolean active) {
        if (active) {
            if (SHIELDING.add(entity.m_20148_()))
                SHIELD_STARTED.put(entity.m_20148_(), entity.f_19797_);
        } else {
            SHIELDING.remove(entity.m_20148_());
            SHIELD_STARTED.remove(entity.m_20148_());
        }
    }

    public static boolean isShielding(LivingEntity entity) {
        return SHIELDING.contains(entity.m_20148_());
    }

    /**
     * Empties only the in-memory maps. Cooldowns, selections and markers kept in player tags are
     * left as they are.
     */
    public static void clearRuntimeCaches() {
        SHIELDING.clear();
        SHIELD_STARTED.clear();
        BALTHAKK_BARRAGES.clear();
        CLONE_COUNTS.clear();
    }

    /**
     * Returns a 0..1 formation value using smoothstep t²(3−2t) over 14 ticks. For example, 7 ticks
     * after start t is 0.5 and the result is 0.5, while 3.5 ticks in gives t 0.25 and 0.15625.
     * With no recorded start, the current f_19797_ is used as the start, so the value stays near
     * zero.
     */
    public static float getShieldFormation(LivingEntity entity, float partialTick) {
        int started = SHIELD_STARTED.getOrDefault(entity.m_20148_(), entity.f_19797_);
        float t = Mth.m_14036_((entity.f_19797_ + partialTick - started) / 14.0F, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Fails quietly when progression is missing. A cooldown shows a message and spawns nothing. On
     * success it records a 200-tick cooldown, while the barrier itself is given 300 ticks.
     */
    public static void deployShieldBarrier(ServerPlayer caster, int requestedSize) {
        if (!ProgressionService.require(caster, "learn_barrier"))
            return;
        ServerLevel level = caster.m_284548_();
        // Clamps the size to 2..15. A request of 20 becomes 15, and 0 or a negative number becomes
        // 2.
        int size = Math.max(2, Math.min(15, requestedSize));
        long now = level.m_46467_();
        long cooldownUntil = caster.getPersistentData().m_128454_(BARRIER_COOLDOWN);
        if (cooldownUntil > now) {
            // Remaining ticks become seconds rounded up to one decimal place. For example, 35
            // ticks left gives ceil(17.5) = 18, so 1.8 seconds.
            double seconds = Math.ceil((cooldownUntil - now) / 2.0D) / 10.0D;
            caster.m_5661_(Component.m_237110_("message.calrarex.barrier.cooldown", new Object[] { seconds }), true);
            return;
        }
        Vec3 look = caster.m_20154_().m_82541_();
        // The barrier is placed 4.2 blocks out along the look direction from eye height and takes
        // the caster's yaw and pitch.
        Vec3 origin = caster.m_146892_().m_82549_(look.m_82490_(4.2D));
        MysticBarrierEntity barrier = ModEntities.MYSTIC_BARRIER.get().m_20615_(level);
        // Returns before the cooldown is written, so a failed spawn costs no cooldown.
        if (barrier == null)
            return;
        float yaw = caster.m_146908_();
        float pitch = caster.m_146909_();
        barrier.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, pitch);
        barrier.configure(caster.m_20148_(), now + 300L, yaw, pitch, size);
        level.m_7967_(barrier);
        caster.getPersistentData().m_128356_(BARRIER_COOLDOWN, now + 200L);
        CastAnimationService.pulse(caster, "barrier");
        level.m_5594_(null, barrier.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.15F, 1.35F);
        caster.m_5661_(Component.m_237115_("message.calrarex.barrier.deployed"), true);
    }

    /**
     * Returns true only when a target was bound. A cooldown or a miss gives a message and leaves
     * BANDS_COOLDOWN unchanged.
     */
    public static boolean castCrimsonBands(ServerPlayer caster) {
        long now = caster.m_284548_().m_46467_();
        long cooldownUntil = caster.getPersistentData().m_128454_(BANDS_COOLDOWN);
        if (cooldownUntil > now) {
            double seconds = Math.ceil((cooldownUntil - now) / 2.0D) / 10.0D;
            caster.m_5661_(Component.m_237110_("message.calrarex.bands.cooldown", new Object[] { seconds }), true);
            return false;
        }
        // Takes the nearest valid living entity along the line of sight within 32 blocks, stopping
        // at the first block hit.
        LivingEntity target = raycastLiving(caster, 32.0D);
        if (target == null) {
            caster.m_5661_(Component.m_237115_("message.calrarex.no_target"), true);
            return false;
        }
        // The 100-tick binding matches the duration of both effects below and the expiry given to
        // the construct.
        long until = now + 100L;
        target.getPersistentData().m_128356_("calrarexBoundUntil", until);
        target.getPersistentData().m_128362_("calrarexBoundBy", caster.m_20148_());
        // Saves the flag's earlier value and the current position in the target's tag before the
        // flag is forced to true and velocity is zeroed.
        target.getPersistentData().m_128379_("calrarexBoundHadNoGravity", target.m_20068_());
        target.getPersistentData().m_128347_("calrarexBoundX", target.m_20185_());
        target.getPersistentData().m_128347_("calrarexBoundY", target.m_20186_());
        target.getPersistentData().m_128347_("calrarexBoundZ", target.m_20189_());
        target.m_20242_(true);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        // Two effects last 100 ticks, with amplifiers 9 and 4.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 9, false, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 4, false, false, true));
        // Kind 1 is the construct kind used for bands. The whip uses kind 0.
        spawnConstruct(caster, target, 1, until);
        caster.getPersistentData().m_128356_(BANDS_COOLDOWN, now + 300L);
        CastAnimationService.pulse(caster, "crimson_bands");
        return true;
    }

    /**
     * Does nothing unless the player has both the progression node for this power and the strange
     * superpower.
     */
    public static void setSelectedBandsPower(ServerPlayer player, BandsPower power) {
        if (!ProgressionService.require(player, ProgressionService.bandsNode(power)))
            return;
        if (!SuperpowerUtil.hasSuperpower(player, ResourceLocation.fromNamespaceAndPath("strangearts", "strange")))
            return;
        player.getPersistentData().m_128359_(BANDS_POWER, power.name());
        player.m_5661_(Component.m_237115_("message.calrarex.bands.selected." + power.name().toLowerCase()), true);
    }

    /**
     * Reads the stored name. If it matches no constant, valueOf throws and CRIMSON_BANDS is
     * returned.
     */
    public static BandsPower getSelectedBandsPower(ServerPlayer player) {
        try {
            return BandsPower.valueOf(player.getPersistentData().m_128461_(BANDS_POWER));
        } catch (IllegalArgumentException ignored) {
            return BandsPower.CRIMSON_BANDS;
        }
    }

    /**
     * Sends the cast to the handler for the stored selection. The bolt and laser handlers check
     * their own cooldowns.
     */
    public static void castSelectedBandsPower(ServerPlayer player) {
        switch (getSelectedBandsPower(player)) {
            case CRIMSON_BANDS:
                castCrimsonBands(player);
                return;
            case BOLTS_OF_BALTHAKK:
                beginBoltsOfBalthakk(player);
                return;
            case BALTHAKK_LASER:
                beginBalthakkLaser(player);
                return;
            case CAPTURE_PORTAL:
                CapturePortalService.openMenu(player);
                return;
        }
    }

    /**
     * Starts a barrage of five shots from the caster plus one shot for each eligible clone, fired
     * 5 ticks apart. Returns false, with a message, while the 400-tick cooldown is running.
     */
    public static boolean beginBoltsOfBalthakk(ServerPlayer caster) {
        long now = caster.m_284548_().m_46467_();
        long cooldownUntil = caster.getPersistentData().m_128454_(BALTHAKK_COOLDOWN);
        if (cooldownUntil > now) {
            double seconds = Math.ceil((cooldownUntil - now) / 2.0D) / 10.0D;
            caster.m_5661_(Component.m_237110_("message.calrarex.balthakk.cooldown", new Object[] { seconds }), true);
            return false;
        }
        // Removes any earlier barrage, construct and aim keys first, so a recast starts from a
        // clean state.
        cleanupBoltsOfBalthakk(caster);
        ServerLevel level = caster.m_284548_();
        // Eligible shooters are the caster's own decoys within 32 blocks that are not Loki decoys.
        // Closing decoys are not excluded here.
        List<AstralBodyEntity> clones = level.m_6443_(AstralBodyEntity.class, caster.m_20191_().m_82400_(32.0D), body ->
                (body.isDecoy() && !body.isLokiDecoy() && body.getOwnerId().filter(caster.m_20148_()::equals).isPresent()));
        List<UUID> cloneShooters = new ArrayList<>(clones.size());
        // Sorting by m_19879_ gives the clones a stable firing order.
        clones.stream().sorted(Comparator.comparingInt(Entity::m_19879_)).forEach(clone ->
                cloneShooters.add(clone.m_20148_()));
        BalthakkBarrage barrage = new BalthakkBarrage(cloneShooters, now);
        updateBalthakkAim(caster, barrage);
        // The first shot fires at once. The barrage is stored only if more shots remain, and with
        // at least five caster shots that is always the case after the first.
        fireNextBalthakkShot(level, caster, barrage);
        if (barrage.hasNext())
            BALTHAKK_BARRAGES.put(caster.m_20148_(), barrage);
        caster.getPersistentData().m_128379_(BALTHAKK_ACTIVE, true);
        CastAnimationService.pulse(caster, "bolts_of_balthakk");
        // The aim window ends 12 ticks after the last scheduled shot. With 2 clones there are 7
        // shots at offsets 0, 5 … 30, so the window is (4+2)·5+12 = 42 ticks.
        caster.getPersistentData().m_128356_(BALTHAKK_AIM_UNTIL, now + (4 + clones.size()) * 5L + 12L);
        caster.getPersistentData().m_128356_(BALTHAKK_COOLDOWN, now + BALTHAKK_COOLDOWN_TICKS);
        setBalthakkAim(caster, barrage.aim);
        caster.m_9236_().m_5594_(null, caster.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.25F, 1.55F);
        // The particle count grows with clones: 36 plus 5 for each clone.
        level.m_8767_(MagicStyle.particle(caster, ParticleTypes.f_175830_), caster.m_20185_(), caster.m_20188_() - 0.1D, caster.m_20189_(), 36 + clones.size() * 5, 0.42D, 0.34D, 0.42D, 0.12D);
        return true;
    }

    /**
     * Quietly skips the shot if the entity type fails to create an instance.
     */
    private static void spawnBalthakkBolt(ServerLevel level, ServerPlayer owner, Vec3 origin, Vec3 direction) {
        MysticBoltEntity bolt = ModEntities.MYSTIC_BOLT.get().m_20615_(level);
        if (bolt == null)
            return;
        bolt.launch(owner, origin, direction);
        level.m_7967_(bolt);
    }

    /**
     * Starts a 160-tick beam. Returns false on cooldown or if the construct cannot be created.
     */
    public static boolean beginBalthakkLaser(ServerPlayer caster) {
        long now = caster.m_284548_().m_46467_();
        long cooldownUntil = caster.getPersistentData().m_128454_(LASER_COOLDOWN);
        if (cooldownUntil > now) {
            double seconds = Math.ceil((cooldownUntil - now) / 2.0D) / 10.0D;
            caster.m_5661_(Component.m_237110_("message.calrarex.laser.cooldown", new Object[] { seconds }), true);
            return false;
        }
        // Closes any earlier beam without starting a cooldown, so only one construct is tracked
        // per caster.
        endBalthakkLaser(caster, false);
        Vec3 start = caster.m_146892_();
        Vec3 look = caster.m_20154_().m_82541_();
        MysticConstructEntity construct = ModEntities.MYSTIC_CONSTRUCT.get().m_20615_(caster.m_284548_());
        if (construct == null)
            return false;
        construct.configureLaser(caster, start.m_82549_(look.m_82490_(LASER_RANGE)), now + LASER_DURATION_TICKS);
        caster.m_284548_().m_7967_(construct);
        caster.getPersistentData().m_128379_(LASER_ACTIVE, true);
        caster.getPersistentData().m_128362_(LASER_CONSTRUCT, construct.m_20148_());
        caster.getPersistentData().m_128356_(LASER_END, now + LASER_DURATION_TICKS);
        // The animation length equals LASER_DURATION_TICKS.
        CastAnimationService.start(caster, "balthakk_laser", 160, true);
        caster.m_9236_().m_5594_(null, caster.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.9F, 1.7F);
        return true;
    }

    /**
     * Returns true while the beam continues. Running past the deadline or losing the construct
     * ends it with a cooldown and returns false.
     */
    public static boolean tickBalthakkLaser(ServerPlayer caster) {
        if (!isBalthakkLaserActive(caster))
            return false;
        ServerLevel level = caster.m_284548_();
        long now = level.m_46467_();
        if (now >= caster.getPersistentData().m_128454_(LASER_END)) {
            endBalthakkLaser(caster, true);
            return false;
        }
        Entity raw = level.m_8791_(caster.getPersistentData().m_128342_(LASER_CONSTRUCT));
        if (!(raw instanceof MysticConstructEntity) || ((MysticConstructEntity)raw).m_213877_()) {
            endBalthakkLaser(caster, true);
            return false;
        }
        MysticConstructEntity construct = (MysticConstructEntity)raw;
        Vec3 start = caster.m_146892_();
        Vec3 direction = caster.m_20154_().m_82541_();
        // A trace through a portal, when one is found, replaces the direct hit. Damage then uses
        // the hit beyond the portal, while the visible beam stops at the portal's entry point.
        HitResult direct = PortalRaycastService.traceDirect(level, caster, start, direction, LASER_RANGE);
        PortalRaycastService.BeamTrace portal = PortalRaycastService.traceBeam(caster, start, direction, LASER_RANGE, direct);
        HitResult impact = (portal == null) ? direct : portal.hitResult();
        Vec3 visibleEnd = (portal == null) ? direct.m_82450_() : portal.entryPoint();
        // The end is updated only when it moves by more than 0.02 blocks, since the squared
        // threshold is 4e-4.
        if (construct.getBeamEnd().m_82557_(visibleEnd) > 4.0E-4D)
            construct.setBeamEnd(visibleEnd);
        // Damage lands only on ticks where the game time divides by 4. Over 160 ticks that allows
        // at most 40 hits.
        if (now % 4L == 0L && impact instanceof EntityHitResult) {
            EntityHitResult entityHit = (EntityHitResult)impact;
            if (entityHit.m_82443_() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity)entityHit.m_82443_();
                // isValidTarget rules out the caster and astral bodies, so the beam never hurts
                // its owner or clones.
                if (isValidTarget(caster, target)) {
                    target.f_19802_ = 0;
                    SkillDamageService.hurt(target, caster.m_269291_().m_269104_(construct, caster), LASER_DAMAGE);
                    target.f_19864_ = true;
                    if (target.m_9236_() instanceof ServerLevel) {
                        ServerLevel serverLevel = (ServerLevel)target.m_9236_();
                        Vec3 point = entityHit.m_82450_();
                        serverLevel.m_8767_(MagicStyle.particle(caster, ParticleTypes.f_175830_), point.f_82479_, point.f_82480_, point.f_82481_, 4, 0.09D, 0.09D, 0.09D, 0.025D);
                    }
                }
            }
        }
        return true;
    }

    public static boolean isBalthakkLaserActive(ServerPlayer caster) {
        return caster.getPersistentData().m_128471_(LASER_ACTIVE);
    }

    /**
     * Returns whether the beam was active. It always clears the three beam keys and asks any
     * stored construct to close, even without the active flag. The cooldown applies only when the
     * beam was active and applyCooldown is true.
     */
    public static boolean endBalthakkLaser(ServerPlayer caster, boolean applyCooldown) {
        boolean active = caster.getPersistentData().m_128471_(LASER_ACTIVE);
        if (active)
            CastAnimationService.stop(caster, "balthakk_laser");
        if (caster.getPersistentData().m_128403_(LASER_CONSTRUCT)) {
            Entity raw = caster.m_284548_().m_8791_(caster.getPersistentData().m_128342_(LASER_CONSTRUCT));
            if (raw instanceof MysticConstructEntity)
                ((MysticConstructEntity)raw).startClosing();
        }
        caster.getPersistentData().m_128473_(LASER_ACTIVE);
        caster.getPersistentData().m_128473_(LASER_CONSTRUCT);
        caster.getPersistentData().m_128473_(LASER_END);
        if (active && applyCooldown)
            caster.getPersistentData().m_128356_(LASER_COOLDOWN, caster.m_284548_().m_46467_() + LASER_COOLDOWN_TICKS);
        return active;
    }

    /**
     * Visits only the players in this level. A barrage stays in the map until its caster is
     * visited here at or after nextShotAt.
     */
    public static void tickBalthakkBarrages(ServerLevel level, long now) {
        for (ServerPlayer caster : level.m_6907_()) {
            BalthakkBarrage barrage = BALTHAKK_BARRAGES.get(caster.m_20148_());
            if (barrage == null || now < barrage.nextShotAt)
                continue;
            updateBalthakkAim(caster, barrage);
            fireNextBalthakkShot(level, caster, barrage);
            if (!barrage.hasNext())
                BALTHAKK_BARRAGES.remove(caster.m_20148_());
        }
    }

    /**
     * Takes the shot index before incrementing it, so every call uses up one slot even when no
     * bolt comes out.
     */
    private static void fireNextBalthakkShot(ServerLevel level, ServerPlayer caster, BalthakkBarrage barrage) {
        int shot = barrage.shotIndex++;
        Vec3 origin, shotDirection;
        // Slots 0–4 belong to the caster and sit 72° apart on a ring of radius 0.22. The ring is
        // built from the barrage's right and up vectors, 0.72 blocks ahead of the eyes and lowered
        // by 0.12.
        if (shot < 5) {
            // The caster's own five bolts start on a small ring in front of the eyes, beginning at the top
            double angle = Math.PI * 2.0D * shot / 5.0D - Math.PI / 2.0D;
            Vec3 offset = barrage.right.m_82490_(Math.cos(angle) * 0.22D)
                    .m_82549_(barrage.up.m_82490_(Math.sin(angle) * 0.22D));
            origin = caster.m_146892_().m_82549_(barrage.direction.m_82490_(0.72D)).m_82549_(offset).m_82520_(0.0D, -0.12D, 0.0D);
            shotDirection = barrage.aim.m_82546_(origin).m_82541_();
        } else {
            // Slot 5 + k belongs to the k-th clone in sorted order.
            UUID cloneId = barrage.cloneShooters.get(shot - 5);
            Entity entity = level.m_8791_(cloneId);
            // A missing clone, one that is not an astral body, or one with m_6084_ false still
            // takes its 5-tick turn but fires nothing.
            if (!(entity instanceof AstralBodyEntity) || !entity.m_6084_()) {
                barrage.nextShotAt = level.m_46467_() + 5L;
                return;
            }
            AstralBodyEntity clone = (AstralBodyEntity)entity;
            // A clone fires from 78% of its m_20206_ height above its position, aimed at the
            // shared aim point.
            origin = clone.m_20182_().m_82520_(0.0D, clone.m_20206_() * 0.78D, 0.0D);
            shotDirection = barrage.aim.m_82546_(origin).m_82541_();
        }
        spawnBalthakkBolt(level, caster, origin, shotDirection);
        // Pitch rises 0.035 per slot, so slot 0 plays at 1.45 and slot 6 at 1.66.
        level.m_5594_(null, BlockPos.m_274446_(origin), SoundEvents.f_276532_, SoundSource.PLAYERS, 0.62F, 1.45F + shot * 0.035F);
        barrage.nextShotAt = level.m_46467_() + 5L;
    }

    /**
     * Recomputes the aim point and an orthonormal frame (direction, right, up) from the caster's
     * current view before each shot, so later shots follow the caster's aim.
     */
    private static void updateBalthakkAim(ServerPlayer caster, BalthakkBarrage barrage) {
        Vec3 start = caster.m_146892_();
        Vec3 direction = caster.m_20154_().m_82541_();
        Vec3 limit = start.m_82549_(direction.m_82490_(512.0D));
        double blockDistance = 0.0D;
        // Only trace as far as the chunks along the look direction are loaded
        for (int distance = 8; distance <= 128 && caster.m_284548_().m_46805_(BlockPos.m_274446_(start.m_82549_(direction.m_82490_(distance)))); distance += 8)
            blockDistance = distance;
        // blockDistance is the farthest 8-block step that is loaded, up to 128. If even 8 is not
        // loaded it stays 0, and the clip has zero length.
        BlockHitResult blockHit = caster.m_284548_().m_45547_(new ClipContext(start, start
                .m_82549_(direction.m_82490_(blockDistance)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // When no block is hit, the aim point is placed 512 blocks out, beyond the traced range.
        Vec3 end = (blockHit.m_6662_() == HitResult.Type.MISS) ? limit : blockHit.m_82450_();
        // Entities are searched within the smallest of 96, blockDistance and the distance to the
        // end. With every step loaded and no block hit, that is min(96, 128, 512) = 96.
        double entityMax = Math.min(96.0D, Math.min(blockDistance, Math.sqrt(start.m_82557_(end))));
        // Only valid living targets count, tested with hitboxes inflated by 0.3. An entity hit
        // pulls the aim point forward to that entity.
        EntityHitResult entityHit = ProjectileUtil.m_150175_(caster.m_284548_(), caster, start, start.m_82549_(direction.m_82490_(entityMax)), caster
                .m_20191_().m_82369_(direction.m_82490_(entityMax)).m_82400_(1.0D), e -> (e instanceof LivingEntity && isValidTarget(caster, (LivingEntity)e)), 0.3F);
        if (entityHit != null)
            end = entityHit.m_82450_();
        Vec3 lookDirection = end.m_82546_(start);
        // A near-zero vector would normalise badly, so the raw look direction is used instead.
        if (lookDirection.m_82556_() < 0.001D)
            lookDirection = direction;
        lookDirection = lookDirection.m_82541_();
        Vec3 right = lookDirection.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // Looking straight up or down makes the cross product with world up nearly zero. right is
        // then built from the yaw instead.
        if (right.m_82556_() < 0.001D) {
            double yaw = Math.toRadians(caster.m_146908_());
            right = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
        }
        barrage.aim = end;
        barrage.direction = lookDirection;
        barrage.right = right.m_82541_();
        // up = right × direction, which completes a right-handed frame perpendicular to the aim.
        barrage.up = barrage.right.m_82537_(lookDirection).m_82541_();
        setBalthakkAim(caster, end);
    }

    public static boolean tickBoltsOfBalthakk(ServerPlayer caster) {
        return false;
    }

    /**
     * Returns whether the barrage marker was set, then clears all barrage state.
     */
    public static boolean endBoltsOfBalthakk(ServerPlayer caster) {
        boolean active = caster.getPersistentData().m_128471_(BALTHAKK_ACTIVE);
        cleanupBoltsOfBalthakk(caster);
        return active;
    }

    /**
     * Drops the pending barrage, discards the entity stored under BALTHAKK_CONSTRUCT if it is
     * loaded, and removes every barrage key.
     */
    private static void cleanupBoltsOfBalthakk(ServerPlayer caster) {
        BALTHAKK_BARRAGES.remove(caster.m_20148_());
        if (caster.getPersistentData().m_128403_(BALTHAKK_CONSTRUCT)) {
            Entity barrel = caster.m_284548_().m_8791_(caster.getPersistentData().m_128342_(BALTHAKK_CONSTRUCT));
            if (barrel != null)
                barrel.m_146870_();
        }
        caster.getPersistentData().m_128473_(BALTHAKK_ACTIVE);
        caster.getPersistentData().m_128473_(BALTHAKK_TICKS);
        caster.getPersistentData().m_128473_(BALTHAKK_CONSTRUCT);
        caster.getPersistentData().m_128473_(BALTHAKK_AIM_X);
        caster.getPersistentData().m_128473_(BALTHAKK_AIM_Y);
        caster.getPersistentData().m_128473_(BALTHAKK_AIM_Z);
        caster.getPersistentData().m_128473_(BALTHAKK_AIM_UNTIL);
    }

    /**
     * Keeping the aim in the tag lets getBalthakkAim rebuild it from the player alone.
     */
    private static void setBalthakkAim(ServerPlayer caster, Vec3 endpoint) {
        caster.getPersistentData().m_128347_(BALTHAKK_AIM_X, endpoint.f_82479_);
        caster.getPersistentData().m_128347_(BALTHAKK_AIM_Y, endpoint.f_82480_);
        caster.getPersistentData().m_128347_(BALTHAKK_AIM_Z, endpoint.f_82481_);
    }

    /**
     * Besides answering, it clears barrage state once the aim window has passed, so callers that
     * only ask still tidy up expired markers.
     */
    public static boolean isBalthakkActive(ServerPlayer caster) {
        boolean active = (caster.getPersistentData().m_128471_(BALTHAKK_ACTIVE) && caster.getPersistentData().m_128454_(BALTHAKK_AIM_UNTIL) >= caster.m_284548_().m_46467_());
        if (!active && caster.getPersistentData().m_128471_(BALTHAKK_ACTIVE))
            cleanupBoltsOfBalthakk(caster);
        return active;
    }

    /**
     * Returns null unless the barrage is active. This read can trigger the cleanup in
     * isBalthakkActive.
     */
    public static Vec3 getBalthakkAim(ServerPlayer caster) {
        if (!isBalthakkActive(caster))
            return null;
        return new Vec3(caster.getPersistentData().m_128459_(BALTHAKK_AIM_X), caster.getPersistentData().m_128459_(BALTHAKK_AIM_Y), caster.getPersistentData().m_128459_(BALTHAKK_AIM_Z));
    }

    /**
     * The barrage aim comes first. Otherwise the aim is the live whip target at 55% of its
     * m_20206_ height. Returns null when neither exists.
     */
    public static Vec3 getCloneCombatAim(ServerPlayer caster) {
        Vec3 balthakk = getBalthakkAim(caster);
        if (balthakk != null)
            return balthakk;
        if (!caster.getPersistentData().m_128403_(WHIP_TARGET))
            return null;
        Entity target = caster.m_284548_().m_8791_(caster.getPersistentData().m_128342_(WHIP_TARGET));
        return (target != null && target.m_6084_()) ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D) : null;
    }

    /**
     * Only casters with the strange or loki superpower are handled. A caster with both is treated
     * as loki and moves only Loki decoys. Closing decoys are skipped.
     */
    public static void imitateCloneAttack(ServerPlayer caster) {
        boolean strange = SuperpowerUtil.hasSuperpower(caster, ResourceLocation.fromNamespaceAndPath("strangearts", "strange"));
        boolean loki = SuperpowerUtil.hasSuperpower(caster, ResourceLocation.fromNamespaceAndPath("strangearts", "loki"));
        if (!strange && !loki)
            return;
        for (AstralBodyEntity clone : caster.m_284548_().m_6443_(AstralBodyEntity.class, caster.m_20191_().m_82400_(32.0D), body ->
                (body.isDecoy() && !body.isClosing() && (loki ? body.isLokiDecoy() : !body.isLokiDecoy()) && body.getOwnerId().filter(caster.m_20148_()::equals).isPresent())))
            clone.imitateAttack();
    }

    /**
     * Mutable state of one pending barrage. updateBalthakkAim replaces aim and the frame vectors
     * before every shot.
     */
    private static final class BalthakkBarrage {
        private final List<UUID> cloneShooters;

        /**
         * Next slot to fire: 0–4 are the caster's shots, and 5 onward index cloneShooters.
         */
        private int shotIndex;

        /**
         * Game time of the next shot. It is set to 5 ticks after each fired or skipped slot.
         */
        private long nextShotAt;

        /**
         * These defaults apply only until the first updateBalthakkAim, which the cast runs before
         * its first shot.
         */
        private Vec3 aim = Vec3.f_82478_;

        private Vec3 direction = new Vec3(0.0D, 0.0D, 1.0D);

        private Vec3 right = new Vec3(1.0D, 0.0D, 0.0D);

        private Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);

        private BalthakkBarrage(List<UUID> cloneShooters, long now) {
            // Keeps an unmodifiable copy, so the shooter list is fixed when the barrage is cast.
            this.cloneShooters = List.copyOf(cloneShooters);
            this.nextShotAt = now;
        }

        /**
         * Total slots equal 5 plus the number of clones, so a caster without clones still fires
         * five bolts.
         */
        private boolean hasNext() {
            return (this.shotIndex < 5 + this.cloneShooters.size());
        }
    }

    /**
     * Requires the strange superpower and the progression node. Switching to a different power
     * first releases any telekinesis hold.
     */
    public static void setSelectedArsenalPower(ServerPlayer player, ArsenalPower power) {
        if (!SuperpowerUtil.hasSuperpower(player, ResourceLocation.fromNamespaceAndPath("strangearts", "strange")))
            return;
        if (!ProgressionService.require(player, ProgressionService.arsenalNode(power)))
            return;
        if (getSelectedArsenalPower(player) != power)
            StrangeTelekinesisService.release(player);
        player.getPersistentData().m_128359_(ARSENAL, power.name());
        player.m_5661_(Component.m_237115_("message.calrarex.arsenal.selected." + power.name().toLowerCase()), true);
    }

    public static ArsenalPower getSelectedArsenalPower(ServerPlayer player) {
        try {
            return ArsenalPower.valueOf(player.getPersistentData().m_128461_(ARSENAL));
        } catch (IllegalArgumentException ignored) {
            return ArsenalPower.ELDRITCH_WHIP;
        }
    }

    /**
     * Checks progression again at cast time, so a selection stored earlier cannot be cast after
     * losing the node.
     */
    public static void castSelectedArsenalPower(ServerPlayer player) {
        ArsenalPower selected = getSelectedArsenalPower(player);
        if (!ProgressionService.require(player, ProgressionService.arsenalNode(selected)))
            return;
        switch (selected) {
            case ELDRITCH_WHIP:
                castWhip(player);
                return;
            case MYSTIC_REVELATION:
                MysticRevelationService.cast(player);
                return;
            case MIRROR_DIMENSION:
                MirrorDimensionService.toggle(player);
                return;
            case TELEKINESIS:
                StrangeTelekinesisService.start(player);
                return;
            case IMAGES_OF_IKONN:
                castImages(player);
                return;
        }
    }

    /**
     * Toggles the whip: casting while a target is held releases it. The whip lasts 300 ticks,
     * matching the animation and the kind-0 construct.
     */
    private static void castWhip(ServerPlayer caster) {
        if (caster.getPersistentData().m_128403_(WHIP_TARGET)) {
            clearWhip(caster);
            caster.m_5661_(Component.m_237115_("message.calrarex.whip.released"), true);
            return;
        }
        // Prefers the entity under the crosshair within 20 blocks, then the nearest valid entity
        // within 8 that passes m_142582_.
        LivingEntity target = findCombatTarget(caster, 20.0D, 8.0D);
        if (target == null) {
            caster.m_5661_(Component.m_237115_("message.calrarex.no_target"), true);
            return;
        }
        caster.getPersistentData().m_128362_(WHIP_TARGET, target.m_20148_());
        long expires = caster.m_9236_().m_46467_() + 300L;
        caster.getPersistentData().m_128356_("calrarexWhipExpires", expires);
        CastAnimationService.start(caster, "eldritch_whip", 300, true);
        spawnConstruct(caster, target, 0, expires);
        caster.m_9236_().m_5594_(null, caster.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 0.85F, 1.55F);
        caster.m_5661_(Component.m_237115_("message.calrarex.whip.attached"), true);
    }

    /**
     * Closes the caster's existing non-Loki decoys within 32 blocks, then spawns five new ones.
     * The decoy argument is 3 with the Darkhold equipped and 1 otherwise.
     */
    private static void castImages(ServerPlayer caster) {
        CastAnimationService.pulse(caster, "images_of_ikonn");
        for (AstralBodyEntity old : caster.m_284548_().m_6443_(AstralBodyEntity.class, caster.m_20191_().m_82400_(32.0D), body ->
                (body.isDecoy() && !body.isLokiDecoy() && body.getOwnerId().filter(caster.m_20148_()::equals).isPresent())))
            old.startClosing();
        for (int i = 0; i < 5; i++) {
            AstralBodyEntity decoy = ModEntities.ASTRAL_BODY.get().m_20615_(caster.m_284548_());
            if (decoy != null) {
                decoy.makeDecoy(caster.m_20148_(), i, DarkholdService.hasEquipped(caster) ? 3 : 1);
                decoy.setOwner(caster);
                decoy.copyVisualsFrom(caster);
                // Clones stand on a circle in front of the caster, the caster taking the sixth slot
                double yawRadians = Math.toRadians(caster.m_6080_());
                Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
                Vec3 center = caster.m_20182_().m_82549_(forward.m_82490_(2.4D));
                // Both the circle's center and its radius are 2.4 blocks from the caster, so the
                // caster lies on the circle at playerAngle. The clones fill the other five 60°
                // steps.
                double playerAngle = Math.atan2(caster.m_20189_() - center.f_82481_, caster.m_20185_() - center.f_82479_);
                double angle = playerAngle + (i + 1) * Math.PI * 2.0D / 6.0D;
                double x = center.f_82479_ + Math.cos(angle) * 2.4D;
                double z = center.f_82481_ + Math.sin(angle) * 2.4D;
                // Points each clone at the center. The −90° converts the atan2 angle to the yaw
                // convention used for forward above, where yaw ψ faces (−sin ψ, cos ψ).
                float cloneYaw = (float)(Math.toDegrees(Math.atan2(center.f_82481_ - z, center.f_82479_ - x)) - 90.0D);
                decoy.m_7678_(x, caster.m_20186_(), z, cloneYaw, caster.m_146909_());
                caster.m_284548_().m_7967_(decoy);
            }
        }
        caster.m_284548_().m_8767_(MagicStyle.particle(caster, ParticleTypes.f_123809_), caster.m_20185_(), caster.m_20186_() + 1.0D, caster.m_20189_(), 110, 2.8D, 1.1D, 2.8D, 0.18D);
        caster.m_9236_().m_5594_(null, caster.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0F, 0.82F);
    }

    /**
     * For each caster holding a whip, the whip ends if the caster fails the liveness checks, the
     * whip has expired, the target is gone, or the target is beyond 24 blocks (576 = 24²).
     * Otherwise the target is pulled toward the caster and hurt periodically.
     */
    public static void tickWhips(ServerLevel level, long now) {
        for (ServerPlayer caster : level.m_6907_()) {
            if (!caster.getPersistentData().m_128403_(WHIP_TARGET))
                continue;
            if (!caster.m_6084_() || caster.m_5833_() || now >= caster.getPersistentData().m_128454_("calrarexWhipExpires")) {
                clearWhip(caster);
                continue;
            }
            Entity raw = level.m_8791_(caster.getPersistentData().m_128342_(WHIP_TARGET));
            LivingEntity target;
            if (raw instanceof LivingEntity && (target = (LivingEntity)raw).m_6084_() && !target.m_5833_()) {
                if (caster.m_20280_(target) > 576.0D || !isValidTarget(caster, target)) {
                    clearWhip(caster);
                    continue;
                }
                int cloneCount = activeCloneCount(level, caster, now);
                Vec3 pull = caster.m_20182_().m_82520_(0.0D, 0.35D, 0.0D).m_82546_(target.m_20182_());
                double distance = pull.m_82553_();
                // Within 2.8 blocks there is no pull. Strength grows linearly and caps at 0.22; at
                // 6.8 blocks it is 0.025 + 4·0.018 = 0.097.
                if (distance > 2.8D) {
                    double strength = Math.min(0.22D, 0.025D + (distance - 2.8D) * 0.018D);
                    Vec3 tug = pull.m_82541_().m_82490_(strength);
                    // With clones, the target is moved directly and its velocity zeroed, with
                    // sinking limited to −0.08. Without clones, the existing velocity is damped
                    // and the tug added, with at least 0.015 of lift.
                    if (cloneCount > 0) {
                        target.m_6478_(MoverType.SELF, new Vec3(tug.f_82479_, Math.max(-0.08D, tug.f_82480_ * 0.4D), tug.f_82481_));
                        target.m_20256_(Vec3.f_82478_);
                    } else {
                        Vec3 motion = target.m_20184_().m_82542_(0.76D, 0.88D, 0.76D).m_82520_(tug.f_82479_, Math.max(0.015D, tug.f_82480_ * 0.45D), tug.f_82481_);
                        target.m_20256_(motion);
                    }
                    target.f_19864_ = true;
                    target.f_19789_ = 0.0F;
                }
                // Refreshed every tick while clones exist, so the lock lapses 12 ticks after
                // clones vanish or the whip ends.
                if (cloneCount > 0)
                    target.getPersistentData().m_128356_("calrarexWhipLockedUntil", now + 12L);
                // Adding the caster's m_19879_ staggers the 10-tick pulse between casters.
                if ((now + caster.m_19879_()) % 10L == 0L) {
                    target.f_19802_ = 0;
                    // Effects last 16 ticks, longer than the 10-tick pulse, so they never lapse
                    // between pulses while the whip holds.
                    int slowness = (cloneCount == 0) ? 1 : 255;
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 16, slowness, false, false, true));
                    if (cloneCount > 0)
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 16, 255, false, false, true));
                    // Damage grows with clones: 0.45 with none, and 0.45 + 3·0.45 = 1.8 with
                    // three.
                    SkillDamageService.hurt(target, caster.m_269291_().m_269075_(caster), 0.45F + cloneCount * 0.45F);
                }
                continue;
            }
            clearWhip(caster);
        }
    }

    /**
     * A count cached at tick t is reused up to and including t+10, since validUntil is now+10 and
     * the check is inclusive.
     */
    private static int activeCloneCount(ServerLevel level, ServerPlayer caster, long now) {
        CloneCount cached = CLONE_COUNTS.get(caster.m_20148_());
        if (cached != null && cached.validUntil >= now)
            return cached.count;
        // Unlike the barrage search, closing decoys are excluded here.
        int count = level.m_6443_(AstralBodyEntity.class, caster.m_20191_().m_82400_(32.0D), body ->
                (body.isDecoy() && !body.isLokiDecoy() && !body.isClosing() && body.getOwnerId().filter(caster.m_20148_()::equals).isPresent())).size();
        CLONE_COUNTS.put(caster.m_20148_(), new CloneCount(count, now + 10L));
        return count;
    }

    /**
     * Stops the animation and removes the lock key from the target before the whip key is removed,
     * because both steps read it. It then closes any kind-0 constructs owned by the caster within
     * 96 blocks.
     */
    public static void clearWhip(ServerPlayer caster) {
        if (caster.getPersistentData().m_128403_(WHIP_TARGET))
            CastAnimationService.stop(caster, "eldritch_whip");
        if (caster.getPersistentData().m_128403_(WHIP_TARGET)) {
            Entity e = caster.m_284548_().m_8791_(caster.getPersistentData().m_128342_(WHIP_TARGET));
            if (e instanceof LivingEntity)
                e.getPersistentData().m_128473_("calrarexWhipLockedUntil");
        }
        caster.getPersistentData().m_128473_(WHIP_TARGET);
        caster.getPersistentData().m_128473_("calrarexWhipExpires");
        for (MysticConstructEntity construct : caster.m_284548_().m_6443_(MysticConstructEntity.class, caster.m_20191_().m_82400_(96.0D), construct ->
                (construct.getKind() == 0 && construct.getOwnerUuid().filter(caster.m_20148_()::equals).isPresent())))
            construct.startClosing();
    }

    /**
     * Quietly does nothing if the construct cannot be created.
     */
    private static void spawnConstruct(ServerPlayer caster, LivingEntity target, int kind, long expiresAt) {
        MysticConstructEntity construct = ModEntities.MYSTIC_CONSTRUCT.get().m_20615_(caster.m_284548_());
        if (construct == null)
            return;
        construct.configure(kind, caster, target, expiresAt);
        caster.m_284548_().m_7967_(construct);
    }

    /**
     * Returns the valid living entity nearest the eye along the look ray, limited by reach and the
     * first block hit. Returns null when none qualifies.
     */
    public static LivingEntity raycastLiving(ServerPlayer player, double reach) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = start.m_82549_(look.m_82490_(reach));
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double maximum = (block.m_6662_() == HitResult.Type.MISS) ? reach : start.m_82554_(block.m_82450_());
        Vec3 visibleEnd = start.m_82549_(look.m_82490_(maximum));
        LivingEntity best = null;
        // Distances are compared squared, so candidates must beat the squared block or reach
        // distance.
        double bestDistance = maximum * maximum;
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_()
                .m_82369_(look.m_82490_(maximum)).m_82400_(1.5D), living -> isValidTarget(player, living))) {
            // Each hitbox is inflated to at least 0.35 so thin entities are easier to hit.
            Optional<Vec3> hit = candidate.m_20191_().m_82400_(Math.max(0.35D, candidate.m_6143_())).m_82371_(start, visibleEnd);
            // A candidate the ray misses is still kept if its box lies within 1.5 blocks (2.25
            // squared) of the eye. It is then ranked by squared distance to its position.
            if (hit.isEmpty() && candidate.m_20191_().m_272282_(start) > 2.25D)
                continue;
            double distance = hit.<Double>map(start::m_82557_).orElseGet(() -> start.m_82557_(candidate.m_20182_()));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Falls back to the nearest valid entity within nearbyReach that passes m_142582_, ranked by
     * squared distance. Returns null if none exists.
     */
    private static LivingEntity findCombatTarget(ServerPlayer player, double aimReach, double nearbyReach) {
        LivingEntity aimed = raycastLiving(player, aimReach);
        if (aimed != null)
            return aimed;
        return player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(nearbyReach), living ->
                (isValidTarget(player, living) && player.m_142582_(living))).stream()
                .min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    /**
     * Rejects the player itself, entities with m_6084_ false or m_5833_ true, and every
     * AstralBodyEntity.
     */
    private static boolean isValidTarget(ServerPlayer player, LivingEntity living) {
        return (living != player && living.m_6084_() && !living.m_5833_() && !(living instanceof AstralBodyEntity));
    }

    /**
     * A clone count and the last game tick at which it may still be reused.
     */
    private record CloneCount(int count, long validUntil) {}
}
