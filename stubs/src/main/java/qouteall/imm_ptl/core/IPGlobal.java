// Stand-in for Immersive Portals `qouteall.imm_ptl.core.IPGlobal`: global services of the portal mod.
package qouteall.imm_ptl.core;

import qouteall.imm_ptl.core.chunk_loading.ChunkVisibility;
import qouteall.imm_ptl.core.platform_specific.IPRegistry;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

public class IPGlobal {
    public static final ServerTeleportationManager serverTeleportationManager = new ServerTeleportationManager();

    /**
     * Host entry point, before each boot: forget all portal-mod state (listeners, global portals,
     * chunk loaders) and make sure the portal entity types are registered.
     */
    public static void reset() {
        IPRegistry.PORTAL.get();
        IPRegistry.MIRROR.get();
        Portal.serverPortalTickSignal.clear();
        Portal.resetTeleportState();
        GlobalPortalStorage.reset();
        ChunkVisibility.reset();
    }
}
