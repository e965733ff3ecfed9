// Stand-in for Minecraft `net.minecraft.world.level.storage.WorldData`: a world's name, clock and game rules (level.dat "Data").
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;

public class WorldData {
    private final String levelName;
    private final GameRules gameRules;
    /** Stand-in: the world clock (ticks since creation) and the day time. */
    public long gameTime;
    public long dayTime;

    public WorldData(String levelName, GameRules gameRules, long gameTime, long dayTime) {
        this.levelName = levelName;
        this.gameRules = gameRules;
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /** getLevelName */
    public String m_5462_() {
        return levelName;
    }

    /** Stand-in accessor: the world's game rules. */
    public GameRules gameRules() {
        return gameRules;
    }
}
