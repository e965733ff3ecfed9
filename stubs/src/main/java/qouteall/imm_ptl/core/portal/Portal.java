// Stand-in for Immersive Portals `qouteall.imm_ptl.core.portal.Portal`: a flat portal entity that carries entities crossing it to its destination.
package qouteall.imm_ptl.core.portal;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

import qouteall.imm_ptl.core.IPGlobal;
import qouteall.q_misc_util.my_util.DQuaternion;
import qouteall.q_misc_util.my_util.SignalArged;

public class Portal extends Entity implements PortalLike {
    /** Fired on every server-side portal tick, before the portal carries entities. */
    public static final SignalArged<Portal> serverPortalTickSignal = new SignalArged<>();

    /** Ticks during which an entity that went through a portal is not taken by another one. */
    private static final int TELEPORT_COOLDOWN = 2;
    /** Entities are looked for this far around the portal's plane (blocks). */
    private static final double SEARCH_RANGE = 16.0D;
    private static final Map<Entity, Long> LAST_TELEPORT = new WeakHashMap<>();

    private record Seen(Vec3 center, long tick) {
    }

    /** Where this portal saw each nearby entity's centre, and when. */
    private final Map<Entity, Seen> lastSeen = new WeakHashMap<>();

    public Vec3 axisW = new Vec3(1.0D, 0.0D, 0.0D);
    public Vec3 axisH = new Vec3(0.0D, 1.0D, 0.0D);
    public double width = 1.0D;
    public double height = 1.0D;
    public ResourceKey<Level> dimensionTo;
    public Vec3 destination = Vec3.f_82478_;
    public DQuaternion rotation;
    public GeometryPortalShape specialShape;
    public String portalTag;
    public boolean renderingMergable;
    public boolean fuseView;
    public boolean doRenderPlayer = true;
    public boolean isGlobalPortal;
    public UUID specificPlayerId;
    protected boolean teleportable = true;
    protected boolean interactable = true;
    protected boolean isVisible = true;
    protected double cullMinW;
    protected double cullMaxW;
    protected double cullMinH;
    protected double cullMaxH;

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.dimensionTo = level == null ? null : level.m_46472_();
    }

    // ---- Entity hooks -------------------------------------------------------------------

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20256_(Vec3.f_82478_);
        if (m_9236_().f_46443_ || !m_6084_()) {
            return;
        }
        serverPortalTickSignal.emit(this);
        // A listener may have discarded the portal.
        if (m_6084_() && teleportable) {
            carryCrossingEntities();
        }
    }

    /** The box around the portal's plane (one block thick), so searches near the portal find it. */
    @Override
    public AABB m_20191_() {
        if (axisW == null) {
            // Still inside the Entity constructor.
            return super.m_20191_();
        }
        Vec3 origin = m_20182_();
        Vec3 w = axisW.m_82490_(width / 2.0D);
        Vec3 h = axisH.m_82490_(height / 2.0D);
        double ex = Math.abs(w.f_82479_) + Math.abs(h.f_82479_) + 0.5D;
        double ey = Math.abs(w.f_82480_) + Math.abs(h.f_82480_) + 0.5D;
        double ez = Math.abs(w.f_82481_) + Math.abs(h.f_82481_) + 0.5D;
        return new AABB(origin.f_82479_ - ex, origin.f_82480_ - ey, origin.f_82481_ - ez,
                origin.f_82479_ + ex, origin.f_82480_ + ey, origin.f_82481_ + ez);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        axisW = readVec(tag, "axisW");
        axisH = readVec(tag, "axisH");
        width = tag.m_128459_("width");
        height = tag.m_128459_("height");
        ResourceLocation to = ResourceLocation.m_135820_(tag.m_128461_("dimensionTo"));
        dimensionTo = to == null ? null : ResourceKey.m_135785_(Registries.f_256858_, to);
        destination = readVec(tag, "destination");
        rotation = tag.m_128441_("rotationW")
                ? new DQuaternion(tag.m_128459_("rotationX"), tag.m_128459_("rotationY"),
                        tag.m_128459_("rotationZ"), tag.m_128459_("rotationW"))
                : null;
        portalTag = tag.m_128441_("portalTag") ? tag.m_128461_("portalTag") : null;
        renderingMergable = tag.m_128471_("renderingMergable");
        fuseView = tag.m_128471_("fuseView");
        doRenderPlayer = tag.m_128471_("doRenderPlayer");
        isGlobalPortal = tag.m_128471_("isGlobalPortal");
        specificPlayerId = tag.m_128403_("specificPlayer") ? tag.m_128342_("specificPlayer") : null;
        teleportable = tag.m_128471_("teleportable");
        interactable = tag.m_128471_("interactable");
        isVisible = tag.m_128471_("isVisible");
        cullMinW = tag.m_128459_("cullMinW");
        cullMaxW = tag.m_128459_("cullMaxW");
        cullMinH = tag.m_128459_("cullMinH");
        cullMaxH = tag.m_128459_("cullMaxH");
        specialShape = null;
        if (tag.m_128441_("shape")) {
            CompoundTag shapeTag = tag.m_128469_("shape");
            int count = shapeTag.m_128451_("count");
            List<GeometryPortalShape.TriangleInPlane> triangles = new java.util.ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                CompoundTag t = shapeTag.m_128469_("t" + i);
                triangles.add(new GeometryPortalShape.TriangleInPlane(t.m_128459_("x1"), t.m_128459_("y1"),
                        t.m_128459_("x2"), t.m_128459_("y2"), t.m_128459_("x3"), t.m_128459_("y3")));
            }
            specialShape = new GeometryPortalShape(triangles);
            specialShape.normalized = shapeTag.m_128471_("normalized");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        writeVec(tag, "axisW", axisW);
        writeVec(tag, "axisH", axisH);
        tag.m_128347_("width", width);
        tag.m_128347_("height", height);
        if (dimensionTo != null) {
            tag.m_128359_("dimensionTo", dimensionTo.m_135782_().toString());
        }
        writeVec(tag, "destination", destination);
        if (rotation != null) {
            tag.m_128347_("rotationX", rotation.x);
            tag.m_128347_("rotationY", rotation.y);
            tag.m_128347_("rotationZ", rotation.z);
            tag.m_128347_("rotationW", rotation.w);
        }
        if (portalTag != null) {
            tag.m_128359_("portalTag", portalTag);
        }
        tag.m_128379_("renderingMergable", renderingMergable);
        tag.m_128379_("fuseView", fuseView);
        tag.m_128379_("doRenderPlayer", doRenderPlayer);
        tag.m_128379_("isGlobalPortal", isGlobalPortal);
        if (specificPlayerId != null) {
            tag.m_128362_("specificPlayer", specificPlayerId);
        }
        tag.m_128379_("teleportable", teleportable);
        tag.m_128379_("interactable", interactable);
        tag.m_128379_("isVisible", isVisible);
        tag.m_128347_("cullMinW", cullMinW);
        tag.m_128347_("cullMaxW", cullMaxW);
        tag.m_128347_("cullMinH", cullMinH);
        tag.m_128347_("cullMaxH", cullMaxH);
        if (specialShape != null) {
            CompoundTag shapeTag = new CompoundTag();
            shapeTag.m_128405_("count", specialShape.triangles.size());
            shapeTag.m_128379_("normalized", specialShape.normalized);
            for (int i = 0; i < specialShape.triangles.size(); i++) {
                GeometryPortalShape.TriangleInPlane triangle = specialShape.triangles.get(i);
                CompoundTag t = new CompoundTag();
                t.m_128347_("x1", triangle.x1);
                t.m_128347_("y1", triangle.y1);
                t.m_128347_("x2", triangle.x2);
                t.m_128347_("y2", triangle.y2);
                t.m_128347_("x3", triangle.x3);
                t.m_128347_("y3", triangle.y3);
                shapeTag.m_128365_("t" + i, t);
            }
            tag.m_128365_("shape", shapeTag);
        }
    }

    private static Vec3 readVec(CompoundTag tag, String key) {
        return new Vec3(tag.m_128459_(key + "X"), tag.m_128459_(key + "Y"), tag.m_128459_(key + "Z"));
    }

    private static void writeVec(CompoundTag tag, String key, Vec3 v) {
        tag.m_128347_(key + "X", v.f_82479_);
        tag.m_128347_(key + "Y", v.f_82480_);
        tag.m_128347_(key + "Z", v.f_82481_);
    }

    // ---- Geometry -----------------------------------------------------------------------

    public void setOriginPos(Vec3 origin) {
        m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
    }

    public Vec3 getOriginPos() {
        return m_20182_();
    }

    public void setDestinationDimension(ResourceKey<Level> dimension) {
        this.dimensionTo = dimension;
    }

    public void setDestination(Vec3 destination) {
        this.destination = destination;
    }

    public void setOrientationAndSize(Vec3 axisW, Vec3 axisH, double width, double height) {
        this.axisW = axisW.m_82541_();
        this.axisH = axisH.m_82541_();
        this.width = width;
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /** axisW × axisH: the side entities come from; they pass when moving against it. */
    public Vec3 getNormal() {
        return axisW.m_82537_(axisH).m_82541_();
    }

    public void setRotationTransformation(DQuaternion rotation) {
        this.rotation = rotation == null ? null : rotation.getNormalized();
    }

    public DQuaternion getRotation() {
        return rotation == null ? DQuaternion.identity : rotation;
    }

    public void setTeleportable(boolean teleportable) {
        this.teleportable = teleportable;
    }

    public boolean isTeleportable() {
        return teleportable;
    }

    public void setInteractable(boolean interactable) {
        this.interactable = interactable;
    }

    public void setIsVisible(boolean visible) {
        this.isVisible = visible;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /** The part of the plane (in axisW/axisH coordinates around the origin) that culls what is behind it. */
    public void initCullableRange(double minW, double maxW, double minH, double maxH) {
        this.cullMinW = minW;
        this.cullMaxW = maxW;
        this.cullMinH = minH;
        this.cullMaxH = maxH;
    }

    /**
     * Publishes changed portal data. Clients rebuild their copy of each entity from the server copy,
     * and global portals are re-published through their storage.
     */
    public void reloadAndSyncToClient() {
        // In this stub, syncing only sets the position again. Immersive Portals instead sends the
        // portal's changed data to the clients tracking it.
        m_6034_(m_20185_(), m_20186_(), m_20189_());
        if (isGlobalPortal && m_9236_() instanceof ServerLevel level) {
            qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage.get(level).onDataChanged();
        }
    }

    /** Maps a point in front of the portal to the matching point at the destination. */
    public Vec3 transformPoint(Vec3 point) {
        return destination.m_82549_(getRotation().rotate(point.m_82546_(getOriginPos())));
    }

    public Vec3 transformLocalVec(Vec3 vector) {
        return getRotation().rotate(vector);
    }

    /** Whether a point in the portal plane (given relative to the origin) lies inside the portal's outline. */
    private boolean isInside(Vec3 local) {
        double lw = local.m_82526_(axisW);
        double lh = local.m_82526_(axisH);
        if (Math.abs(lw) > width / 2.0D || Math.abs(lh) > height / 2.0D) {
            return false;
        }
        if (specialShape == null) {
            return true;
        }
        if (specialShape.normalized) {
            return specialShape.contains(width <= 0 ? 0 : lw / (width / 2.0D), height <= 0 ? 0 : lh / (height / 2.0D));
        }
        return specialShape.contains(lw, lh);
    }

    /**
     * Fraction along the step from to (both at the entity's centre) where it passes through the
     * portal from its front side to its back; -1 when it does not.
     */
    private double crossingFraction(Vec3 from, Vec3 to) {
        Vec3 normal = getNormal();
        double fromSide = from.m_82546_(getOriginPos()).m_82526_(normal);
        double toSide = to.m_82546_(getOriginPos()).m_82526_(normal);
        if (fromSide < 0.0D || toSide >= 0.0D) {
            return -1.0D;
        }
        double t = fromSide / (fromSide - toSide);
        Vec3 hit = from.m_165921_(to, t);
        return isInside(hit.m_82546_(getOriginPos())) ? t : -1.0D;
    }

    /**
     * Whether a solid block at this point stops the entity: not when it lies behind a teleportable
     * portal the entity is touching over its outline (Immersive Portals ignores what is behind a
     * portal for the entities passing through it, so they can fall or walk in).
     */
    public static boolean hidesBlock(Entity entity, double x, double y, double z) {
        if (entity instanceof Portal || entity.m_9236_() == null) {
            return false;
        }
        Vec3 centre = entity.m_20191_().m_82399_();
        for (Portal portal : entity.m_9236_().m_6443_(Portal.class, entity.m_20191_(), p -> p.teleportable && p.m_6084_())) {
            Vec3 origin = portal.getOriginPos();
            Vec3 normal = portal.getNormal();
            Vec3 local = centre.m_82546_(origin);
            Vec3 onPlane = local.m_82546_(normal.m_82490_(local.m_82526_(normal)));
            if (portal.isInside(onPlane) && new Vec3(x, y, z).m_82546_(origin).m_82526_(normal) < 0.0D) {
                return true;
            }
        }
        return false;
    }

    // ---- Teleportation ------------------------------------------------------------------

    /**
     * Moves every entity whose step since the last tick (its centre, from where this portal last saw
     * it, else from its previous position) passes through the portal.
     */
    private void carryCrossingEntities() {
        ServerLevel level = (ServerLevel) m_9236_();
        long now = level.m_46467_();
        List<Entity> candidates = level.m_6443_(Entity.class, m_20191_().m_82400_(SEARCH_RANGE),
                this::canTeleportEntity);
        for (Entity entity : candidates) {
            double half = entity.m_20206_() * 0.5D;
            Vec3 to = entity.m_20182_().m_82520_(0.0D, half, 0.0D);
            Seen seen = lastSeen.put(entity, new Seen(to, now));
            Vec3 from = seen != null && now - seen.tick() >= 0 && now - seen.tick() <= 2
                    ? seen.center()
                    : new Vec3(entity.f_19854_, entity.f_19855_ + half, entity.f_19856_);
            Long last = LAST_TELEPORT.get(entity);
            if (last != null && now - last < TELEPORT_COOLDOWN && now >= last) {
                continue;
            }
            // A step much longer than the entity's speed was a placement (a teleport), not movement.
            double allowed = entity.m_20184_().m_82553_() * 1.5D + 1.5D;
            if (from.m_82557_(to) > allowed * allowed || crossingFraction(from, to) < 0.0D) {
                continue;
            }
            lastSeen.remove(entity);
            teleportEntity(entity, level, to, half, now);
        }
    }

    private boolean canTeleportEntity(Entity entity) {
        if (entity == this || entity instanceof Portal || !entity.m_6084_() || entity.m_20159_()) {
            return false;
        }
        return specificPlayerId == null || specificPlayerId.equals(entity.m_20148_());
    }

    private void teleportEntity(Entity entity, ServerLevel sourceLevel, Vec3 center, double half, long now) {
        ServerLevel targetLevel = dimensionTo == null ? sourceLevel : sourceLevel.m_7654_().m_129880_(dimensionTo);
        if (targetLevel == null) {
            return;
        }
        // A vehicle is only moved within one level, so its riders stay with it.
        if (targetLevel != sourceLevel && entity.m_20160_()) {
            return;
        }
        Vec3 feet = transformPoint(center).m_82520_(0.0D, -half, 0.0D);
        Vec3 motion = transformLocalVec(entity.m_20184_());
        Vec3 look = transformLocalVec(Vec3.m_82498_(entity.m_146909_(), entity.m_146908_()));
        float yaw = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
        float pitch = (float) Math.toDegrees(Math.atan2(-look.f_82480_,
                Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_)));

        Entity moved = entity;
        if (targetLevel == sourceLevel) {
            entity.m_6021_(feet.f_82479_, feet.f_82480_, feet.f_82481_);
        } else if (entity instanceof ServerPlayer player) {
            // In this stub the server finds a player's crossing and moves the player itself,
            // whereas in Immersive Portals a player's crossing is detected on that player's
            // client, which then asks the server to teleport it.
            IPGlobal.serverTeleportationManager.forceTeleportPlayer(player, dimensionTo, feet);
        } else {
            moved = entity.changeDimension(targetLevel, new ITeleporter() {
                @Override
                public PortalInfo getPortalInfo(Entity teleported, ServerLevel destination,
                                                Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                    return new PortalInfo(feet, motion, yaw, pitch);
                }

                @Override
                public Entity placeEntity(Entity teleported, ServerLevel currentWorld, ServerLevel destinationWorld,
                                          float placeYaw, Function<Boolean, Entity> repositionEntity) {
                    Entity placed = repositionEntity.apply(false);
                    placed.m_7678_(feet.f_82479_, feet.f_82480_, feet.f_82481_, yaw, pitch);
                    return placed;
                }
            });
            if (moved == null) {
                return;
            }
        }
        moved.m_146922_(yaw);
        moved.m_146926_(pitch);
        moved.m_5616_(yaw);
        moved.m_20256_(motion);
        moved.f_19789_ = 0.0F;
        // The step that brought it here must not count as a crossing of another portal.
        moved.m_146867_();
        LAST_TELEPORT.put(moved, targetLevel.m_46467_());
        LAST_TELEPORT.put(entity, now);
    }

    /** Clears per-entity teleport state (a new game boot in the same process). */
    public static void resetTeleportState() {
        LAST_TELEPORT.clear();
    }
}
