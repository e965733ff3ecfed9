// Stand-in for Forge `net.minecraftforge.api.distmarker.Dist`: the physical side; the host process is a client (it also runs the server).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
