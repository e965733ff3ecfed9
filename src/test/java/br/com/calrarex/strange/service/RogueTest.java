/*
 * Exercises the rogue power's grab-then-absorb ability end to end by feeding text commands to a
 * GameHarness and searching the text it returns. Each test builds the same scene, presses and
 * releases the grab and absorb keys with ticks in between, and reads both players' status output.
 * The three tests cover the full 30 s absorption, the two early endings, and a grab that is
 * refused.
 */
package br.com.calrarex.strange.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;

import org.junit.jupiter.api.Test;

class RogueTest {
    /**
     * Both key prefixes end with a space, so appending "down", "up" or "press" gives a complete
     * key command.
     */
    private static final String GRAB = "key strangearts:vampira/rogue_grab ";
    private static final String ABSORB = "key strangearts:vampira/absorcao_30 ";

    /** Dev is the rogue; Alex, holding Loki, stands two blocks in front of Dev. */
    private static GameHarness rogueFacingAlex() {
        GameHarness game = new GameHarness();
        // A power command without a player name goes to Dev and one ending in "Alex" goes to Alex,
        // so only Dev can absorb and only Alex holds Loki at the start.
        game.run("power add strangearts:vampira", "xp 10", "tick 1", "unlock strangearts:vampira absorcao_30", "tick 1",
                "player Alex 0.5 64 2.5", "power add strangearts:loki Alex", "look 0 0", "tick 1");
        return game;
    }

    @Test
    void grabbingAlexAndAbsorbingMovesLokiToDevUntilTheDurationEnds() {
        try (GameHarness game = rogueFacingAlex()) {
            // Alex must carry the grab flag (a true byte tag) before absorbing, because absorbing
            // acts on the grabbed player.
            String out = game.run(GRAB + "down", "tick 2", "status Alex");
            assertTrue(out.contains("strangeartsPhysicalGrab:1b"), out);
            // One run prints both statuses, so the contains checks below do not tell which line
            // belongs to whom; Dev's holds both powers and Alex's list is empty.
            out = game.run(ABSORB + "down", "tick 2", "status", "status Alex");
            assertTrue(out.contains("[action bar] Absorbed Alex for 30 s"), out);
            assertTrue(out.contains("superpowers: [strangearts:vampira, strangearts:loki]"), out);
            assertTrue(out.contains("superpowers: []"), out);
            // Both keys are released first, so the absorption outlives the key press; 600 ticks
            // are 30 s at Minecraft's 20 ticks per second, matching the 30 s duration.
            out = game.run(ABSORB + "up", GRAB + "up", "tick 600", "status", "status Alex");
            assertTrue(out.contains("[action bar] Your powers are restored"), out);
            assertTrue(out.contains("superpowers: [strangearts:vampira]\n"), out);
            assertTrue(out.contains("superpowers: [strangearts:loki]\n"), out);
            // Neither status may still list effects once the powers are restored.
            assertFalse(out.contains("effects ["), out);
        }
    }

    @Test
    void theCancelAndAlexLeavingBothGiveLokiBackEarly() {
        try (GameHarness game = rogueFacingAlex()) {
            game.run(GRAB + "down", "tick 2", ABSORB + "down", "tick 2", ABSORB + "up", GRAB + "up");
            // This run has no tick, so the cancel restores both players within the key handling
            // itself.
            String out = game.run("key strangearts:vampira/rogue_cancel press", "status", "status Alex");
            assertTrue(out.contains("[action bar] Your powers are restored"), out);
            assertTrue(out.contains("superpowers: [strangearts:vampira]\n"), out);
            assertTrue(out.contains("superpowers: [strangearts:loki]\n"), out);
            // A second absorption needs the grab cooldown to be over; the third test shows that 20
            // ticks are not enough.
            game.run("tick 600", GRAB + "down", "tick 2", ABSORB + "down", "tick 2");
            // Alex leaves and rejoins before the check, so Loki is back with Alex after the rejoin
            // while Dev keeps only the rogue power.
            out = game.run("leave Alex", "tick 1", "status", "player Alex", "status Alex");
            assertTrue(out.contains("superpowers: [strangearts:vampira]\n"), out);
            assertTrue(out.contains("superpowers: [strangearts:loki]\n"), out);
        }
    }

    @Test
    void aGrabWithinTheCooldownOrWithAnItemInHandIsRefused() {
        try (GameHarness game = rogueFacingAlex()) {
            // After this grab, only 20 ticks (1 s) pass before the next grab, which must still
            // fall within the cooldown.
            game.run(GRAB + "down", "tick 2", GRAB + "up", "tick 20");
            String out = game.run(GRAB + "down", "tick 2", ABSORB + "down", "tick 2", "status Alex");
            assertFalse(out.contains("strangeartsPhysicalGrab"), out);
            // With the grab refused, the absorb takes nothing and Alex keeps Loki.
            assertTrue(out.contains("superpowers: [strangearts:loki]"), out);
            // Waiting 300 ticks (15 s) first leaves the item given to Dev as the cause of the
            // refusal checked below.
            game.run(ABSORB + "up", GRAB + "up", "tick 300", "give strangearts:mystic_manuscript");
            out = game.run(GRAB + "down", "tick 2", "status Alex");
            assertFalse(out.contains("strangeartsPhysicalGrab"), out);
        }
    }
}
