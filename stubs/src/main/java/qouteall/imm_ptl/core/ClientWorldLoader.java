// Stand-in for Immersive Portals `qouteall.imm_ptl.core.ClientWorldLoader`: the client levels loaded at once (here: the client's current level).
package qouteall.imm_ptl.core;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class ClientWorldLoader {
    public static boolean getIsInitialized() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null && minecraft.f_91073_ != null;
    }

    public static List<ClientLevel> getClientWorlds() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91073_ == null) {
            return List.of();
        }
        return List.of(minecraft.f_91073_);
    }
}
