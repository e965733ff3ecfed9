/*
 * Checks astral projection for strange. The ability leaves an astral_body entity where Dev stood
 * and puts Dev in spectator mode. The return key, a second press of the ability, or damage to the
 * body brings Dev back to the body in survival. healthLost runs a scenario in a fresh harness,
 * with or without strange, and returns how much the value read before and after dropped. It is
 * used to compare fall and zombie damage.
 */
package br.com.calrarex.strange.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;

import org.junit.jupiter.api.Test;

class AstralProjectionTest {
    @Test
    void projectingLeavesABodyAndTheReturnKeyBringsDevBackToIt() {
        try (GameHarness game = new GameHarness()) {
            game.run("power add strangearts:strange", "tick 1", "tp 5 64 5");
            // Dev is teleported away while projecting. Status shows him at the new spot while the
            // body entity stays at 5.0,64.0,5.0.
            String out = game.run("key strangearts:strange/astral_projection press", "tp 20 64 20", "status");
            assertTrue(out.contains("[action bar] You leave your body"), out);
            assertTrue(out.contains("at 20.00 64.00 20.00"), out);
            assertTrue(out.contains("game mode SPECTATOR"), out);
            assertTrue(out.contains("strangearts:astral_body#"), out);
            assertTrue(out.contains("@5.0,64.0,5.0"), out);
            // The return_astral key brings Dev back to the body's position within a tick, and the
            // body entity is gone.
            String back = game.run("key key.calrarex.return_astral press", "tick 1", "status");
            assertTrue(back.contains("[action bar] You return to your body"), back);
            assertTrue(back.contains("at 5.00 64.00 5.00"), back);
            assertTrue(back.contains("game mode SURVIVAL"), back);
            assertFalse(back.contains("astral_body"), back);
        }
    }

    @Test
    void aSecondPressOfTheAbilityAlsoEndsTheProjection() {
        try (GameHarness game = new GameHarness()) {
            // A body left in mid-air hovers where it was left.
            game.run("power add strangearts:strange", "tick 2", "tp 0.5 66 0.5",
                    "key strangearts:strange/astral_projection press", "tp 9 64 9", "tick 40");
            String back = game.run("key strangearts:strange/astral_projection press", "tick 1", "status");
            // Matching only the 65.9 prefix allows for the exact decimals, a little under the 66
            // the body was left at.
            assertTrue(back.contains("at 0.50 65.9"), back);
            assertTrue(back.contains("game mode SURVIVAL"), back);
            assertFalse(back.contains("astral_body"), back);
        }
    }

    @Test
    void aHitOnTheLeftBodyBreaksTheProjectionAndHurtsDevBy55Percent() {
        try (GameHarness game = new GameHarness()) {
            game.run("power add strangearts:strange", "tick 1", "tp 5 64 5", "key strangearts:strange/astral_projection press",
                    "tp 20 64 20", "tick 1");
            // Pulls the body's entity id out of status by capturing the digits after astral_body#.
            String body = game.run("status").replaceAll("(?s).*astral_body#(\\d+).*", "$1");
            String out = game.run("damage " + body + " 4", "tick 1", "status");
            assertTrue(out.contains("[action bar] Your astral projection was broken"), out);
            assertTrue(out.contains("at 5.00 64.00 5.00") && out.contains("game mode SURVIVAL"), out);
            // Worked value: 4 damage to the body times 0.55 is 2.2, so 20 drops to 17.8.
            assertEquals(20F - 4F * 0.55F, game.dev().m_21223_(), 1.0E-4F);
        }
    }

    @Test
    void aTwentyBlockFallHurtsOnlyThePlayerWithoutPowers() {
        // A drop from y 84 to the ground at 64 costs more than 10 without powers and nothing with
        // strange.
        assertTrue(healthLost(false, "tp 0 84 0", "tick 60") > 10.0F);
        assertEquals(0.0F, healthLost(true, "tp 0 84 0", "tick 60"));
    }

    @Test
    void strangeTakes55PercentOfAZombiesHit() {
        // A zombie spawned next to Dev lands a hit within a tick. The baseline is 3.0, and strange
        // takes 0.55 of it, which is 1.65.
        float plain = healthLost(false, "spawn minecraft:zombie 1.5 64 0.5", "tick 1");
        assertEquals(3.0F, plain, 1.0E-4F);
        assertEquals(plain * 0.55F, healthLost(true, "spawn minecraft:zombie 1.5 64 0.5", "tick 1"), 1.0E-4F);
    }

    /**
     * Each call builds and closes its own harness, so the two runs compared in a test share no
     * state.
     */
    private static float healthLost(boolean strange, String... lines) {
        try (GameHarness game = new GameHarness()) {
            if (strange) game.run("power add strangearts:strange", "tick 1");
            float before = game.dev().m_21223_();
            game.run(lines);
            return before - game.dev().m_21223_();
        }
    }
}
