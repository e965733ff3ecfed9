/*
 * Checks that the Strange suit is put away and summoned with the toggle key, and that its
 * attunement and stored copy survive a respawn. The same file also compares the astral body left
 * by astral projection with the bodies drawn by Images of Ikonn. Each test scripts the session
 * with the STRANGE_TREE commands, then compares status text and vertex counts taken with drawn
 * from ClientRenderTest.
 */
package br.com.calrarex.strange.client;

import static br.com.calrarex.strange.client.ClientRenderTest.STRANGE_TREE;
import static br.com.calrarex.strange.client.ClientRenderTest.drawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import br.com.calrarex.strange.GameHarness;

/** The Strange suit put away and summoned with the toggle key, and the astral bodies' renderer. */
class StrangeSuitTest {
    @Test
    void toggleSuitStoresAndSummonsTheArmourWithItsMaterialization() {
        try (GameHarness game = new GameHarness()) {
            game.run(STRANGE_TREE);
            game.run("give strangearts:strange_chestplate chest", "give strangearts:strange_leggings legs",
                    "give strangearts:strange_boots feet", "camera third");
            // Without the cloak of levitation, toggling is refused with the "wear the full suit"
            // message.
            String missing = game.run("key key.calrarex.toggle_suit press");
            assertTrue(missing.contains("Wear the full suit once"), missing);

            // With the cloak worn, the toggle attunes the suit. The frame two ticks in records the
            // vanishing effect.
            String vanishing = game.run("give strangearts:cloak_of_levitation back",
                    "key key.calrarex.toggle_suit press", "tick 2", "frame");
            assertTrue(vanishing.contains("The suit is attuned to you"), vanishing);
            // After 30 ticks the armour slots are empty, the suit sits in the stored tag, and the
            // armour layer draws no vertices.
            String stored = game.run("tick 30", "status", "frame");
            assertTrue(stored.contains("armour []") && stored.contains("calrarexStoredStrangeSuit"), stored);
            assertEquals(0, drawn(stored, "layer HumanoidArmorLayer"), stored);

            // This frame, two ticks into summoning, is compared below with the frame after 30
            // ticks.
            String summoning = game.run("key key.calrarex.toggle_suit press", "tick 2", "frame");
            String back = game.run("tick 30", "status", "frame");
            assertTrue(back.contains("CHEST=1 strangearts:strange_chestplate"), back);
            assertFalse(back.contains("calrarexStoredStrangeSuit"), back);
            // The mid-summon frame must draw fewer armour vertices than the finished suit. The
            // vanishing frame must draw more player vertices than the plain suited player.
            assertTrue(drawn(summoning, "layer HumanoidArmorLayer") < drawn(back, "layer HumanoidArmorLayer"), summoning);
            assertTrue(drawn(vanishing, "PlayerRenderer") > drawn(back, "PlayerRenderer"), vanishing);
        }
    }

    @Test
    void aRespawnedPlayerKeepsTheAttunementAndTheStoredSuit() {
        try (GameHarness game = new GameHarness()) {
            game.run(STRANGE_TREE);
            game.run("give strangearts:strange_chestplate chest", "give strangearts:strange_leggings legs",
                    "give strangearts:strange_boots feet", "give strangearts:cloak_of_levitation back",
                    "key key.calrarex.toggle_suit press", "tick 30", "damage Dev 100", "tick 1", "respawn", "tick 1");
            String back = game.run("key key.calrarex.toggle_suit press", "tick 30", "status");
            assertTrue(back.contains("Suited up") && back.contains("CHEST=1 strangearts:strange_chestplate"), back);
            // The attunement flag must still be set after the respawn.
            assertTrue(back.contains("calrarexStrangeSuitAttuned:1b"), back);
        }
    }

    @Test
    void imagesOfIkonnDrawMoreThanTheBodyLeftByAstralProjection() {
        try (GameHarness game = new GameHarness()) {
            game.run(STRANGE_TREE);
            String body = game.run("key strangearts:strange/astral_projection press", "tick 3", "frame");
            long one = drawn(body, "AstralBodyRenderer");
            assertTrue(one > 0, body);
            // A second press ends the projection, and the 40 ticks let it finish.
            game.run("key strangearts:strange/astral_projection press", "tick 40");
            // Sneaking while pressing mystic_arsenal opens its choice menu, where Images of Ikonn
            // is picked. The next plain press casts it.
            game.run("player Bob 0.5 64 5", "sneak on", "key strangearts:strange/mystic_arsenal press",
                    "click Images of Ikonn", "sneak off", "tick 40");
            String clones = game.run("key strangearts:strange/mystic_arsenal press", "tick 20", "frame", "status");
            // More than two pieces after splitting on the entity id means at least two astral
            // bodies appear in the status.
            assertTrue(clones.split("strangearts:astral_body#").length > 2, clones);
            // The images must draw more than twice the vertices of the single body measured at the
            // start.
            assertTrue(drawn(clones, "AstralBodyRenderer") > 2 * one, clones);
        }
    }
}
