// Stand-in for Immersive Portals `qouteall.q_misc_util.MiscNetworking`: the misc-util custom payload channels and their client-side handling.
package qouteall.q_misc_util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;

public class MiscNetworking {
    /** Server-to-client remote call: a class name, a static method name, no arguments. */
    public static final ResourceLocation id_stcRemote = ResourceLocation.fromNamespaceAndPath("imm_ptl", "remote_stc");
    /** Server-to-client dimension list: a count, then that many dimension ids. */
    public static final ResourceLocation id_stcDimSync = ResourceLocation.fromNamespaceAndPath("imm_ptl", "dim_sync");

    /** The dimension ids most recently synced to the client. */
    public static final List<ResourceLocation> syncedDimensions = new ArrayList<>();

    /** Handles a misc-util payload on the client; false when the channel is not one of these. */
    public static boolean handleMiscUtilPacketClientSide(ResourceLocation id, FriendlyByteBuf buf,
                                                         ClientGamePacketListener listener) {
        if (id_stcDimSync.equals(id)) {
            int count = buf.m_130242_();
            List<ResourceLocation> dimensions = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                dimensions.add(buf.m_130281_());
            }
            syncedDimensions.clear();
            syncedDimensions.addAll(dimensions);
            return true;
        }
        if (id_stcRemote.equals(id)) {
            String className = buf.m_130136_(32767);
            String methodName = buf.m_130136_(32767);
            try {
                Class.forName(className).getMethod(methodName).invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Remote call failed: " + className + "." + methodName, e);
            }
            return true;
        }
        return false;
    }
}
