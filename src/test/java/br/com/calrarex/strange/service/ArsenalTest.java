/*
 * Exercises the mystic_arsenal key. select opens the arsenal screen while sneaking and clicks a
 * power; pressing, holding or releasing the key then casts it. The tests cover decoy clones that
 * copy Dev's attack swing, a whip that locks a zombie's attacks while held, and the Mirror
 * Dimension. That field keeps another player in the overworld and inside it until a second cast.
 * They also cover Mystic Revelation, which makes nearby entities glow on the client for a limited
 * time. Zombies are spawned through BandsTest.zombie.
 */
package br.com.calrarex.strange.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;
import br.com.calrarex.strange.entity.AstralBodyEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** The mystic_arsenal key casting the power picked on the arsenal screen. */
class ArsenalTest {
    /**
     * Command prefix; each test appends press, down or up.
     */
    static final String KEY = "key strangearts:strange/mystic_arsenal";

    @Test
    void clonesSwingOnAttackAndTheWhipLocksTheMobsAttacks() {
        try (GameHarness game = new GameHarness()) {
            learnAll(game);
            select(game, "Images of Ikonn");
            game.run(KEY + " press", "tick 2");
            // Collects the AstralBodyEntity instances near Dev that the isDecoy filter accepts.
            // One cast must give exactly five.
            List<AstralBodyEntity> clones = game.dev().m_284548_().m_6443_(AstralBodyEntity.class,
                    game.dev().m_20191_().m_82400_(8.0), AstralBodyEntity::isDecoy);
            assertEquals(5, clones.size());
            game.run("key attack press", "tick 1");
            // getImitatedAttack(0.0F) above zero for every clone means each one copied the attack
            // press.
            List<Float> swings = clones.stream().map(clone -> clone.getImitatedAttack(0.0F)).toList();
            assertTrue(swings.stream().allMatch(swing -> swing > 0.0F), "clones swing: " + swings);
            // Lets the cooldown from the cast run out before select presses the key again.
            game.run("tick 35");

            select(game, "Eldritch Whip");
            LivingEntity zombie = BandsTest.zombie(game, 6);
            // Holding the key attaches the whip within 20 ticks. It also writes a positive
            // calrarexWhipLockedUntil value into the zombie's persistent data.
            String whip = game.run(KEY + " down", "tick 20");
            assertTrue(whip.contains("[action bar] Whip attached"), whip);
            assertTrue(zombie.getPersistentData().m_128454_("calrarexWhipLockedUntil") > 0L);
            // Within the zombie's reach: its hits are cancelled while the lock lasts.
            game.run("tp 0.5 64 " + (zombie.m_20189_() - 1.0), "tick 40");
            // Checks the zombie is alive and close to Dev. An unchanged 20.0F on Dev therefore
            // means the hits were cancelled, not out of reach.
            assertTrue(zombie.m_6084_() && zombie.m_20280_(game.dev()) < 2.0, "in reach: " + zombie.m_20182_());
            assertEquals(20.0F, game.dev().m_21223_(), "its attacks are cancelled");
            // Releasing the key and waiting 60 ticks lets the zombie land a hit.
            game.run(KEY + " up", "tick 60");
            assertTrue(game.dev().m_21223_() < 20.0F, "attacks again once released");
        }
    }

    @Test
    void theMirrorFieldTrapsUntilTheSecondCast() {
        try (GameHarness game = new GameHarness()) {
            learnAll(game);
            select(game, "Mirror Dimension");
            // Bob stands inside the field and is the one expected to be trapped.
            game.run("player Bob 5 64 5");
            ServerPlayer bob = game.player("Bob");
            ServerLevel nether = game.game.server.level("minecraft:the_nether");
            String opened = game.run(KEY + " press", "tick 20");
            assertTrue(opened.contains("[action bar] The Mirror Dimension opens"), opened);
            // The trap is recorded as a non-empty calrarexMirrorTrappedBy string on Bob.
            assertFalse(bob.getPersistentData().m_128461_("calrarexMirrorTrappedBy").isEmpty());
            // Moving Bob to the nether is undone within 2 ticks: he is back in the overworld.
            bob.m_8999_(nether, 0, 70, 0, 0.0F, 0.0F);
            game.run("tick 2");
            assertEquals("minecraft:overworld", bob.m_9236_().m_46472_().m_135782_().toString(), "pulled back");
            // A move to x 50 is also undone: within 2 ticks Bob is under x 32 again.
            bob.m_8999_(bob.m_284548_(), 50, 64, 0, 0.0F, 0.0F);
            game.run("tick 2");
            assertTrue(bob.m_20185_() < 32.0, "held inside the field");
            // Dev going to x 50 stays there, so the field holds only other players.
            game.run("tp 50 64 0", "tick 12");
            assertEquals(50.0, game.dev().m_20185_(), 1.0E-6, "the caster is not trapped in his own field");
            // After 35 ticks a second press closes the field. From then on, moving Bob to the
            // nether sticks.
            String closed = game.run("tick 35", KEY + " press", "tick 2");
            assertTrue(closed.contains("[action bar] The Mirror Dimension closes"), closed);
            bob.m_8999_(nether, 0, 70, 0, 0.0F, 0.0F);
            game.run("tick 2");
            assertEquals("minecraft:the_nether", bob.m_9236_().m_46472_().m_135782_().toString());
        }
    }

    @Test
    void revelationOutlinesNearbyTargetsOnTheClientFor300Ticks() {
        try (GameHarness game = new GameHarness()) {
            learnAll(game);
            select(game, "Mystic Revelation");
            LivingEntity zombie = BandsTest.zombie(game, 5);
            game.run("player Bob 5 64 -5");
            String cast = game.run(KEY + " press", "tick 2");
            assertTrue(cast.contains("[action bar] Mystic Revelation active"), cast);
            // Right after the cast exactly two entities glow: the zombie and Bob.
            assertEquals(2, glowing(game).size(), "the zombie and Bob");
            assertTrue(glowing(game).contains(zombie.m_19879_()));
            // At about 282 ticks after the cast both still glow, and at about 312 none do. This
            // brackets the 300 ticks in the test name.
            game.run("tick 280");
            assertEquals(2, glowing(game).size());
            game.run("tick 30");
            assertEquals(0, glowing(game).size());
        }
    }

    /**
     * Reads the client level's entities and keeps the ids that the client call m_91314_ accepts,
     * so the result reflects the client, not the server.
     */
    private static List<Integer> glowing(GameHarness game) {
        List<Integer> ids = new ArrayList<>();
        for (Entity entity : game.game.client.f_91073_.m_104735_()) {
            if (game.game.client.m_91314_(entity)) ids.add(entity.m_19879_());
        }
        return ids;
    }

    /**
     * Adds strange with xp 100 and buys four nodes. Only the last two purchases are asserted.
     */
    static void learnAll(GameHarness game) {
        String bought = game.run("power add strangearts:strange", "xp 100", "tick 2",
                "unlock strangearts:strange learn_revelation", "tick 1",
                "unlock strangearts:strange learn_clones", "tick 1",
                "unlock strangearts:strange learn_mirror", "unlock strangearts:strange learn_telekinesis", "tick 1");
        assertTrue(bought.contains("Bought learn_mirror") && bought.contains("Bought learn_telekinesis"), bought);
    }

    /** Picks the power on the arsenal screen, then waits out the arsenal's 30-tick cooldown. */
    static void select(GameHarness game, String power) {
        // Sneaking turns the key press into opening the screen. Sneak goes off before the wait so
        // later presses cast instead.
        String selected = game.run("sneak on", KEY + " press", "click " + power, "sneak off", "tick 35");
        assertTrue(selected.contains("[action bar] Selected: " + power), selected);
    }
}
