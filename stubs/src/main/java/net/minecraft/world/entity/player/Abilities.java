// Stand-in for Minecraft `net.minecraft.world.entity.player.Abilities`: what a player may do (fly, build instantly), set by the game mode.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    /** invulnerable */
    public boolean invulnerable;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean mayfly;
    /** instabuild (creative) */
    public boolean f_35937_;

    /** addSaveData: writes the abilities under "abilities". */
    public void m_35945_(CompoundTag tag) {
        // Unlike Minecraft, mayBuild, flySpeed and walkSpeed are not saved.
        CompoundTag abilities = new CompoundTag();
        abilities.m_128379_("invulnerable", invulnerable);
        abilities.m_128379_("flying", f_35935_);
        abilities.m_128379_("mayfly", mayfly);
        abilities.m_128379_("instabuild", f_35937_);
        tag.m_128365_("abilities", abilities);
    }

    /** loadSaveData: reads what addSaveData wrote. */
    public void m_35950_(CompoundTag tag) {
        if (tag.m_128425_("abilities", 10)) {
            CompoundTag abilities = tag.m_128469_("abilities");
            invulnerable = abilities.m_128471_("invulnerable");
            f_35935_ = abilities.m_128471_("flying");
            mayfly = abilities.m_128471_("mayfly");
            f_35937_ = abilities.m_128471_("instabuild");
        }
    }
}
