/*
 * Checks the mid-air step. Once learn_steps is bought on strange, a second jump spawns a
 * mystic_step_seal entity, applies slow falling and lifts Dev, and the toggle key turns the
 * feature off and on. DOUBLE_JUMP is the shared input sequence, and learnSteps is the shared setup
 * that adds the power, gives xp and buys the node.
 */
package br.com.calrarex.strange.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;

import org.junit.jupiter.api.Test;

class AirStepTest {
    /**
     * Presses jump, waits 3 ticks so the second press comes after the first jump, presses again,
     * waits 1 tick and prints status.
     */
    private static final String[] DOUBLE_JUMP = {"key jump press", "tick 3", "key jump press", "tick 1", "status"};

    @Test
    void aSecondJumpInMidAirMakesAStep() {
        try (GameHarness game = new GameHarness()) {
            learnSteps(game);
            String out = game.run(DOUBLE_JUMP);
            assertTrue(out.contains("strangearts:mystic_step_seal#"), out);
            assertTrue(out.contains("minecraft:slow_falling"), out);
            // This is the same value later checked against 64.0 as landed, so being above 65.5
            // shows Dev rose clear of that level.
            assertTrue(game.dev().m_20186_() > 65.5, out);
            // The impulse came back to the client player.
            assertTrue(game.game.client.f_91074_.getPersistentData().m_128441_("calrarexStepMomentum"), out);
            // A rendered frame must list the seal renderer with a count other than 0.
            String frame = game.run("frame");
            assertTrue(frame.contains("MysticStepSealRenderer: "), frame);
            assertFalse(frame.contains("MysticStepSealRenderer: 0"), frame);
            // After 60 ticks Dev is back at 64.0, and the 20.0F check shows the landing cost
            // nothing.
            game.run("tick 60");
            assertEquals(64.0, game.dev().m_20186_(), 1.0E-6, "landed");
            assertEquals(20.0F, game.dev().m_21223_());
            // A 300-tick potion given first must outlast the step. After 200 more ticks
            // slow_falling is still listed.
            game.run("effect minecraft:slow_falling 300 0");
            String potion = game.run(DOUBLE_JUMP);
            assertTrue(potion.contains("strangearts:mystic_step_seal#"), potion);
            String landed = game.run("tick 200", "status");
            assertEquals(64.0, game.dev().m_20186_(), 1.0E-6, "landed");
            assertTrue(landed.contains("minecraft:slow_falling"), "the longer potion stays: " + landed);
        }
    }

    @Test
    void noStepWithoutTheNodeOrWhileTurnedOff() {
        try (GameHarness game = new GameHarness()) {
            // With the power but not the node, the double jump makes no seal.
            game.run("power add strangearts:strange", "tick 1");
            String locked = game.run(DOUBLE_JUMP);
            assertFalse(locked.contains("mystic_step_seal"), locked);
            game.run("tick 40");
            learnSteps(game);
            // The toggle key answers on the action bar. With steps off, a double jump leaves Dev
            // below 65.5.
            String off = game.run("key key.calrarex.toggle_air_steps press");
            assertTrue(off.contains("[action bar] Air steps off"), off);
            String offJump = game.run(DOUBLE_JUMP);
            assertFalse(offJump.contains("mystic_step_seal"), offJump);
            assertTrue(game.dev().m_20186_() < 65.5, offJump);
            game.run("tick 40");
            // A second press turns steps back on, and the seal appears again.
            String on = game.run("key key.calrarex.toggle_air_steps press");
            assertTrue(on.contains("[action bar] Air steps on"), on);
            String onJump = game.run(DOUBLE_JUMP);
            assertTrue(onJump.contains("strangearts:mystic_step_seal#"), onJump);
        }
    }

    /**
     * Adds strange, gives xp 5 and buys learn_steps. The assertion stops the test early if the
     * purchase message is missing.
     */
    private static void learnSteps(GameHarness game) {
        String bought = game.run("power add strangearts:strange", "tick 1", "xp 5",
                "unlock strangearts:strange learn_steps", "tick 1");
        assertTrue(bought.contains("Bought learn_steps"), bought);
    }
}
