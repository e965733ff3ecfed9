/*
 * Checks how the mod rewrites other packs' powers loaded from a test datapack: the added ability
 * nodes with their types, and the behaviour of the actions it adds. Covered are the venom punch
 * and its bioelectricity cost, time fields and temporal loops, Gambit ricochets, the luck anvil
 * and genetic dampening. Tests run harness commands, then read entity health, positions, blocks
 * and status text. spawn returns the zombie created by a spawn command. bar parses the current
 * bioelectricity value from the status report.
 */
package br.com.calrarex.strange.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Other packs' powers (a user's datapack) as the mod rewrites them, and the actions it adds. */
class PackActionTest {

    @Test
    void packPowersGetTheAddedNodes() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            // The status report lists each ability as name, its type in brackets, and its state.
            String miles = h.run("power add fsang:spiderman_miles", "tick 1", "status");
            assertTrue(miles.contains("calrarex_venom_punch [strangearts:pack_action]"), miles);
            assertTrue(miles.contains("calrarex_venom_wheel_1 [palladium:ability_wheel]"), miles);
            String others = h.run("power add wakanda:black_panther", "power add fsang:luck_mutation",
                    "power add infinity:time_stone", "tick 1", "status");
            assertTrue(others.contains("calrarex_panther_kinetic [strangearts:pack_action]"), others);
            assertTrue(others.contains("calrarex_luck_dodge_3 [palladium:dummy]"), others);
            assertTrue(others.contains("temporal_loop [strangearts:temporal_loop]"), others);
            assertTrue(others.contains("projectile_stop [strangearts:pack_action]"), others);
        }
    }

    @Test
    void venomPunchNeedsBioelectricityAndSpendsIt() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            h.run("power add fsang:spiderman_miles", "xp 20", "tick 1",
                    "unlock fsang:spiderman_miles spiderman_miles_venom_blast_purchase", "tick 1",
                    "unlock fsang:spiderman_miles calrarex_venom_punch", "tick 1");
            Entity zombie = spawn(h, "0.5 64 2.5");
            // A press without enough bioelectricity is refused with a message and deals no damage.
            String refused = h.run("look 0 0", "key fsang:spiderman_miles/calrarex_venom_punch press");
            assertTrue(refused.contains("Not enough Venom (needs 40)"), refused);
            assertEquals(20F, ((LivingEntity) zombie).m_21223_(), 0.01F);
            // Forty ticks let the bar fill enough for the punch.
            h.run("tick 40");
            int before = bar(h);
            h.run("key fsang:spiderman_miles/calrarex_venom_punch press", "tick 1");
            assertTrue(((LivingEntity) zombie).m_21223_() < 20F);
            // Expected value: the reading before, minus the punch's cost of 40, plus 2, the amount
            // the bar is expected to gain over the single tick run with the press.
            assertEquals(before + 2 - 40, bar(h));
        }
    }

    @Test
    void timeFieldHoldsMobsUntilReleased() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            h.run("power add infinity:time_stone", "xp 20", "tick 1", "unlock infinity:time_stone calrarex_time_field", "tick 1");
            Entity zombie = spawn(h, "0.5 64 12.5");
            h.run("key infinity:time_stone/calrarex_time_field press", "tick 2");
            // The zombie's z is recorded two ticks after the field starts.
            double held = zombie.m_20189_();
            h.run("tick 40");
            // Over the next 40 ticks it must not move at all, within 1e-6.
            assertEquals(held, zombie.m_20189_(), 1e-6);
            h.run("key infinity:time_stone/calrarex_time_field press", "tick 20");
            // After release the zombie must move more than one block toward smaller z.
            assertTrue(zombie.m_20189_() < held - 1D, "walks again once released");
        }
    }

    @Test
    void aPlayerHeldInTheTimeFieldCannotPlaceABlock() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            h.run("power add infinity:time_stone", "xp 20", "tick 1", "unlock infinity:time_stone calrarex_time_field", "tick 1",
                    "player Bob 0.5 64 6.5", "give minecraft:stone mainhand Bob", "look 0 60 Bob");
            // Bob is held by the field when he tries to place stone. The harness reports the
            // placement as canceled, and the block must stay air.
            String frozen = h.run("key infinity:time_stone/calrarex_time_field press", "tick 2", "use Bob");
            assertTrue(frozen.contains("place minecraft:stone at 0 64 7: canceled"), frozen);
            assertTrue(h.dev().m_9236_().m_8055_(new BlockPos(0, 64, 7)).m_60795_());
        }
    }

    @Test
    void temporalLoopRestoresABrokenBlockAndAMobThenCoolsDown() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            h.run("power add infinity:time_stone", "tick 1");
            Entity zombie = spawn(h, "0.5 64 30.5");
            // Holding the key for 65 ticks passes the 60-tick mark that records the state to
            // restore.
            h.run("key infinity:time_stone/temporal_loop down", "tick 65", "key infinity:time_stone/temporal_loop up", "tick 1");
            double marked = zombie.m_20189_();
            BlockPos pos = new BlockPos(2, 63, 2);
            // After the mark the block is broken and the zombie walks more than 2 blocks away, so
            // the rewind has changes to undo.
            assertTrue(h.run("break 2 63 2").contains("broken"));
            h.run("tick 40");
            assertTrue(zombie.m_20189_() < marked - 2D);
            String restored = h.run("key infinity:time_stone/temporal_loop press");
            assertTrue(restored.contains("Time rewound"), restored);
            assertTrue(h.dev().m_9236_().m_8055_(pos).toString().contains("minecraft:stone"));
            assertEquals(marked, zombie.m_20189_(), 0.5D); // captured when the 60-tick mark completed
            // Pressing again right after the rewind is refused because of the cooldown.
            assertTrue(h.run("key infinity:time_stone/temporal_loop press").contains("temporal_loop is on cooldown"));
        }
    }

    @Test
    void gambitCardRicochetsToASecondMobAndSpendsACard() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            h.run("mod fsang", "power add fsang:gambit", "tick 1",
                    "unlock fsang:gambit calrarex_gambit_ricochet_toggle", "tick 2",
                    "give fsang:playing_card", "give fsang:playing_card inventory");
            LivingEntity first = (LivingEntity) spawn(h, "0.5 64 6.5");
            LivingEntity second = (LivingEntity) spawn(h, "3.5 64 8.5");
            h.run("look 0 0", "key fsang:gambit/gambit_throw press", "tick 20");
            // The first target takes 4 damage, 20 to 16. The hop's 85% gives 3.4, so the second
            // target ends at 16.6.
            assertEquals(16F, first.m_21223_(), 0.01F);
            assertEquals(20F - 4F * 0.85F, second.m_21223_(), 0.01F); // the hop keeps 85% of the damage
            // Counts the non-empty stacks in the inventory list: one card must remain.
            assertEquals(1L, h.dev().m_150109_().f_35974_.stream().filter(stack -> !stack.m_41619_()).count(), "one card spent");
        }
    }

    @Test
    void luckAnvilNeverFinishesItsTarget() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            h.run("power add fsang:luck_mutation", "xp 40", "tick 1",
                    "unlock fsang:luck_mutation calrarex_luck_anvil", "tick 1");
            LivingEntity zombie = (LivingEntity) spawn(h, "0.5 64 6.5");
            zombie.m_21153_(4F); // 20% of max is 4, but the drop stops at 1 health
            // Dev casts the anvil at the zombie and then moves 40 blocks back before the 21 ticks
            // run.
            h.run("look 0 0", "key fsang:luck_mutation/calrarex_luck_anvil press", "tp 0.5 64 -40", "tick 21");
            assertEquals(1F, zombie.m_21223_(), 0.01F);
        }
    }

    @Test
    void geneticDampeningTurnsTheLuckDodgeOffWhileItLasts() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            h.run("mod fsang", "power add fsang:luck_mutation", "xp 10", "tick 1",
                    "unlock fsang:luck_mutation calrarex_luck_dodge_1", "tick 1");
            // While dampened, the dodge line ends right after "unlocked", without "enabled".
            String dampened = h.run("effect fsang:genetic_dampening 10 0", "tick 1", "status");
            assertTrue(dampened.contains("calrarex_luck_dodge_1 [palladium:dummy] unlocked\n"), dampened);
            // After 200 ticks the effect has run out and the dodge is enabled again.
            assertTrue(h.run("tick 200", "status").contains("calrarex_luck_dodge_1 [palladium:dummy] unlocked enabled"));
        }
    }

    private static Entity spawn(GameHarness h, String at) {
        // Fails the test if the spawn output has no id.
        Matcher m = Pattern.compile("as id (\\d+)").matcher(h.run("spawn minecraft:zombie " + at));
        assertTrue(m.find());
        return h.dev().m_9236_().m_6815_(Integer.parseInt(m.group(1)));
    }

    private static int bar(GameHarness h) {
        // Reads only the current value before the slash of the bioelectricity line.
        Matcher m = Pattern.compile("energy bioelectricity (\\d+)/").matcher(h.run("status"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }
}
