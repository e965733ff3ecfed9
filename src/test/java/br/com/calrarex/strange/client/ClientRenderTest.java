/*
 * Drives scripted game sessions through GameHarness and checks what the client draws and plays.
 * Each test sends text commands, renders a "frame" and reads the vertex counts per renderer, layer
 * or stage back out of the printed text with drawn. The helpers are package-visible so
 * StrangeSuitTest can reuse them: the STRANGE_TREE script and drawn. The player is driven only
 * through the harness command text, and the assertions check the text each run returns.
 */
package br.com.calrarex.strange.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import br.com.calrarex.strange.GameHarness;
import br.com.calrarex.strange.entity.MysticConstructEntity;
import br.com.calrarex.strange.registry.ModEntities;

/** What the client draws and plays: renderers by family, the cast animation round trip, the incapacitation lock. */
class ClientRenderTest {
    /**
     * Command script that adds the strange power, grants xp and unlocks the learn nodes in three
     * batches, with a tick after each batch. Passed whole to GameHarness.run, which runs the
     * commands in order.
     */
    static final String[] STRANGE_TREE = {"power add strangearts:strange", "xp 300", "tick 1",
            "unlock strangearts:strange learn_barrier", "unlock strangearts:strange learn_revelation",
            "unlock strangearts:strange learn_telekinesis", "tick 1", "unlock strangearts:strange learn_suit_up",
            "unlock strangearts:strange learn_clones", "tick 1"};

    /** Vertices the named renderer, layer or stage drew in the last frame of the text (0 when absent). */
    static long drawn(String text, String name) {
        // Quoting the name keeps spaces and colons literal, as in "portal view: PlayerRenderer".
        // Each later match overwrites last, so with frames reporting 12 then 0 the result is 0. No
        // match at all leaves the 0.
        Matcher m = Pattern.compile("\\[frame\\] " + Pattern.quote(name) + ": (\\d+)").matcher(text);
        long last = 0;
        while (m.find()) last = Long.parseLong(m.group(1));
        return last;
    }

    @Test
    void strangeCastsDrawConstructsPortalsProjectilesAndAstralBodies() {
        try (GameHarness game = new GameHarness()) {
            game.run(STRANGE_TREE);
            game.run("player Bob 0.5 64 5", "look 0 0");
            // The returned text holds the output of all three commands, including the frame report
            // that drawn reads.
            String bands = game.run("key strangearts:strange/crimson_bands press", "tick 3", "frame");
            assertTrue(drawn(bands, "MysticConstructRenderer") > 0, bands);
            String bolt = game.run("key strangearts:strange/spell_bolt press", "tick 1", "frame");
            assertTrue(drawn(bolt, "CustomProjectileRenderer") > 0, bolt);
            // "type X 20" fills the portal dialog before Create. The second assertion checks that
            // the view through the portal drew a player model.
            String portal = game.run("key strangearts:strange/mystic_portal press", "type X 20", "click Create", "tick 2", "frame");
            assertTrue(drawn(portal, "MysticPortalRenderer") > 0, portal);
            assertTrue(drawn(portal, "portal view: PlayerRenderer") > 0, portal);
            String astral = game.run("key strangearts:strange/astral_projection press", "tick 3", "frame");
            assertTrue(drawn(astral, "AstralBodyRenderer") > 0, astral);
        }
    }

    @Test
    void everyConstructKindDraws() {
        try (GameHarness game = new GameHarness()) {
            game.run("player Bob 0.5 64 5", "tick 1");
            var level = game.dev().m_284548_();
            // Index 1 of the server's player list is taken as Bob, who joins after the dev player.
            var bob = game.game.server.m_6846_().m_11314_().get(1);
            // Covers every kind numbered from 0 up to and including MYSTIC_TELEKINESIS.
            for (int kind = 0; kind <= MysticConstructEntity.MYSTIC_TELEKINESIS; kind++) {
                MysticConstructEntity construct = ModEntities.MYSTIC_CONSTRUCT.get().m_20615_(level);
                construct.configure(kind, game.dev(), bob, -1L);
                level.m_7967_(construct);
                String frame = game.run("tick 2", "frame");
                assertTrue(drawn(frame, "MysticConstructRenderer") > 0, "kind " + kind + "\n" + frame);
                // The construct is removed and one tick is run, so the next kind's frame does not
                // count this one.
                construct.m_146870_();
                game.run("tick 1");
            }
        }
    }

    @Test
    void heroCastsDrawEffectsProjectilesHandLayerAndFlightTrail() {
        try (GameHarness game = new GameHarness()) {
            game.run("power add strangearts:ikaris", "xp 50", "tick 1", "unlock strangearts:ikaris ikaris_burst", "look 0 0");
            String cast = game.run("key strangearts:ikaris/ikaris_lance press", "key strangearts:ikaris/ikaris_burst press",
                    "tick 2", "frame");
            assertTrue(drawn(cast, "HeroProjectileRenderer") > 0, cast);
            assertTrue(drawn(cast, "HeroEffectRenderer") > 0, cast);
            // Moving two blocks sideways at y 80 keeps the player airborne while in motion, which
            // should draw the trail in the after_particles stage.
            String flight = game.run("tp 0 80 0", "tick 3", "tp 2 80 0", "tick 3", "frame");
            assertTrue(drawn(flight, "stage after_particles") > 0, flight);
            // After 40 ticks back on the ground that stage must draw nothing, so the trail has to
            // end once grounded.
            String grounded = game.run("tp 0 64 0", "tick 40", "frame");
            assertTrue(drawn(grounded, "stage after_particles") == 0, grounded);
            // The camera is switched to third person so that HeroHandLayer is drawn on the
            // player's own model.
            game.run("power remove strangearts:ikaris", "power add strangearts:iron_fist", "tick 1", "camera third");
            String hands = game.run("key strangearts:iron_fist/chi_charge down", "tick 3", "frame");
            assertTrue(drawn(hands, "layer HeroHandLayer") > 0, hands);
        }
    }

    @Test
    void castAnimationStartedOnTheServerPosesTheClientPlayerUntilItEnds() {
        try (GameHarness game = new GameHarness()) {
            game.run("power add strangearts:strange", "player Bob 0.5 64 5", "look 0 0", "tick 1");
            // Before any cast, the status report must have no client pose entry.
            assertFalse(game.run("status").contains("client pose"));
            String casting = game.run("key strangearts:strange/crimson_bands press", "tick 2", "status");
            assertTrue(casting.contains("[status] client pose {"), casting);
            // Eighty ticks are enough for the cast to end, so the pose entry must be gone.
            String after = game.run("tick 80", "status");
            assertFalse(after.contains("client pose"), after);
        }
    }

    @Test
    void slownessAndWeaknessAt250HoldTheKeysReleased() {
        try (GameHarness game = new GameHarness()) {
            // Baseline: with no effects, holding jump lifts the player off the ground.
            assertTrue(airborneWhileJumpHeld(game));
            // Releasing jump and waiting 20 ticks lets the player land before the next check.
            game.run("key jump up", "tick 20");
            // Weakness at 250 together with slowness at 249 must still allow jumping.
            game.run("effect minecraft:slowness 60 249", "effect minecraft:weakness 60 250", "tick 1");
            assertTrue(airborneWhileJumpHeld(game), "slowness 249 is not incapacitating");
            // Raising slowness to 250 while weakness 250 is still active must lock the jump key.
            game.run("key jump up", "tick 20", "effect minecraft:slowness 60 250", "tick 1");
            assertFalse(airborneWhileJumpHeld(game));
        }
    }

    /** Holds jump: after the first press has landed, does the player still leave the ground? */
    private static boolean airborneWhileJumpHeld(GameHarness game) {
        // The first 15 ticks cover the first jump, so only a repeated lift-off while the key is
        // held counts.
        game.run("key jump down", "tick 15");
        for (int i = 0; i < 15; i++) {
            // Any tick whose status no longer contains the standing " 64.00 0.50" text counts as
            // airborne. Fifteen grounded ticks in a row give false.
            if (!game.run("tick 1", "status").contains(" 64.00 0.50")) return true;
        }
        return false;
    }
}
