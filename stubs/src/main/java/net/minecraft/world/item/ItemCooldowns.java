// Stand-in for Minecraft `net.minecraft.world.item.ItemCooldowns`: per-player item cooldowns counted in the owner's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    /** isOnCooldown. */
    public boolean m_41519_(Item item) {
        int[] span = cooldowns.get(item);
        return span != null && span[1] > tickCount;
    }

    /** addCooldown: the item is unusable for this many ticks. */
    public void m_41524_(Item item, int ticks) {
        cooldowns.put(item, new int[] {tickCount, tickCount + ticks});
    }

    /** Advances one tick and forgets cooldowns that ended (called from the player's tick). */
    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(span -> span[1] <= tickCount);
    }
}
