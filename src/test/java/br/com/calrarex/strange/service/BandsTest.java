/*
 * Tests the crimson_bands key, which casts whichever power was picked on the bands screen. Crimson
 * Bands bind a mob, Bolts of Balthakk and the held Balthakk Laser damage it, and Capture Portal
 * brings a chosen player next to Dev. Most casts are followed by a retry that must match REFUSED,
 * which accepts either cooldown message. learn buys nodes and select picks the power. zombie
 * spawns a zombie at x 0.5, y 64 and the given z and returns it; ArsenalTest reuses it.
 */
package br.com.calrarex.strange.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** The crimson_bands key casting the power picked on the bands screen. */
class BandsTest {
    /**
     * Presses once; the laser test uses down and up instead.
     */
    private static final String CAST = "key strangearts:strange/crimson_bands press";
    /** The ability's cooldown (Palladium) or the spell's own (action bar) refuses the cast. */
    static final String REFUSED = "(?s).*(is on cooldown|ready in).*";

    @Test
    void crimsonBandsHoldTheAimedMobForFiveSecondsThenTheCooldownRefuses() {
        try (GameHarness game = new GameHarness()) {
            game.run("power add strangearts:strange", "tick 2");
            // The zombie stands 6 blocks out. No node is bought before selecting Crimson Bands.
            LivingEntity zombie = zombie(game, 6);
            select(game, "Crimson Bands");
            // Status for the zombie must list slowness x10 and a mystic_construct.
            String cast = game.run(CAST, "status " + zombie.m_19879_());
            assertTrue(cast.contains("minecraft:slowness x10"), cast);
            assertTrue(cast.contains("strangearts:mystic_construct#"), cast);
            double z = zombie.m_20189_();
            // At 90 ticks its z has not moved and Dev took nothing. Thirty ticks later, at 120, it
            // has walked over half a block, bracketing the five seconds (100 ticks) in the test
            // name.
            game.run("tick 90");
            assertEquals(z, zombie.m_20189_(), 1.0E-6, "bound in place");
            assertEquals(20.0F, game.dev().m_21223_());
            game.run("tick 30");
            assertTrue(zombie.m_20189_() < z - 0.5, "walks again once the bands end");
            // The recast is refused, and the zombie keeps walking to more than a block from where
            // it was bound.
            String again = game.run(CAST, "tick 20");
            assertTrue(again.matches(REFUSED), again);
            assertTrue(zombie.m_20189_() < z - 1.0, "not bound again");
        }
    }

    @Test
    void boltsOfBalthakkDamageTheMob() {
        try (GameHarness game = new GameHarness()) {
            learn(game, "learn_barrage");
            LivingEntity zombie = zombie(game, 8);
            select(game, "Bolts of Balthakk");
            game.run(CAST, "tick 6");
            // calrarexBalthakkAimZ in Dev's data must lie within 2.0 of the zombie's z.
            assertEquals(zombie.m_20189_(), game.dev().getPersistentData().m_128459_("calrarexBalthakkAimZ"), 2.0,
                    "aimed at the mob on the look line");
            assertTrue(zombie.m_21223_() < 20.0F, "hit by the first bolts");
            game.run("tick 40");
            // A refused cast plays no overworld sound, which shows nothing was fired.
            String again = game.run(CAST);
            assertTrue(again.matches(REFUSED), again);
            assertFalse(again.contains("[minecraft:overworld] sound"), again);
        }
    }

    @Test
    void theLaserBurnsWhileHeldAndStopsOnRelease() {
        try (GameHarness game = new GameHarness()) {
            learn(game, "learn_barrage");
            LivingEntity zombie = zombie(game, 8);
            select(game, "Balthakk Laser");
            // Holding for 20 ticks must take at least 4 off the zombie's 20. That is one point
            // every 4 ticks, 5 times.
            game.run("key strangearts:strange/crimson_bands down", "tick 20");
            float burnt = zombie.m_21223_();
            assertTrue(burnt <= 16.0F, "about 1 damage every 4 ticks: " + burnt);
            game.run("key strangearts:strange/crimson_bands up", "tick 30");
            // Thirty ticks after release the value has not changed.
            assertEquals(burnt, zombie.m_21223_(), 1.0E-6);
            // Holding the key again right away is refused and does no damage.
            String again = game.run("key strangearts:strange/crimson_bands down", "tick 20");
            assertTrue(again.matches(REFUSED), again);
            assertEquals(burnt, zombie.m_21223_(), 1.0E-6, "no laser while it cools down");
        }
    }

    @Test
    void theCapturePortalDropsTheChosenPlayerNextToTheCaster() {
        try (GameHarness game = new GameHarness()) {
            // Bob starts far off at 30,64,30. Afterwards he must be within 8 blocks, compared as a
            // squared distance against 64.
            game.run("player Bob 30 64 30");
            learn(game, "learn_capture");
            select(game, "Capture Portal");
            // The cast opens CapturePortalScreen, where clicking Bob and then Create picks the
            // target.
            String screen = game.run(CAST, "screen");
            assertTrue(screen.contains("CapturePortalScreen"), screen);
            String created = game.run("click Bob", "click Create");
            assertTrue(created.contains("[action bar] Capture portal opened under Bob"), created);
            game.run("tick 30");
            ServerPlayer bob = game.player("Bob");
            assertTrue(bob.m_20280_(game.dev()) < 8.0 * 8.0, "Bob at " + bob.m_20182_());
        }
    }

    @Test
    void aLockedNodeCannotBeSelectedNorCast() {
        try (GameHarness game = new GameHarness()) {
            // Sneaking and casting without the node opens the screen, where clicking the locked
            // entry is reported as false.
            game.run("power add strangearts:strange", "tick 2", "sneak on", CAST);
            String locked = game.run("click Bolts of Balthakk", "close");
            assertTrue(locked.contains("click Bolts: false"), locked);
            learn(game, "learn_barrage");
            select(game, "Bolts of Balthakk");
            // Taking the power back forgets the bought node, not the stored selection.
            game.run("power remove strangearts:strange", "power add strangearts:strange", "tick 2");
            String cast = game.run(CAST, "tick 10");
            assertTrue(cast.contains("[action bar] You have not learned this skill yet"), cast);
            assertFalse(cast.contains("[minecraft:overworld] sound"), cast);
        }
    }

    /**
     * Parses the id from the " as id N" part of spawn's output, looks it up in Dev's level and
     * casts it to LivingEntity.
     */
    static LivingEntity zombie(GameHarness game, int z) {
        String spawned = game.run("spawn minecraft:zombie 0.5 64 " + z);
        int id = Integer.parseInt(spawned.replaceAll("(?s).* as id (\\d+).*", "$1"));
        return (LivingEntity) game.dev().m_284548_().m_6815_(id);
    }

    /**
     * Adds the power itself, with xp 30, so tests call this instead of a separate power add.
     */
    private static void learn(GameHarness game, String node) {
        String bought = game.run("power add strangearts:strange", "xp 30", "tick 2",
                "unlock strangearts:strange " + node, "tick 1");
        assertTrue(bought.contains("Bought " + node), bought);
    }

    /**
     * Unlike ArsenalTest.select, this waits only 1 tick after selecting.
     */
    private static void select(GameHarness game, String power) {
        String selected = game.run("sneak on", CAST, "click " + power, "sneak off", "tick 1");
        assertTrue(selected.contains("[action bar] Selected: " + power), selected);
    }
}
