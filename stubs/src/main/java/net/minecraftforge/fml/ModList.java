// Stand-in for Forge `net.minecraftforge.fml.ModList`: which mod ids are present (the stand-in mods; optional compat mods are absent unless set).
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ModList {
    /**
     * The mods this host stands in for (the loader adds the mods it finds); "bettercombat", "entityculling", "pointblank",
     * Xaero's and chrono are absent by default.
     */
    private static final List<String> DEFAULT = List.of("forge", "minecraft", "palladium", "immersive_portals",
            "voicechat", "curios", "playeranimator");
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>(DEFAULT);

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Lets the host mark an optional mod (e.g. "bettercombat") present or absent. */
    public static void setLoaded(String modId, boolean present) {
        if (present) {
            INSTANCE.loaded.add(modId);
        } else {
            INSTANCE.loaded.remove(modId);
        }
    }

    /** Back to the default set (for a fresh boot). */
    public static void reset() {
        INSTANCE.loaded.clear();
        INSTANCE.loaded.addAll(DEFAULT);
    }
}
