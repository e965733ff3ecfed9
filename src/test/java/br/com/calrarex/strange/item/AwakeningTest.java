/*
 * Drives a GameHarness through text commands and checks the text it returns to pin down how power
 * items are used. The manuscript grants strange only on a sneaking use, and that use consumes it.
 * A second hero power needs the StrArtsPowerStacking gamerule, and a third is refused even then.
 * An antidote removes only a power the player holds. Each test builds its own harness and closes
 * it at the end. Later run calls in a test see the state left by earlier ones.
 */
package br.com.calrarex.strange.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;

import org.junit.jupiter.api.Test;

class AwakeningTest {
    @Test
    void sneakingUseOfTheManuscriptGrantsStrangeAndUsesItUp() {
        try (GameHarness game = new GameHarness()) {
            // A plain use only shows the hint. The status lines confirm the manuscript is still in
            // hand and no power was added.
            String hint = game.run("give strangearts:mystic_manuscript", "use", "status");
            assertTrue(hint.contains("[action bar] Sneak and use to awaken this power"), hint);
            assertTrue(hint.contains("main hand 1 strangearts:mystic_manuscript"), hint);
            assertTrue(hint.contains("superpowers: []"), hint);
            // Sneak stays on for the use that follows. Afterwards the hand is empty because the
            // single manuscript was consumed.
            String out = game.run("sneak on", "use", "status");
            assertTrue(out.contains("[chat] Awakened: Doctor Strange"), out);
            assertTrue(out.contains("main hand empty"), out);
            assertTrue(out.contains("superpowers: [strangearts:strange]"), out);
        }
    }

    @Test
    void aSecondHeroNeedsPowerStackingAndAThirdIsNeverGranted() {
        try (GameHarness game = new GameHarness()) {
            // Setup: Dev already holds strange before any other item is tried.
            game.run("sneak on", "give strangearts:mystic_manuscript", "use");
            // With stacking off, the serum is refused and left in hand. The use after the gamerule
            // relies on that same serum still being there.
            String refused = game.run("give strangearts:mutant_serum", "use", "status");
            assertTrue(refused.contains("[action bar] You cannot hold another hero power"), refused);
            assertTrue(refused.contains("main hand 1 strangearts:mutant_serum"), refused);
            // Turning the gamerule on lets the serum still in hand grant vampira alongside
            // strange, listed in that order.
            String stacked = game.run("gamerule StrArtsPowerStacking true", "use", "status");
            assertTrue(stacked.contains("[chat] Awakened: Vampira"), stacked);
            assertTrue(stacked.contains("superpowers: [strangearts:strange, strangearts:vampira]"), stacked);
            // Two powers is the cap even with stacking on. The assertFalse checks that
            // strangearts:adam never shows up in the output.
            String third = game.run("give strangearts:soul_catalyst", "use", "status");
            assertTrue(third.contains("[action bar] You cannot hold another hero power"), third);
            assertFalse(third.contains("strangearts:adam"), third);
        }
    }

    @Test
    void antidoteRemovesItsPowerAndKeepsItselfForAPowerTheDrinkerLacks() {
        try (GameHarness game = new GameHarness()) {
            // Dev holds strange before the antidotes are tried. Each antidote use is followed by
            // 45 ticks, so status is read after that wait rather than right after the use.
            game.run("sneak on", "give strangearts:mystic_manuscript", "use", "tick 20");
            // An antidote for a power Dev lacks is refused, stays in hand and leaves strange
            // untouched.
            String missing = game.run("give strangearts:vampira_antidote", "use", "tick 45", "status");
            assertTrue(missing.contains("[action bar] You do not have this power"), missing);
            assertTrue(missing.contains("main hand 1 strangearts:vampira_antidote"), missing);
            assertTrue(missing.contains("superpowers: [strangearts:strange]"), missing);
            // The matching antidote removes strange and is itself used up.
            String removed = game.run("give strangearts:strange_antidote", "use", "tick 45", "status");
            assertTrue(removed.contains("[chat] Removed: Doctor Strange"), removed);
            assertTrue(removed.contains("main hand empty"), removed);
            assertTrue(removed.contains("superpowers: []"), removed);
        }
    }
}
