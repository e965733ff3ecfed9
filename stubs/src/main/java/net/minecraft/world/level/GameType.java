// Stand-in for Minecraft `net.minecraft.world.level.GameType`: the player game modes with their saved ids.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0),
    CREATIVE(1),
    ADVENTURE(2),
    SPECTATOR(3);

    private final int id;

    GameType(int id) {
        this.id = id;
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
}
