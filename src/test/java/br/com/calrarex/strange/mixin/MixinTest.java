package br.com.calrarex.strange.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * What only the woven classes do (the legacy ids and the pack rewriting have their own tests):
 * a projectile crossing a mystic portal within one tick, and a non-living entity held by a time field.
 */
class MixinTest {

    @Test
    void arrowFiredThroughAMysticPortalAtSpeedComesOutOfItsPartner() {
        try (GameHarness h = new GameHarness()) {
            h.run("power add strangearts:strange", "tick 1", "key strangearts:strange/mystic_portal press", "tick 1",
                    "type 3 500", "type 5 0", "click Create", "tick 40");
            // The far end stands at x 500 facing north; the arrow enters it from the front within one 4-block step.
            Entity arrow = spawn(h, "minecraft:arrow 500.5 65.25 -2.5");
            // The arrow starts at z -2.5 and moves 4 blocks along +z in one tick, so it crosses
            // the far end between two positions instead of resting in it.
            arrow.m_20242_(true);
            arrow.m_20256_(new Vec3(0.0D, 0.0D, 4.0D));
            h.run("tick 1");
            // The wide deltas only tell the two ends apart: near x 0.5 is the partner end, while x
            // 500 would be the far end.
            assertEquals(0.5D, arrow.m_20185_(), 1.5D, "comes out at the partner end, 5 blocks ahead of Dev");
            assertEquals(5.5D, arrow.m_20189_(), 3.5D, "by the partner (z 5.5)");
            assertTrue(arrow.m_20184_().m_82553_() > 3.0D, "keeps its speed");
            // Five ticks later it is still near x 0.5, so it is not sent back through the portal
            // it just came out of.
            h.run("tick 5");
            assertEquals(0.5D, arrow.m_20185_(), 1.5D, "flies on from there, not back");
        }
    }

    @Test
    void entityInsideATimeFieldDoesNotTickUntilReleased() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            // The time stone power comes from the packs datapack, and xp 20 pays for the
            // calrarex_time_field unlock.
            h.run("power add infinity:time_stone", "xp 20", "tick 1", "unlock infinity:time_stone calrarex_time_field", "tick 1");
            // An arrow is not a living entity: only the level's entity tick can hold it.
            Entity arrow = spawn(h, "minecraft:arrow 0.5 70 10.5");
            h.run("key infinity:time_stone/calrarex_time_field press", "tick 1");
            // The tick count and height are taken once the field is up. Both must be unchanged
            // after 40 ticks.
            int ticks = arrow.f_19797_;
            double y = arrow.m_20186_();
            h.run("tick 40");
            assertEquals(ticks, arrow.f_19797_);
            assertEquals(y, arrow.m_20186_(), 1e-9);
            // A second press releases the field. Within 10 ticks the arrow ticks again and drops
            // more than half a block.
            h.run("key infinity:time_stone/calrarex_time_field press", "tick 10");
            assertTrue(arrow.f_19797_ > ticks && arrow.m_20186_() < y - 0.5D, "falls once released");
        }
    }

    /**
     * Reads the id from the spawn reply's "as id N" and looks it up in Dev's level. The test fails
     * if no id is printed.
     */
    private static Entity spawn(GameHarness h, String what) {
        Matcher m = Pattern.compile("as id (\\d+)").matcher(h.run("spawn " + what));
        assertTrue(m.find());
        return h.dev().m_9236_().m_6815_(Integer.parseInt(m.group(1)));
    }
}
