/*
 * Covers the Darkhold power. The darkhold helper builds a harness with the book given into the
 * named slot, xp 100 and three nodes bought, and turns Dev with look 0 0. spawn returns the living
 * entity from a spawn command's id. The tests check that Chaos Hex kills the mob ahead and then
 * cools down, and that nothing casts unless the book is in its darkhold slot. Telekinesis must
 * move a mob with Dev's view while held. Dreamwalk must swap Dev into another player's body and
 * restore both, on time or when that player leaves.
 */
package br.com.calrarex.strange.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class DarkholdTest {
    /**
     * Returns the open harness; the caller closes it through try-with-resources.
     */
    private static GameHarness darkhold(String slot) {
        GameHarness game = new GameHarness();
        game.run("power add strangearts:darkhold", "give strangearts:darkhold " + slot, "xp 100", "tick 1",
                "unlock strangearts:darkhold souls_of_the_damned", "tick 1",
                "unlock strangearts:darkhold dreamwalk", "unlock strangearts:darkhold dark_telekinesis", "tick 1",
                "look 0 0");
        return game;
    }

    private static LivingEntity spawn(GameHarness game, String line) {
        String out = game.run(line);
        // Takes everything after " as id " as the id, so the id must end the output.
        int id = Integer.parseInt(out.substring(out.indexOf(" as id ") + 7).trim());
        return (LivingEntity) game.dev().m_9236_().m_6815_(id);
    }

    @Test
    void chaosHexHurtsTheMobInSightAndASecondCastWaitsForItsCooldown() {
        try (GameHarness game = darkhold("darkhold")) {
            LivingEntity first = spawn(game, "spawn minecraft:zombie 0.5 64 6.5");
            // The zombie stands 6 blocks ahead along look 0 0, and one cast takes it to 0.
            String out = game.run("key strangearts:darkhold/chaos_hex press");
            assertTrue(out.contains("[action bar] Chaos Hex cast"), out);
            assertEquals(0.0F, first.m_21223_());
            // At 40 ticks the cooldown still refuses. After 220 more, 260 in all, the cast goes
            // through.
            game.run("tick 40");
            LivingEntity second = spawn(game, "spawn minecraft:zombie 0.5 64 6.5");
            out = game.run("key strangearts:darkhold/chaos_hex press");
            assertFalse(out.contains("Chaos Hex cast"), out);
            assertEquals(20.0F, second.m_21223_());
            game.run("tick 220");
            assertTrue(game.run("key strangearts:darkhold/chaos_hex press").contains("Chaos Hex cast"));
            assertEquals(0.0F, second.m_21223_());
        }
    }

    @Test
    void nothingIsCastWithTheDarkholdOutOfItsSlot() {
        // mainhand puts the book in the hand rather than the darkhold slot.
        try (GameHarness game = darkhold("mainhand")) {
            // Giving a manuscript into the darkhold slot is refused, shown as curio darkhold:
            // false.
            String refused = game.run("give strangearts:mystic_manuscript darkhold");
            assertTrue(refused.contains("curio darkhold: false"), "the slot's tag holds only the Darkhold: " + refused);
            LivingEntity zombie = spawn(game, "spawn minecraft:zombie 0.5 64 6.5");
            String out = game.run("key strangearts:darkhold/chaos_hex press", "key strangearts:darkhold/souls_of_the_damned press");
            // No action bar text at all means neither ability reacted.
            assertFalse(out.contains("[action bar]"), out);
            assertEquals(20.0F, zombie.m_21223_());
        }
    }

    @Test
    void telekinesisHoldsTheMobWhereDevLooksUntilTheKeyIsReleased() {
        try (GameHarness game = darkhold("darkhold")) {
            LivingEntity zombie = spawn(game, "spawn minecraft:zombie 0.5 64 5.5");
            // After two ticks of holding, the zombie's value reads 2.0 within 0.5.
            game.run("key strangearts:darkhold/dark_telekinesis down", "tick 2");
            assertEquals(2.0F, zombie.m_21223_(), 0.5F);
            // look 90 0 carries the held zombie to x below -3 while z stays near 0.5.
            game.run("look 90 0", "tick 20");
            assertTrue(zombie.m_20185_() < -3.0D && Math.abs(zombie.m_20189_() - 0.5D) < 1.0D, zombie.m_20182_().toString());
            // Releasing and pressing again one tick later is refused by the cooldown.
            String out = game.run("key strangearts:darkhold/dark_telekinesis up", "tick 1", "key strangearts:darkhold/dark_telekinesis down");
            assertTrue(out.contains("dark_telekinesis is on cooldown"), out);
            double x = zombie.m_20185_();
            // Once released, turning back no longer carries it: x stays within 1.
            game.run("key strangearts:darkhold/dark_telekinesis up", "look 0 0", "tick 10");
            assertEquals(x, zombie.m_20185_(), 1.0D);
        }
    }

    @Test
    void dreamwalkPutsDevInAlexsBodyFor30SecondsThenRestoresBoth() {
        try (GameHarness game = darkhold("darkhold")) {
            // Alex gets loki and Dev a manuscript, so the swapped and restored states can be told
            // apart.
            game.run("player Alex 0.5 64 8.5", "power add strangearts:loki Alex", "give strangearts:mystic_manuscript", "tick 1");
            // Dreamwalk opens DreamwalkScreen, and clicking Alex starts the possession.
            String out = game.run("key strangearts:darkhold/dreamwalk press", "screen", "click Alex", "tick 1");
            assertTrue(out.contains("[screen] screen DreamwalkScreen"), out);
            assertTrue(out.contains("[action bar] You possess Alex"), out);
            // During the possession Dev stands at Alex's spot with an empty hand and only loki,
            // while Alex is a spectator.
            String dev = game.run("status"), alex = game.run("status Alex");
            assertTrue(dev.contains("at 0.50 64.00 8.50"), dev);
            assertTrue(dev.contains("main hand empty, armour []\n[status] superpowers: [strangearts:loki]"), dev);
            assertTrue(alex.contains("game mode SPECTATOR"), alex);
            // 599 more ticks end it; with the earlier tick that makes 600, the 30 seconds in the
            // test name at 20 ticks a second.
            out = game.run("tick 599");
            assertTrue(out.contains("[action bar] The possession ends"), out);
            dev = game.run("status");
            alex = game.run("status Alex");
            // Dev is back at his start with the manuscript and darkhold, and hasEquipped is true
            // again. Alex is in survival at his own spot with loki.
            assertTrue(dev.contains("at 0.50 64.00 0.50"), dev);
            assertTrue(dev.contains("main hand 1 strangearts:mystic_manuscript, armour []\n[status] superpowers: [strangearts:darkhold]"), dev);
            assertTrue(DarkholdService.hasEquipped(game.dev()));
            assertTrue(alex.contains("at 0.50 64.00 8.50"), alex);
            assertTrue(alex.contains("game mode SURVIVAL, xp level 0, main hand empty, armour []\n[status] superpowers: [strangearts:loki]"), alex);
        }
    }

    @Test
    void alexLeavingEndsThePossessionAtOnce() {
        try (GameHarness game = darkhold("darkhold")) {
            game.run("player Alex 0.5 64 8.5", "tick 1", "key strangearts:darkhold/dreamwalk press", "click Alex", "tick 5");
            game.run("player Bob 3 64 3");
            // start with Dev as the second argument returns false while Dev is possessing Alex.
            assertFalse(PossessionService.start(game.player("Bob"), game.dev()), "a caster cannot be possessed in turn");
            // Alex leaving breaks the possession within a tick, and Dev is back at his start with
            // darkhold.
            String out = game.run("leave Alex", "tick 1", "status");
            assertTrue(out.contains("[action bar] The possession was broken"), out);
            assertTrue(out.contains("at 0.50 64.00 0.50"), out);
            assertTrue(out.contains("superpowers: [strangearts:darkhold]"), out);
        }
    }
}
