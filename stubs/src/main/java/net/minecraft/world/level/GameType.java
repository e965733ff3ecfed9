// Stand-in for Minecraft `net.minecraft.world.level.GameType`: the player game modes with their saved ids.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    ADVENTURE(2, "adventure"),
    SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** getId: the number stored in saves. */
    public int m_46392_() {
        return id;
    }

    /** byId: the mode for a saved number; unknown numbers give SURVIVAL. */
    public static GameType m_46393_(int id) {
        for (GameType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return SURVIVAL;
    }

    /** The lower-case name, as the /gamemode command spells it (host use). */
    public String getName() {
        return name;
    }

    /** Parses a name or number typed by the host; null when unknown. */
    public static GameType byName(String text) {
        for (GameType type : values()) {
            if (type.name.equalsIgnoreCase(text) || String.valueOf(type.id).equals(text)) {
                return type;
            }
        }
        return null;
    }
}
