/*
 * Checks compatibility with Point Blank hitscan guns and Better Combat swings. Shots must pass
 * through a mystic portal, come back off the astral shield to the shooter, and be held inside a
 * time field until it ends. Swings must be held back while the hands are casting, and the
 * telekinesis throw must not count as such a swing. Damage is read off entity health; the entity
 * helper turns a spawn command's "as id N" output into the live entity.
 */
package br.com.calrarex.strange.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Point Blank's hitscan shots through portals, shields and time fields; Better Combat's swings held while casting. */
class GunAndSwingCompatTest {
    /**
     * Trailing space: "down" or "up" is appended to hold or release the shield key.
     */
    private static final String SHIELD = "key strangearts:strange/astral_shield ";

    private static LivingEntity entity(GameHarness h, String spawned) {
        // (?s) lets .* cross line breaks, so the whole output collapses to the captured id.
        // Without "as id" the text stays unchanged and parseInt throws.
        int id = Integer.parseInt(spawned.replaceAll("(?s).*as id (\\d+).*", "$1"));
        return (LivingEntity) h.dev().m_284548_().m_6815_(id);
    }

    @Test
    void shotThroughAMysticPortalHitsTheMobBeyondTheExit() {
        try (GameHarness h = new GameHarness()) {
            h.run("mod pointblank", "power add strangearts:strange", "tick 1", "look 0 0",
                    "key strangearts:strange/mystic_portal press", "tick 1", "type 3 100", "type 5 0", "click Create", "tick 40");
            LivingEntity zombie = entity(h, h.run("spawn minecraft:zombie 100.5 64 -4"));
            h.run("give pointblank:glock17", "use", "tick 1");
            // Health going from 20 to 15 means the 5-damage shot landed through the exit.
            assertEquals(15.0F, zombie.m_21223_(), 1e-4, "5 damage, behind the exit 100 blocks away");
        }
    }

    @Test
    void shotAtAShieldComesBackAndAShotInATimeFieldWaitsForItsEnd() {
        try (GameHarness h = new GameHarness(GameHarness.datapack("packs"))) {
            // Alex fires at Dev while Dev holds the astral shield down, and the shield is released
            // one tick after the shot.
            h.run("mod pointblank", "power add strangearts:strange", "player Alex 0.5 64 -6.5", "tick 1", "look 180 0",
                    "give pointblank:glock17 mainhand Alex", SHIELD + "down", "tick 5", "use Alex", "tick 1", SHIELD + "up");
            LivingEntity alex = h.player("Alex");
            assertEquals(20.0F, h.dev().m_21223_(), "the shot does not reach Dev");
            assertEquals(15.0F, alex.m_21223_(), 1e-4, "it comes back to the shooter");

            // The time field ability comes from the datapack's time_stone power, unlocked after
            // granting xp.
            h.run("power add infinity:time_stone", "xp 20", "tick 1", "unlock infinity:time_stone calrarex_time_field", "tick 1");
            LivingEntity zombie = entity(h, h.run("spawn minecraft:zombie 0.5 64 12.5"));
            // Forty ticks after the shot the zombie is still at full health while the field is up.
            h.run("look 0 0", "key infinity:time_stone/calrarex_time_field press", "tick 2", "give pointblank:glock17", "use", "tick 40");
            assertEquals(20.0F, zombie.m_21223_(), "held in the field");
            // A second press ends the field, and the held shot lands.
            h.run("key infinity:time_stone/calrarex_time_field press", "tick 2");
            assertEquals(15.0F, zombie.m_21223_(), 1e-4, "lands once the field ends");
        }
    }

    @Test
    void attackWhileCastingIsCancelledAndACastStopsTheSwingWindingUp() {
        try (GameHarness h = new GameHarness()) {
            // With the shield held, an attack at Alex two blocks ahead must not land.
            h.run("mod bettercombat", "power add strangearts:strange", "player Alex 0.5 64 2.5", "tick 1", "look 0 0",
                    SHIELD + "down", "tick 5", "key attack press", "tick 10");
            LivingEntity alex = h.player("Alex");
            assertEquals(20.0F, alex.m_21223_(), "no hit while shielding");
            assertTrue(CombatCastingState.usesHands(h.game.client.f_91074_), "the client sees the hands casting");
            // Three ticks after releasing the shield, a new swing lands its 1 damage.
            h.run(SHIELD + "up", "tick 3", "key attack press", "tick 10");
            assertEquals(19.0F, alex.m_21223_(), 1e-4, "the swing lands after its upswing");

            // Dev moves to two blocks from Alex's current z, starts a swing, then holds the shield
            // before it lands. Health staying at 19 shows the cast stopped the swing.
            h.run("tp 0.5 64 " + (alex.m_20189_() - 2.0), "tick 1", "key attack press");
            h.run(SHIELD + "down", "tick 10");
            assertEquals(19.0F, alex.m_21223_(), 1e-4, "a cast starting stops the swing winding up");
        }
    }

    @Test
    void theTelekinesisThrowIsNotTakenForACastingSwing() {
        try (GameHarness h = new GameHarness()) {
            // The unlocks give the Telekinesis choice in mystic_arsenal. Holding the key while
            // looking down at 60 degrees grabs a block, then Dev moves and faces the mob's line.
            h.run("mod bettercombat", "power add strangearts:strange", "xp 100", "tick 2", "unlock strangearts:strange learn_revelation",
                    "tick 1", "unlock strangearts:strange learn_clones", "tick 1", "unlock strangearts:strange learn_mirror",
                    "unlock strangearts:strange learn_telekinesis", "tick 1", "sneak on", "key strangearts:strange/mystic_arsenal press",
                    "click Telekinesis", "sneak off", "tick 35", "look 0 60", "key strangearts:strange/mystic_arsenal down", "tick 2",
                    "tp 0.5 64 -0.86", "look 0 0", "tick 3");
            LivingEntity zombie = entity(h, h.run("spawn minecraft:zombie 0.5 64 9"));
            // The attack press throws the held block, and 20 to 14 health shows it hit and was not
            // cancelled as a casting swing.
            h.run("key attack press", "tick 6");
            assertEquals(14.0F, zombie.m_21223_(), 1e-4, "the thrown block hits");
        }
    }
}
