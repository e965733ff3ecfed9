// Stand-in for Minecraft `net.minecraft.world.damagesource.DamageType`: a kind of damage, known by its registry key.
package net.minecraft.world.damagesource;

/**
 * Only msgId here; Minecraft's record also holds scaling and exhaustion.
 */
public class DamageType {
    private final String msgId;

    public DamageType(String msgId) {
        this.msgId = msgId;
    }

    public String msgId() {
        return msgId;
    }
}
