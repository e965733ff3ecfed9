/*
 * Defines a stationary, one-way portal entity that moves living entities that cross its circular
 * opening to a stored target position, dimension and orientation. All of its configuration is held
 * in synced entity data, so clients read the same size, target and closing state that the server
 * sets through configure or loads from saved data. Each server tick scans nearby entities and
 * teleports those whose last movement crossed the opening plane; tryTeleportFast does the same
 * check for a swept movement supplied by a caller. A per-entity cooldown in persistent data stops
 * repeat triggers, and a closing countdown shrinks the portal before it is removed.
 */
package br.com.calrarex.strange.entity;

import br.com.calrarex.strange.registry.ModEntities;
import br.com.calrarex.strange.service.MagicStyle;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * Portal entity whose dark-magic flag is kept in synced data and refreshed from its owner through
 * MagicStyle.
 */
public final class MysticPortalEntity extends Entity implements StyledMagic {
    @Override
    public boolean isDarkMagic() { return f_19804_.m_135370_(DARK); }

    @Override
    public void setDarkMagic(boolean dark) { f_19804_.m_135381_(DARK, dark); }

    /**
     * Every portal setting is a synced data field, so changes made on the server reach clients;
     * target coordinates are stored as floats and lose precision beyond float range.
     */
    private static final EntityDataAccessor<Boolean> DARK = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> OWNER = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> PAIR = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> LABEL = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> TARGET_DIMENSION = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> TARGET_X = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_Y = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_Z = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_YAW = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_PITCH = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> CENTERED = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> PORTAL_SIZE = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> CLOSING_TICKS = SynchedEntityData.m_135353_(MysticPortalEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Persistent-data key on the travelling entity holding the server tick before which no portal
     * here will move it again.
     */
    private static final String PORTAL_COOLDOWN = "calrarexPortalCooldownServerTick";
    /**
     * Number of ticks a closing portal shrinks for before it is removed.
     */
    public static final int CLOSE_DURATION = 24;

    public MysticPortalEntity(EntityType<? extends MysticPortalEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public MysticPortalEntity(Level level) { this(ModEntities.MYSTIC_PORTAL.get(), level); }

    /**
     * Initial synced values: empty owner and pair strings, the label "Portal", a target at 0,64,0,
     * size 3 and no closing countdown.
     */
    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DARK, false);
        f_19804_.m_135372_(OWNER, "");
        f_19804_.m_135372_(PAIR, "");
        f_19804_.m_135372_(LABEL, "Portal");
        f_19804_.m_135372_(TARGET_DIMENSION, Level.f_46428_.m_135782_().toString());
        f_19804_.m_135372_(TARGET_X, 0.0F);
        f_19804_.m_135372_(TARGET_Y, 64.0F);
        f_19804_.m_135372_(TARGET_Z, 0.0F);
        f_19804_.m_135372_(TARGET_YAW, 0.0F);
        f_19804_.m_135372_(TARGET_PITCH, 0.0F);
        f_19804_.m_135372_(CENTERED, false);
        f_19804_.m_135372_(PORTAL_SIZE, 3);
        f_19804_.m_135372_(CLOSING_TICKS, 0);
    }

    /**
     * Shorthand for a base-anchored portal with level target pitch.
     */
    public void configure(UUID owner, UUID pair, String label, ResourceKey<Level> targetDimension, Vec3 targetPos, float targetYaw, int size) {
        configure(owner, pair, label, targetDimension, targetPos, targetYaw, 0.0F, size, false);
    }

    /**
     * Owner is written before MagicStyle.refresh so the style lookup sees the new owner; UUIDs and
     * the dimension key are stored as strings.
     */
    public void configure(UUID owner, UUID pair, String label, ResourceKey<Level> targetDimension, Vec3 targetPos, float targetYaw, float targetPitch, int size, boolean centered) {
        f_19804_.m_135381_(OWNER, owner.toString());
        MagicStyle.refresh(this, owner);
        f_19804_.m_135381_(PAIR, pair.toString());
        f_19804_.m_135381_(LABEL, label);
        f_19804_.m_135381_(TARGET_DIMENSION, targetDimension.m_135782_().toString());
        f_19804_.m_135381_(TARGET_X, (float) targetPos.f_82479_);
        f_19804_.m_135381_(TARGET_Y, (float) targetPos.f_82480_);
        f_19804_.m_135381_(TARGET_Z, (float) targetPos.f_82481_);
        f_19804_.m_135381_(TARGET_YAW, targetYaw);
        f_19804_.m_135381_(TARGET_PITCH, targetPitch);
        f_19804_.m_135381_(CENTERED, centered);
        // Size is clamped to 1..10, so 0 becomes 1 and 15 becomes 10.
        f_19804_.m_135381_(PORTAL_SIZE, Math.max(1, Math.min(10, size)));
        // Recomputes the hit box because its size follows the portal size.
        m_6210_();
    }

    /**
     * Owner and pair read back through parseUuid, so an unset or malformed value yields the
     * all-zero UUID instead of throwing.
     */
    public UUID getOwnerId() { return parseUuid(f_19804_.m_135370_(OWNER)); }
    public UUID getPairId() { return parseUuid(f_19804_.m_135370_(PAIR)); }
    public String getLabel() { return f_19804_.m_135370_(LABEL); }
    public Vec3 getTargetPosition() { return new Vec3(f_19804_.m_135370_(TARGET_X), f_19804_.m_135370_(TARGET_Y), f_19804_.m_135370_(TARGET_Z)); }
    public float getTargetYaw() { return f_19804_.m_135370_(TARGET_YAW); }
    public float getTargetPitch() { return f_19804_.m_135370_(TARGET_PITCH); }
    public boolean isCenteredPlacement() { return f_19804_.m_135370_(CENTERED); }
    public int getPortalSize() { return f_19804_.m_135370_(PORTAL_SIZE); }
    /**
     * Parses the stored dimension string back into a resource location; teleport gives up if this
     * returns null.
     */
    public ResourceLocation getTargetDimensionId() { return ResourceLocation.m_135820_(f_19804_.m_135370_(TARGET_DIMENSION)); }
    public boolean isClosing() { return f_19804_.m_135370_(CLOSING_TICKS) > 0; }

    /**
     * For base-anchored portals the entity position is the bottom of the ring, so the centre is
     * raised half the size along the portal's up axis, built from its facing; size 3 puts the
     * centre 1.5 blocks up that axis.
     */
    public Vec3 getOpeningCenter() {
        if (isCenteredPlacement()) return m_20182_();
        Vec3 forward = Vec3.m_82498_(m_146909_(), m_146908_()).m_82541_();
        Vec3 right = new Vec3(0.0D, 1.0D, 0.0D).m_82537_(forward);
        // When the portal faces straight up or down the cross product with world up is near zero,
        // so world east is used as the sideways axis.
        if (right.m_82556_() < 0.001D) right = new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 up = forward.m_82537_(right.m_82541_()).m_82541_();
        return m_20182_().m_82549_(up.m_82490_(getPortalSize() * 0.5D));
    }

    /**
     * Mirror of getOpeningCenter at the destination: centred portals treat the stored target as
     * the bottom and raise it by half the size.
     */
    public Vec3 getTargetOpeningCenter() {
        return isCenteredPlacement() ? getTargetPosition().m_82520_(0.0D, getPortalSize() * 0.5D, 0.0D) : getTargetPosition();
    }

    /**
     * Starts the countdown only once, so repeated calls do not restart the shrink.
     */
    public void startClosing() {
        if (!isClosing()) f_19804_.m_135381_(CLOSING_TICKS, CLOSE_DURATION);
    }

    /**
     * Returns 1 while open, else the remaining fraction; with 12 ticks left and partialTick 0.5 it
     * gives (12 - 0.5) / 24 ≈ 0.48.
     */
    public float getClosingScale(float partialTick) {
        if (!isClosing()) return 1.0F;
        return Math.max(0.0F, (f_19804_.m_135370_(CLOSING_TICKS) - partialTick) / (float) CLOSE_DURATION);
    }

    /**
     * Falls back to the all-zero UUID for any string that is not a valid UUID.
     */
    private static UUID parseUuid(String raw) {
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return new UUID(0L, 0L);
        }
    }

    /**
     * Per-tick logic: refresh style, hold still, handle auto-close and closing, then teleport
     * crossing entities on the server.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Re-reads the owner's magic style once every 20 ticks.
        if (f_19797_ % 20 == 0) MagicStyle.refresh(this, getOwnerId());
        // Zeroes velocity each tick so the portal stays where it was placed.
        m_20256_(Vec3.f_82478_);

        // A positive game time stored in the portal's persistent data makes the server begin
        // closing once that time is reached; a missing value reads as 0 and disables it.
        long autoCloseAt = getPersistentData().m_128454_("calrarexAutoCloseAt");
        if (!m_9236_().f_46443_ && autoCloseAt > 0L && m_9236_().m_46467_() >= autoCloseAt) {
            startClosing();
        }

        // While closing, only the server counts down and removes the entity at zero; both sides
        // return early so a closing portal never teleports anything.
        if (isClosing()) {
            if (!m_9236_().f_46443_) {
                int remaining = f_19804_.m_135370_(CLOSING_TICKS) - 1;
                if (remaining <= 0) m_146870_();
                else f_19804_.m_135381_(CLOSING_TICKS, remaining);
            }
            return;
        }

        if (m_9236_() instanceof ServerLevel serverLevel) {
            long serverTick = serverLevel.m_7654_().m_129921_();
            // Scan box grows with size: 3 × 0.55 + 0.72 = 2.37 blocks around the hit box.
            for (Entity entity : serverLevel.m_6249_(this, m_20191_().m_82400_(getPortalSize() * 0.55D + 0.72D), this::canTeleport)) {
                CompoundTag data = entity.getPersistentData();
                // The separate "calrarexPortalCooldown" key is deleted on each scan, leaving only
                // the server-tick key to govern cooldown.
                data.m_128473_("calrarexPortalCooldown");
                // Entities still inside their cooldown window are skipped before the crossing
                // test.
                if (data.m_128454_(PORTAL_COOLDOWN) > serverTick) continue;
                if (!crossedOpening(entity)) continue;
                teleport(entity, serverLevel, serverTick);
            }
        }
    }

    /**
     * Excludes dead entities, portals of either kind, astral bodies and entities riding something.
     */
    private boolean canTeleport(Entity entity) {
        return entity.m_6084_()
            && !(entity instanceof MysticPortalEntity)
            && !(entity instanceof AstralBodyEntity)
            && !(entity instanceof Portal)
            && !entity.m_20159_();
    }

    /**
     * Checks a swept feet movement against every open portal near the path and teleports through
     * the one crossed earliest; returns true only when a teleport happened, and only on the
     * server.
     */
    public static boolean tryTeleportFast(Entity entity, Vec3 previousFeetPos, Vec3 currentFeetPos) {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return false;
        if (!entity.m_6084_()
            || entity instanceof MysticPortalEntity
            || entity instanceof AstralBodyEntity
            || entity instanceof Portal
            || entity.m_20159_()) {
            return false;
        }
        long serverTick = serverLevel.m_7654_().m_129921_();
        if (entity.getPersistentData().m_128454_(PORTAL_COOLDOWN) > serverTick) return false;

        // Widens the search box by the entity size: width 0.6 gives max(0.40, 0.50) = 0.5 and
        // height 1.8 gives max(0.40, 1.10) = 1.1.
        double horizontalPadding = Math.max(0.40D, entity.m_20205_() * 0.5D + 0.20D);
        double verticalPadding = Math.max(0.40D, entity.m_20206_() * 0.5D + 0.20D);
        AABB travelledBox = new AABB(previousFeetPos, currentFeetPos).m_82377_(horizontalPadding, verticalPadding, horizontalPadding);
        MysticPortalEntity chosen = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        // Same eligibility as canTeleport, plus closing portals are ignored here since this path
        // bypasses tick.
        for (MysticPortalEntity portal : serverLevel.m_6443_(MysticPortalEntity.class, travelledBox, candidate -> !candidate.isClosing() && candidate.canTeleport(entity))) {
            double distance = portal.crossingParameter(entity, previousFeetPos, currentFeetPos);
            // Smallest crossing parameter wins, so the portal reached first along the path is
            // used; negative means no crossing.
            if (distance >= 0.0D && distance < bestDistance) {
                bestDistance = distance;
                chosen = portal;
            }
        }
        if (chosen == null) return false;
        chosen.teleport(entity, serverLevel, serverTick);
        return true;
    }

    /**
     * Uses the entity's previous-tick position against its current one as the movement segment.
     */
    private boolean crossedOpening(Entity entity) {
        Vec3 previous = new Vec3(entity.f_19854_, entity.f_19855_, entity.f_19856_);
        Vec3 current = entity.m_20182_();
        return crossingParameter(entity, previous, current) >= 0.0D;
    }

    /**
     * Returns the fraction 0..1 along the movement at which the body midpoint passes through the
     * opening disk, or -1 when it does not.
     */
    private double crossingParameter(Entity entity, Vec3 previousFeetPos, Vec3 currentFeetPos) {
        // Plane normal points opposite the portal's facing, so a positive side value means the
        // body is past the plane.
        Vec3 forward = Vec3.m_82498_(m_146909_(), m_146908_()).m_82490_(-1.0D).m_82541_();
        Vec3 right = new Vec3(0.0D, 1.0D, 0.0D).m_82537_(forward);
        // For vertical facings the sideways axis is taken from the yaw direction instead.
        if (right.m_82556_() < 0.001D) right = normalFromYaw(m_146908_()).m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        right = right.m_82541_();
        Vec3 up = forward.m_82537_(right).m_82541_();

        // Same opening centre rule as getOpeningCenter.
        Vec3 center = isCenteredPlacement() ? m_20182_() : m_20182_().m_82549_(up.m_82490_(getPortalSize() * 0.5D));
        // Both ends are lifted by half the entity height so the crossing is tested at the body
        // midpoint, not the feet.
        Vec3 previous = previousFeetPos.m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        Vec3 current = currentFeetPos.m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        double fromSide = previous.m_82546_(center).m_82526_(forward);
        double toSide = current.m_82546_(center).m_82526_(forward);
        // The movement must start before the plane, allowing a small dead-band.
        if (fromSide >= 0.12D) return -1.0D;
        // Reject movement that ends clearly on the wrong side, does not advance, or barely moves.
        if (toSide < -0.12D || toSide <= fromSide || Math.abs(fromSide - toSide) < 1.0E-5D) return -1.0D;
        // Linear interpolation of the plane crossing: fromSide -0.3 and toSide 0.2 give -0.3 /
        // -0.5 = 0.6, then clamped to 0..1.
        double interpolation = fromSide / (fromSide - toSide);
        interpolation = Math.max(0.0D, Math.min(1.0D, interpolation));
        Vec3 intersection = previous.m_165921_(current, interpolation);
        Vec3 local = intersection.m_82546_(center);
        double lateral = local.m_82526_(right);
        double vertical = local.m_82526_(up);
        // Radius is slightly inside half the size plus a width allowance capped at 0.28; size 3
        // and width 0.6 give 1.4775 + 0.108 = 1.5855.
        double effectiveRadius = getPortalSize() * 0.5D * 0.985D + Math.min(0.28D, entity.m_20205_() * 0.18D);
        // Compares squared distance within the plane to the squared radius, avoiding a square
        // root.
        return lateral * lateral + vertical * vertical <= effectiveRadius * effectiveRadius ? interpolation : -1.0D;
    }

    /**
     * Maps the entity's offset from the source opening into the target frame and moves it there,
     * with separate paths for same-level moves, players and other entities across dimensions.
     */
    private void teleport(Entity entity, ServerLevel sourceLevel, long serverTick) {
        ResourceLocation id = getTargetDimensionId();
        // Silently does nothing if the dimension id is unparseable or the level is not loaded.
        if (id == null) return;
        ResourceKey<Level> targetKey = ResourceKey.m_135785_(Registries.f_256858_, id);
        ServerLevel targetLevel = sourceLevel.m_7654_().m_129880_(targetKey);
        if (targetLevel == null) return;
        // Entities carrying passengers may only be moved within the same level.
        if (entity.m_20160_() && sourceLevel != targetLevel) return;

        // Source frame from the portal's own rotation, with the same vertical-facing fallback as
        // getOpeningCenter.
        Vec3 sourceForward = Vec3.m_82498_(m_146909_(), m_146908_()).m_82541_();
        Vec3 sourceRight = new Vec3(0.0D, 1.0D, 0.0D).m_82537_(sourceForward);
        if (sourceRight.m_82556_() < 0.001D) sourceRight = new Vec3(1.0D, 0.0D, 0.0D);
        sourceRight = sourceRight.m_82541_();
        Vec3 sourceUp = sourceForward.m_82537_(sourceRight).m_82541_();
        Vec3 sourceCenter = isCenteredPlacement() ? m_20182_() : m_20182_().m_82549_(sourceUp.m_82490_(getPortalSize() * 0.5D));

        // Target frame from the stored target yaw and pitch.
        Vec3 targetForward = Vec3.m_82498_(getTargetPitch(), getTargetYaw()).m_82541_();
        Vec3 targetRight = new Vec3(0.0D, 1.0D, 0.0D).m_82537_(targetForward);
        if (targetRight.m_82556_() < 0.001D) targetRight = new Vec3(1.0D, 0.0D, 0.0D);
        targetRight = targetRight.m_82541_();
        Vec3 targetUp = targetForward.m_82537_(targetRight).m_82541_();
        Vec3 targetOpeningCenter = isCenteredPlacement() ? getTargetPosition().m_82520_(0.0D, getPortalSize() * 0.5D, 0.0D) : getTargetPosition();

        // The body midpoint; the half height is taken off again when the destination is computed.
        Vec3 sourceMidpoint = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        Vec3 radial = sourceMidpoint.m_82546_(sourceCenter);
        // Keeps the sideways and vertical offsets but places the body at least 0.18 blocks in
        // front of the target opening, so it never lands behind that plane.
        Vec3 targetMidpoint = targetOpeningCenter
            .m_82549_(targetRight.m_82490_(radial.m_82526_(sourceRight)))
            .m_82549_(targetUp.m_82490_(radial.m_82526_(sourceUp)))
            .m_82549_(targetForward.m_82490_(Math.max(0.18D, radial.m_82526_(sourceForward))));
        Vec3 destinationPos = targetMidpoint.m_82520_(0.0D, -entity.m_20206_() * 0.5D, 0.0D);
        // Velocity and look direction are re-expressed in the target frame, so moving into the
        // portal continues out of the target facing.
        Vec3 destinationMotion = transformVector(entity.m_20184_(), sourceRight, sourceUp, sourceForward, targetRight, targetUp, targetForward);
        Vec3 directedLook = transformVector(Vec3.m_82498_(entity.m_146909_(), entity.m_146908_()), sourceRight, sourceUp, sourceForward, targetRight, targetUp, targetForward).m_82541_();
        // Converts the mapped look vector back to angles; this inverts normalFromYaw, e.g. (-1, 0,
        // 0) gives atan2(1, 0) = 90 degrees yaw.
        float destinationYaw = (float) Math.toDegrees(Math.atan2(-directedLook.f_82479_, directedLook.f_82481_));
        float destinationPitch = (float) Math.toDegrees(Math.atan2(-directedLook.f_82480_, Math.sqrt(directedLook.f_82479_ * directedLook.f_82479_ + directedLook.f_82481_ * directedLook.f_82481_)));

        // The cooldown is set before moving so the entity cannot trigger a portal again right away.
        entity.getPersistentData().m_128356_(PORTAL_COOLDOWN, serverTick + 6L);
        // Same-level moves: players are moved through their connection so the client position is
        // corrected, others are moved directly; fall distance is cleared.
        if (sourceLevel == targetLevel) {
            if (entity instanceof ServerPlayer serverPlayer) serverPlayer.f_8906_.m_9774_(destinationPos.f_82479_, destinationPos.f_82480_, destinationPos.f_82481_, destinationYaw, destinationPitch);
            else entity.m_6021_(destinationPos.f_82479_, destinationPos.f_82480_, destinationPos.f_82481_);
            entity.m_146922_(destinationYaw);
            entity.m_146926_(destinationPitch);
            entity.m_5616_(destinationYaw);
            entity.m_20256_(destinationMotion);
            entity.f_19864_ = true;
            entity.f_19789_ = 0.0F;
            return;
        }
        // Players changing dimension go through Immersive Portals' teleportation manager, then get
        // rotation, position, motion and a fresh cooldown based on the target server's tick.
        if (entity instanceof ServerPlayer serverPlayer) {
            IPGlobal.serverTeleportationManager.forceTeleportPlayer(serverPlayer, targetLevel.m_46472_(), destinationPos);
            serverPlayer.m_146922_(destinationYaw);
            serverPlayer.m_146926_(destinationPitch);
            serverPlayer.m_5616_(destinationYaw);
            serverPlayer.f_8906_.m_9774_(destinationPos.f_82479_, destinationPos.f_82480_, destinationPos.f_82481_, destinationYaw, destinationPitch);
            serverPlayer.m_20256_(destinationMotion);
            serverPlayer.f_19864_ = true;
            serverPlayer.getPersistentData().m_128356_(PORTAL_COOLDOWN, targetLevel.m_7654_().m_129921_() + 6L);
            serverPlayer.f_19789_ = 0.0F;
            return;
        }
        // Other entities change dimension with a teleporter that supplies the computed position,
        // motion and rotation instead of vanilla portal placement.
        Entity moved = entity.changeDimension(targetLevel, new ITeleporter() {
            @Override
            public PortalInfo getPortalInfo(Entity teleported, ServerLevel destination, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                return new PortalInfo(destinationPos, destinationMotion, destinationYaw, destinationPitch);
            }

            @Override
            public Entity placeEntity(Entity teleported, ServerLevel currentWorld, ServerLevel destinationWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
                // The repositioned entity is the copy in the new level, so cooldown and fall
                // distance are set on it, not on the original.
                Entity repositioned = repositionEntity.apply(false);
                repositioned.m_7678_(destinationPos.f_82479_, destinationPos.f_82480_, destinationPos.f_82481_, destinationYaw, destinationPitch);
                repositioned.m_20256_(destinationMotion);
                repositioned.getPersistentData().m_128356_(PORTAL_COOLDOWN, destinationWorld.m_7654_().m_129921_() + 6L);
                repositioned.f_19789_ = 0.0F;
                return repositioned;
            }
        });
        // changeDimension may return null, in which case nothing more is done.
        if (moved != null) moved.f_19789_ = 0.0F;
    }

    /**
     * Takes the vector's components along the three source axes and rebuilds it on the target
     * axes; motion of 0.5 along sourceForward becomes 0.5 along targetForward.
     */
    private static Vec3 transformVector(Vec3 vector, Vec3 sourceRight, Vec3 sourceUp, Vec3 sourceForward, Vec3 targetRight, Vec3 targetUp, Vec3 targetForward) {
        return targetRight.m_82490_(vector.m_82526_(sourceRight))
            .m_82549_(targetUp.m_82490_(vector.m_82526_(sourceUp)))
            .m_82549_(targetForward.m_82490_(vector.m_82526_(sourceForward)));
    }

    /**
     * Horizontal unit direction for a yaw in degrees: yaw 0 gives +Z and yaw 90 gives -X.
     */
    public static Vec3 normalFromYaw(float yaw) {
        double radians = Math.toRadians(yaw);
        return new Vec3(-Math.sin(radians), 0.0D, Math.cos(radians));
    }

    /**
     * Restores the synced fields from saved data; missing string keys become empty and missing
     * numbers zero.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        setDarkMagic(tag.m_128471_("DarkMagic"));
        f_19804_.m_135381_(OWNER, tag.m_128461_("Owner"));
        f_19804_.m_135381_(PAIR, tag.m_128461_("Pair"));
        f_19804_.m_135381_(LABEL, tag.m_128461_("Label"));
        f_19804_.m_135381_(TARGET_DIMENSION, tag.m_128461_("TargetDimension"));
        f_19804_.m_135381_(TARGET_X, tag.m_128457_("TargetX"));
        f_19804_.m_135381_(TARGET_Y, tag.m_128457_("TargetY"));
        f_19804_.m_135381_(TARGET_Z, tag.m_128457_("TargetZ"));
        f_19804_.m_135381_(TARGET_YAW, tag.m_128457_("TargetYaw"));
        f_19804_.m_135381_(TARGET_PITCH, tag.m_128457_("TargetPitch"));
        f_19804_.m_135381_(CENTERED, tag.m_128471_("CenteredPlacement"));
        // A saved size is clamped to 1..10; an absent key falls back to the default 3.
        f_19804_.m_135381_(PORTAL_SIZE, tag.m_128441_("PortalSize") ? Math.max(1, Math.min(10, tag.m_128451_("PortalSize"))) : 3);
        m_6210_();
        // Restoring a nonzero count resumes an interrupted closing animation.
        f_19804_.m_135381_(CLOSING_TICKS, tag.m_128451_("ClosingTicks"));
    }

    /**
     * Writes every synced field so a reload restores the portal exactly, including any closing
     * countdown.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128379_("DarkMagic", isDarkMagic());
        tag.m_128359_("Owner", f_19804_.m_135370_(OWNER));
        tag.m_128359_("Pair", f_19804_.m_135370_(PAIR));
        tag.m_128359_("Label", f_19804_.m_135370_(LABEL));
        tag.m_128359_("TargetDimension", f_19804_.m_135370_(TARGET_DIMENSION));
        tag.m_128350_("TargetX", f_19804_.m_135370_(TARGET_X));
        tag.m_128350_("TargetY", f_19804_.m_135370_(TARGET_Y));
        tag.m_128350_("TargetZ", f_19804_.m_135370_(TARGET_Z));
        tag.m_128350_("TargetYaw", f_19804_.m_135370_(TARGET_YAW));
        tag.m_128350_("TargetPitch", f_19804_.m_135370_(TARGET_PITCH));
        tag.m_128379_("CenteredPlacement", f_19804_.m_135370_(CENTERED));
        tag.m_128405_("PortalSize", f_19804_.m_135370_(PORTAL_SIZE));
        tag.m_128405_("ClosingTicks", f_19804_.m_135370_(CLOSING_TICKS));
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6097_() { return false; }
    /**
     * Square hit box slightly larger than the portal: size 3 gives 3.35 by 3.35.
     */
    @Override public EntityDimensions m_6972_(Pose pose) {
        float size = Math.max(1.0F, getPortalSize()) + 0.35F;
        return EntityDimensions.m_20398_(size, size);
    }

    /**
     * When a size change arrives through synced data, clients also refresh the hit box.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (PORTAL_SIZE.equals(key)) m_6210_();
    }
}
