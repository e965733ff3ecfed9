// Stand-in for Immersive Portals `qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage`: the per-level list of global portals (portals that are not world entities).
package qouteall.imm_ptl.core.portal.global_portals;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import qouteall.imm_ptl.core.portal.Portal;

public class GlobalPortalStorage {
    private static final Map<ServerLevel, GlobalPortalStorage> STORAGES = new IdentityHashMap<>();
    private static final Map<Level, ClientCopy> CLIENT_COPIES = new IdentityHashMap<>();

    public final List<Portal> data = new ArrayList<>();
    private final ServerLevel level;
    private int version;

    private GlobalPortalStorage(ServerLevel level) {
        this.level = level;
    }

    public static GlobalPortalStorage get(ServerLevel level) {
        return STORAGES.computeIfAbsent(level, GlobalPortalStorage::new);
    }

    /**
     * The global portals of a level. On the server these are the stored portals; on the client, copies
     * of the portals of the server level with the same dimension, rebuilt whenever that storage changes.
     */
    public static List<Portal> getGlobalPortals(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            return get(serverLevel).data;
        }
        GlobalPortalStorage source = null;
        ResourceKey<Level> dimension = level.m_46472_();
        for (GlobalPortalStorage storage : STORAGES.values()) {
            if (storage.level.m_46472_().equals(dimension)) {
                source = storage;
            }
        }
        if (source == null) {
            return List.of();
        }
        ClientCopy copy = CLIENT_COPIES.get(level);
        if (copy == null || copy.source != source || copy.version != source.version) {
            List<Portal> portals = new ArrayList<>();
            for (Portal portal : source.data) {
                Entity created = portal.m_6095_().m_20615_(level);
                if (created instanceof Portal clientPortal) {
                    clientPortal.m_20258_(portal.m_20240_(new CompoundTag()));
                    portals.add(clientPortal);
                }
            }
            copy = new ClientCopy(source, source.version, portals);
            CLIENT_COPIES.put(level, copy);
        }
        return copy.portals;
    }

    public void addPortal(Portal portal) {
        portal.isGlobalPortal = true;
        data.add(portal);
        onDataChanged();
    }

    public void removePortals(Predicate<Portal> predicate) {
        if (data.removeIf(predicate)) {
            onDataChanged();
        }
    }

    /** Marks the list as changed, so clients rebuild their copies. */
    public void onDataChanged() {
        // Only bumps a counter in this stub, while the real storage also marks itself dirty for
        // saving and sends the list to clients.
        version++;
    }

    /** Forget every storage (a new game boot in the same process). */
    public static void reset() {
        STORAGES.clear();
        CLIENT_COPIES.clear();
    }

    private record ClientCopy(GlobalPortalStorage source, int version, List<Portal> portals) {
    }
}
