// Stand-in for Minecraft `net.minecraft.world.food.FoodData`: a player's food level and saturation (data only; no hunger).
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

/**
 * Saves and loads food, saturation and exhaustion, but not the foodTickTimer that Minecraft's
 * FoodData also stores.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    /** readAdditionalSaveData */
    public void m_38715_(CompoundTag tag) {
        if (tag.m_128441_("foodLevel")) {
            foodLevel = tag.m_128451_("foodLevel");
            saturationLevel = tag.m_128457_("foodSaturationLevel");
            exhaustionLevel = tag.m_128457_("foodExhaustionLevel");
        }
    }

    /** addAdditionalSaveData */
    public void m_38719_(CompoundTag tag) {
        tag.m_128405_("foodLevel", foodLevel);
        tag.m_128350_("foodSaturationLevel", saturationLevel);
        tag.m_128350_("foodExhaustionLevel", exhaustionLevel);
    }
}
