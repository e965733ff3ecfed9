// Stand-in for Minecraft `net.minecraft.world.entity.Entity`: position, motion, box, rotation, synced data, tags, persistent data, riding, removal and NBT save/load.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.network.NetworkHooks;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final EntityDataSerializer<Pose> POSE_SERIALIZER = new EntityDataSerializer<>() {};
    private static final EntityDataSerializer<Boolean> FLAG_SERIALIZER = new EntityDataSerializer<>() {};
    private static final EntityDataAccessor<Pose> DATA_POSE = SynchedEntityData.m_135353_(Entity.class, POSE_SERIALIZER);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.m_135353_(Entity.class, FLAG_SERIALIZER);
    private static final EntityDataAccessor<Boolean> DATA_INVISIBLE = SynchedEntityData.m_135353_(Entity.class, FLAG_SERIALIZER);
    private static final EntityDataAccessor<Boolean> DATA_SHIFT_KEY_DOWN = SynchedEntityData.m_135353_(Entity.class, FLAG_SERIALIZER);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    /** entityData: the synced values of this entity. */
    protected final SynchedEntityData f_19804_;

    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround;
    private boolean invulnerable;
    private int ticksFrozen;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    /** xo, yo, zo: position at the start of the current tick. */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** yRotO, xRotO: rotation at the start of the current tick. */
    public float f_19859_;
    public float f_19860_;
    /** tickCount */
    public int f_19797_;
    /** fallDistance */
    public float f_19789_;
    /** noPhysics: moves through blocks. */
    public boolean f_19794_;
    /** invulnerableTime: damage cooldown ticks. */
    public int f_19802_;
    /** hurtMarked: motion changed, to be sent to the client. */
    public boolean f_19864_;
    /** horizontalCollision: the last move was stopped sideways by a block. */
    public boolean f_19862_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.dimensions;
        this.f_19804_ = new SynchedEntityData(this);
        f_19804_.m_135372_(DATA_POSE, Pose.STANDING);
        f_19804_.m_135372_(DATA_NO_GRAVITY, false);
        f_19804_.m_135372_(DATA_INVISIBLE, false);
        f_19804_.m_135372_(DATA_SHIFT_KEY_DOWN, false);
        m_8097_();
        m_6034_(0.0D, 0.0D, 0.0D);
        this.eyeHeight = dimensions.f_20378_ * 0.85F;
    }

    // ---- synced data and subclass hooks -------------------------------------------------------

    /** defineSynchedData: subclasses define their synced values here. */
    protected void m_8097_() {
    }

    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {
    }

    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {
    }

    /** onSyncedDataUpdated: called when a synced value changes. */
    public void m_7350_(EntityDataAccessor<?> key) {
        if (DATA_POSE.equals(key)) {
            m_6210_();
        }
    }

    /** The synced values (the client mirror copies them from the server copy). */
    public SynchedEntityData getEntityData() {
        return f_19804_;
    }

    // ---- identity ----------------------------------------------------------------------------

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getId: numeric id, unique in this process. */
    public int m_19879_() {
        return id;
    }

    /** setId (the client mirror takes the server copy's id). */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID */
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** Moves this entity object to another level (dimension change of a player). */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        // This shares the level's random here; Minecraft's Entity has its own random source.
        return level.m_213780_();
    }

    /** damageSources */
    public DamageSources m_269291_() {
        // A new factory on every call here; Minecraft returns the level's shared one.
        return new DamageSources();
    }

    /** getName: the type's translated name. */
    public Component m_7755_() {
        ResourceLocation key = EntityType.m_20613_(type);
        return Component.m_237115_(key == null ? "entity.unknown" : "entity." + key.m_135827_() + "." + key.m_135815_());
    }

    /** getDisplayName */
    public Component m_5446_() {
        return m_7755_();
    }

    /** isAlliedTo: no teams in the stand-in game. */
    public boolean m_7307_(Entity other) {
        return false;
    }

    // ---- position ----------------------------------------------------------------------------

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    /** getX */
    public double m_20185_() {
        return position.f_82479_;
    }

    /** getY */
    public double m_20186_() {
        return position.f_82480_;
    }

    /** getZ */
    public double m_20189_() {
        return position.f_82481_;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
    }

    /** setPosRaw: stores the position and moves the box along. */
    public void m_20343_(double x, double y, double z) {
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
        }
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        bb = m_142242_();
    }

    /** setPos(Vec3) */
    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** moveTo(Vec3): sets the position and the previous position. */
    public void m_20219_(Vec3 pos) {
        m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, m_146908_(), m_146909_());
    }

    /** moveTo(x, y, z, yaw, pitch): sets position and rotation, previous values included. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
        m_146867_();
    }

    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z) {
        // This moves on any level and leaves passengers where they are; Minecraft's teleportTo
        // acts only on a server level and carries the passengers along.
        m_7678_(x, y, z, m_146908_(), m_146909_());
    }

    /** setOldPosAndRot */
    public void m_146867_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** getPosition(partialTick): interpolated between the previous and current position. */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partialTick,
                f_19855_ + (m_20186_() - f_19855_) * partialTick,
                f_19856_ + (m_20189_() - f_19856_) * partialTick);
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 point) {
        double dx = m_20185_() - point.f_82479_;
        double dy = m_20186_() - point.f_82480_;
        double dz = m_20189_() - point.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- rotation and eyes -------------------------------------------------------------------

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot */
    public void m_146922_(float yaw) {
        if (Float.isFinite(yaw)) {
            yRot = yaw;
        }
    }

    /** setXRot */
    public void m_146926_(float pitch) {
        if (Float.isFinite(pitch)) {
            // Clamped to -90..90 here; Minecraft's setXRot stores any finite pitch and clamps only
            // when the entity turns.
            xRot = Math.max(-90.0F, Math.min(90.0F, pitch));
        }
    }

    /** getYHeadRot */
    public float m_6080_() {
        return yHeadRot;
    }

    /** setYHeadRot */
    public void m_5616_(float yaw) {
        // Stored for every entity here; Minecraft's Entity ignores it, and only living entities
        // keep a head yaw.
        yHeadRot = yaw;
    }

    /** getEyeHeight */
    public float m_20192_() {
        return eyeHeight;
    }

    /** getEyeY */
    public double m_20188_() {
        return m_20186_() + eyeHeight;
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    /** getEyePosition(partialTick) */
    public Vec3 m_20299_(float partialTick) {
        return m_20318_(partialTick).m_82520_(0.0D, eyeHeight, 0.0D);
    }

    /** getLookAngle */
    public Vec3 m_20154_() {
        return viewVector(xRot, yRot);
    }

    /** getViewVector(partialTick): look direction from the interpolated rotation. */
    public Vec3 m_20252_(float partialTick) {
        float pitch = partialTick == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partialTick;
        float yaw = partialTick == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partialTick;
        return viewVector(pitch, yaw);
    }

    /** The unit vector for a pitch and yaw in degrees (yaw 0 looks to +Z, pitch 90 looks down). */
    protected static Vec3 viewVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(-yaw);
        double cosPitch = Math.cos(p);
        return new Vec3(Math.sin(y) * cosPitch, -Math.sin(p), Math.cos(y) * cosPitch);
    }

    // ---- motion ------------------------------------------------------------------------------

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    /** push(x, y, z): adds to the motion. */
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
    }

    /**
     * move: shifts the entity by the given offset. Unless noPhysics is set, solid blocks (every
     * non-air block counts as a full cube) stop the move: downward moves land on top of a block
     * (onGround, fall distance cleared), upward moves stop below one, sideways moves into a block
     * are cancelled on that axis (horizontalCollision).
     */
    public void m_6478_(MoverType type, Vec3 offset) {
        if (f_19794_) {
            m_6034_(m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
            return;
        }
        double x = m_20185_();
        double y = m_20186_();
        double z = m_20189_();
        double dy = offset.f_82480_;
        boolean landed = false;
        if (dy < 0.0D) {
            double target = y + dy;
            for (int by = (int) Math.floor(y - 1.0E-7D); by >= (int) Math.floor(target); by--) {
                if (solid(x, by, z)) {
                    target = by + 1.0D;
                    landed = true;
                    break;
                }
            }
            dy = target - y;
        } else if (dy > 0.0D) {
            double top = y + m_20206_();
            for (int by = (int) Math.floor(top); by <= (int) Math.floor(top + dy); by++) {
                if (solid(x, by, z)) {
                    dy = Math.max(0.0D, Math.min(dy, by - top));
                    break;
                }
            }
        }
        y += dy;
        double nx = x + offset.f_82479_;
        double nz = z + offset.f_82481_;
        boolean blockedX = offset.f_82479_ != 0.0D && solidColumn(nx, y, z);
        boolean blockedZ = offset.f_82481_ != 0.0D && solidColumn(blockedX ? x : nx, y, nz);
        f_19862_ = blockedX || blockedZ;
        m_6034_(blockedX ? x : nx, y, blockedZ ? z : nz);
        onGround = landed;
        if (landed) {
            if (f_19789_ > 0.0F) {
                onFallLanded(f_19789_);
            }
            f_19789_ = 0.0F;
            deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0D, deltaMovement.f_82481_);
        } else if (dy < 0.0D) {
            f_19789_ -= (float) dy;
        }
        if (dy != offset.f_82480_ && offset.f_82480_ > 0.0D) {
            deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0D, deltaMovement.f_82481_);
        }
        if (blockedX) {
            deltaMovement = new Vec3(0.0D, deltaMovement.f_82480_, deltaMovement.f_82481_);
        }
        if (blockedZ) {
            deltaMovement = new Vec3(deltaMovement.f_82479_, deltaMovement.f_82480_, 0.0D);
        }
    }

    /** Called when a move lands after a fall of the given distance (before it is reset); living entities take fall damage. */
    protected void onFallLanded(float distance) {
    }

    private boolean solid(double x, double y, double z) {
        return level != null && !level.m_8055_(BlockPos.m_274561_(x, y, z)).m_60795_()
                && !qouteall.imm_ptl.core.portal.Portal.hidesBlock(this, x, Math.floor(y) + 0.5D, z);
    }

    private boolean solidColumn(double x, double y, double z) {
        for (int by = (int) Math.floor(y + 1.0E-7D); by < y + Math.max(m_20206_(), 0.01D); by++) {
            if (solid(x, by, z)) {
                return true;
            }
        }
        return false;
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** isInWater: the stand-in world has no fluids. */
    public boolean m_20072_() {
        return false;
    }

    /** isNoGravity */
    public boolean m_20068_() {
        return f_19804_.m_135370_(DATA_NO_GRAVITY);
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        f_19804_.m_135381_(DATA_NO_GRAVITY, noGravity);
    }

    // ---- size --------------------------------------------------------------------------------

    /** getBoundingBox */
    public AABB m_20191_() {
        return bb;
    }

    /** makeBoundingBox: the box of the current dimensions around the current position. */
    protected AABB m_142242_() {
        return dimensions.m_20393_(m_20182_());
    }

    /** getBoundingBoxForCulling */
    public AABB m_6921_() {
        return m_20191_();
    }

    /** getDimensions(pose): the type's size. */
    public EntityDimensions m_6972_(Pose pose) {
        return type.dimensions;
    }

    /** refreshDimensions: re-reads the size for the current pose and rebuilds the box. */
    public void m_6210_() {
        dimensions = m_6972_(m_20089_());
        eyeHeight = dimensions.f_20378_ * 0.85F;
        bb = m_142242_();
    }

    /** Sets the eye height (living entities pick theirs per pose). */
    protected void setEyeHeight(float eyeHeight) {
        this.eyeHeight = eyeHeight;
    }

    /** getBbWidth */
    public float m_20205_() {
        return dimensions.f_20377_;
    }

    /** getBbHeight */
    public float m_20206_() {
        return dimensions.f_20378_;
    }

    /** getPickRadius: extra margin for ray picks. */
    public float m_6143_() {
        return 0.0F;
    }

    /** shouldRenderAtSqrDistance */
    public boolean m_6783_(double distanceSqr) {
        AABB box = m_6921_();
        double size = (box.f_82291_ - box.f_82288_ + box.f_82292_ - box.f_82289_ + box.f_82293_ - box.f_82290_) / 3.0D * 64.0D;
        // An empty box also falls back to 64 here; Minecraft falls back only on NaN and scales by
        // its entity-distance option.
        if (Double.isNaN(size) || size <= 0.0D) {
            size = 64.0D;
        }
        return distanceSqr < size * size;
    }

    // ---- pose and flags ----------------------------------------------------------------------

    /** getPose */
    public Pose m_20089_() {
        return f_19804_.m_135370_(DATA_POSE);
    }

    /** setPose */
    public void m_20124_(Pose pose) {
        f_19804_.m_135381_(DATA_POSE, pose);
    }

    /** isCrouching */
    public boolean m_6047_() {
        return m_20089_() == Pose.CROUCHING;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return f_19804_.m_135370_(DATA_SHIFT_KEY_DOWN);
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) {
        f_19804_.m_135381_(DATA_SHIFT_KEY_DOWN, down);
    }

    /** isInvisible */
    public boolean m_20145_() {
        return f_19804_.m_135370_(DATA_INVISIBLE);
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        f_19804_.m_135381_(DATA_INVISIBLE, invisible);
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return invulnerable;
    }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isOnFire: the stand-in world has no fire. */
    public boolean m_6060_() {
        return false;
    }

    /** getTicksFrozen */
    public int m_146888_() {
        return ticksFrozen;
    }

    /** setTicksFrozen */
    public void m_146917_(int ticks) {
        ticksFrozen = ticks;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isPickable: can be hit by rays and projectiles. */
    public boolean m_6087_() {
        return false;
    }

    /** isAttackable */
    public boolean m_6097_() {
        return true;
    }

    /** isPushable */
    public boolean m_6094_() {
        return false;
    }

    /** canBeCollidedWith: blocks other entities like a solid. */
    public boolean m_5829_() {
        return false;
    }

    /** push(Entity): pushes this and the other entity apart. */
    public void m_7334_(Entity other) {
        if (vehicle != null && vehicle == other.vehicle) {
            return;
        }
        // Entities with noPhysics are pushed here too; Minecraft skips the push when either entity
        // has noPhysics.
        double dx = other.m_20185_() - m_20185_();
        double dz = other.m_20189_() - m_20189_();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01D) {
            max = Math.sqrt(max);
            dx /= max;
            dz /= max;
            double scale = Math.min(1.0D, 1.0D / max) * 0.05D;
            dx *= scale;
            dz *= scale;
            if (!m_20160_() && m_6094_()) {
                m_20256_(deltaMovement.m_82520_(-dx, 0.0D, -dz));
            }
            if (!other.m_20160_() && other.m_6094_()) {
                other.m_20256_(other.deltaMovement.m_82520_(dx, 0.0D, dz));
            }
        }
    }

    // ---- damage ------------------------------------------------------------------------------

    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) {
        // Minecraft also lets a creative-mode player's hit through. Here only removal and the flag
        // count, since the tag test is always false.
        return m_213877_() || invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }

    /** hurt: a plain entity takes no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return false;
        }
        f_19864_ = true;
        return false;
    }

    // ---- tags and persistent data ------------------------------------------------------------

    /** getTags */
    public Set<String> m_19880_() {
        return tags;
    }

    /** addTag: at most 1024 tags. */
    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    /** removeTag */
    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    /** Forge: data that mods keep on the entity, saved as "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- riding ------------------------------------------------------------------------------

    /** getVehicle */
    public Entity m_20202_() {
        return vehicle;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** isVehicle */
    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    /** startRiding(vehicle, force) */
    public boolean m_7998_(Entity newVehicle, boolean force) {
        // force is ignored here; Minecraft uses it to skip the vehicle's ride checks, which this
        // stub does not make.
        if (newVehicle == this || newVehicle == vehicle) {
            return false;
        }
        for (Entity e = newVehicle.vehicle; e != null; e = e.vehicle) {
            if (e == this) {
                return false;
            }
        }
        if (m_20159_()) {
            m_8127_();
        }
        m_20124_(Pose.STANDING);
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        m_6034_(newVehicle.m_20185_(), newVehicle.m_20186_() + newVehicle.m_20206_(), newVehicle.m_20189_());
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    /** ejectPassengers */
    public void m_20153_() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.m_8127_();
        }
    }

    // ---- ticking and removal -----------------------------------------------------------------

    /** tick: one game tick of this entity. */
    public void m_8119_() {
        m_6075_();
    }

    /** baseTick: remembers the previous position and rotation, counts the tick, cools down. */
    public void m_6075_() {
        m_146867_();
        f_19797_++;
        if (f_19802_ > 0) {
            f_19802_--;
        }
        if (vehicle != null && vehicle.m_213877_()) {
            m_8127_();
        }
        if (vehicle != null) {
            m_6034_(vehicle.m_20185_(), vehicle.m_20186_() + vehicle.m_20206_(), vehicle.m_20189_());
        }
    }

    /** isAlive */
    public boolean m_6084_() {
        return !m_213877_();
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** discard */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** remove: marks the entity removed; its level drops it. Riders get off. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        m_20153_();
        // This always gets off its vehicle here; Minecraft does so only for killed or discarded
        // entities, not for a dimension change.
        m_8127_();
    }

    /** Forge: undoes a removal. */
    public void revive() {
        removalReason = null;
    }

    // ---- dimension change --------------------------------------------------------------------

    /**
     * Forge changeDimension: asks the teleporter where to go, then lets it place a copy of this
     * entity (made by its type in the destination level and loaded from this one's save data) in
     * the destination. This entity is removed; the copy is returned.
     */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel current) || m_213877_()) {
            return null;
        }
        // No travel-to-dimension event is posted here; Forge posts one and returns null when it is
        // cancelled.
        PortalInfo info = teleporter.getPortalInfo(this, destination,
                dest -> new PortalInfo(m_20182_(), m_20184_(), m_146908_(), m_146909_()));
        if (info == null) {
            return null;
        }
        m_20153_();
        m_8127_();
        Function<Boolean, Entity> reposition = spawnPortal -> {
            Entity copy = type.m_20615_(destination);
            if (copy == null) {
                return null;
            }
            CompoundTag saved = m_20240_(new CompoundTag());
            saved.m_128473_("Dimension");
            copy.m_20258_(saved);
            copy.m_7678_(info.pos.f_82479_, info.pos.f_82480_, info.pos.f_82481_, info.yRot, info.xRot);
            copy.m_20256_(info.speed);
            destination.m_7967_(copy);
            return copy;
        };
        Entity moved = teleporter.placeEntity(this, current, destination, m_146908_(), reposition);
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        return moved;
    }

    // ---- network -----------------------------------------------------------------------------

    /** getAddEntityPacket */
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ---- save and load -----------------------------------------------------------------------

    /** saveWithoutId: writes this entity's state into the tag and returns it. */
    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(m_20185_()));
        pos.add(DoubleTag.valueOf(m_20186_()));
        pos.add(DoubleTag.valueOf(m_20189_()));
        tag.m_128365_("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.f_82479_));
        motion.add(DoubleTag.valueOf(deltaMovement.f_82480_));
        motion.add(DoubleTag.valueOf(deltaMovement.f_82481_));
        tag.m_128365_("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        if (m_20068_()) {
            tag.m_128379_("NoGravity", true);
        }
        if (m_20145_()) {
            tag.m_128379_("Invisible", true);
        }
        if (!tags.isEmpty()) {
            ListTag tagList = new ListTag();
            for (String t : tags) {
                tagList.add(StringTag.m_129297_(t));
            }
            tag.m_128365_("Tags", tagList);
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        if (!passengers.isEmpty()) {
            ListTag list = new ListTag();
            for (Entity passenger : passengers) {
                CompoundTag passengerTag = new CompoundTag();
                if (passenger.saveAsPassenger(passengerTag)) {
                    list.add(passengerTag);
                }
            }
            if (!list.isEmpty()) {
                tag.m_128365_("Passengers", list);
            }
        }
        return tag;
    }

    /** Saves with the type's "id" (players are never saved as passengers). */
    private boolean saveAsPassenger(CompoundTag tag) {
        ResourceLocation key = EntityType.m_20613_(type);
        if (m_213877_() || key == null) {
            return false;
        }
        tag.m_128359_("id", key.toString());
        m_20240_(tag);
        return true;
    }

    /** load: reads the state written by saveWithoutId. */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128425_("Pos", 9)) {
            ListTag pos = tag.m_128437_("Pos", 6);
            if (pos.size() == 3) {
                m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
                m_146867_();
            }
        }
        if (tag.m_128425_("Motion", 9)) {
            ListTag motion = tag.m_128437_("Motion", 6);
            if (motion.size() == 3) {
                m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
            }
        }
        if (tag.m_128425_("Rotation", 9)) {
            ListTag rotation = tag.m_128437_("Rotation", 5);
            if (rotation.size() == 2) {
                m_146922_(rotation.m_128775_(0));
                m_146926_(rotation.m_128775_(1));
                m_5616_(m_146908_());
                f_19859_ = yRot;
                f_19860_ = xRot;
            }
        }
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        m_20242_(tag.m_128471_("NoGravity"));
        m_6842_(tag.m_128471_("Invisible"));
        // Cleared even when there is no "Tags" list; Minecraft clears only when the list is
        // present and reads at most 1024 tags.
        tags.clear();
        if (tag.m_128425_("Tags", 9)) {
            ListTag tagList = tag.m_128437_("Tags", 8);
            for (int i = 0; i < tagList.size(); i++) {
                tags.add(tagList.m_128778_(i));
            }
        }
        // This resets to null when "ForgeData" is absent; Forge keeps the existing data in that
        // case.
        persistentData = tag.m_128425_("ForgeData", 10) ? tag.m_128469_("ForgeData").m_6426_() : null;
        m_7378_(tag);
    }

    @Override
    public String toString() {
        ResourceLocation key = EntityType.m_20613_(type);
        return getClass().getSimpleName() + "[" + key + " #" + id + " " + level + " at "
                + String.format("%.2f, %.2f, %.2f", m_20185_(), m_20186_(), m_20189_())
                + (removalReason != null ? " removed " + removalReason : "") + "]";
    }

    /** Why an entity was removed. */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        CHANGED_DIMENSION
    }
}
