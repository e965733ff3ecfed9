/*
 * Plays the Strange power's astral shield, mystic barrier and mystic portals end to end through a
 * GameHarness, sending it action lines and checking Dev's health, the printed screen and status
 * text, and the live barrier and portal entities. Each test opens its own harness in
 * try-with-resources, so one game never leaks into the next. Every test grants the power and ticks
 * once before pressing its keys.
 */
package br.com.calrarex.strange.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;
import br.com.calrarex.strange.entity.MysticBarrierEntity;
import br.com.calrarex.strange.entity.MysticPortalEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Strange's astral shield, mystic barrier and mystic portals, played through keys and screens. */
class MysticDefenceAndPortalTest {
    /**
     * The trailing space lets a test append the key action, giving lines such as "key
     * strangearts:strange/astral_shield down".
     */
    private static final String SHIELD = "key strangearts:strange/astral_shield ";
    private static final String PORTAL = "key strangearts:strange/mystic_portal press";

    /**
     * Scans every server level and keeps only entities of the given class that pass the m_6084_
     * check, so discarded portals or barriers are not counted.
     */
    private static <T extends Entity> List<T> all(GameHarness harness, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (ServerLevel level : harness.game.server.m_129785_()) {
            for (Entity entity : level.m_8583_()) if (type.isInstance(entity) && entity.m_6084_()) found.add(type.cast(entity));
        }
        return found;
    }

    @Test
    void shieldBlocksAZombieInFrontButNotBehind() {
        try (GameHarness harness = new GameHarness()) {
            // Yaw 0 faces +Z, so a zombie two blocks along +Z stands in front of Dev. The shield
            // key is only pressed "down" and never released, so it stays held through both 40-tick
            // waits.
            harness.run("power add strangearts:strange", "tick 1", "look 0 0", "spawn minecraft:zombie 0.5 64 2.5",
                    SHIELD + "down", "tick 40");
            assertEquals(20.0F, harness.dev().m_21223_(), "hit from the front lands on the shield");
            // Turning to yaw 180 puts the same zombie behind Dev while the shield is still held.
            harness.run("look 180 0", "tick 40");
            assertTrue(harness.dev().m_21223_() < 20.0F, "hit from behind lands");
        }
    }

    @Test
    void shieldingPlayersShowTheShieldStance() {
        try (GameHarness harness = new GameHarness()) {
            harness.run("power add strangearts:strange", "tick 1");
            String shielding = harness.run(SHIELD + "down", "tick 1", "status");
            assertTrue(shielding.contains("client layers [strangearts:mystic_stance=ModifierLayer[shield_stance@"), shielding);
            // The harness prints "client layers" only when some layer is active, so its absence
            // shows that releasing the key ended the stance.
            assertFalse(harness.run(SHIELD + "up", "tick 1", "status").contains("client layers"));
        }
    }

    @Test
    void barrierScreenRefusesSizeOutOfRangeAndRaisesTheTypedSize() {
        try (GameHarness harness = new GameHarness()) {
            // The barrier needs the xp and the learn_barrier unlock, and a sneaking shield press
            // opens the barrier screen rather than raising the shield.
            harness.run("power add strangearts:strange", "tick 1", "xp 10", "unlock strangearts:strange learn_barrier",
                    "tick 1", "sneak on", SHIELD + "press", "tick 1");
            // A size of 20 typed into field 1 leaves Raise inactive, and the click reports false,
            // so no barrier is made.
            String refused = harness.run("type 1 20", "screen", "click Raise");
            assertTrue(refused.contains("button [Raise] (inactive)"), refused);
            assertTrue(refused.contains("click Raise: false"), refused);
            harness.run("type 1 5", "click Raise", "tick 1");
            List<MysticBarrierEntity> barriers = all(harness, MysticBarrierEntity.class);
            assertEquals(1, barriers.size());
            assertEquals(5, barriers.get(0).getBarrierSize());
        }
    }

    @Test
    void portalPairCarriesThePlayerAndIsRemovedFromTheManageScreen() {
        try (GameHarness harness = new GameHarness()) {
            harness.run("power add strangearts:strange", "tick 1", PORTAL, "tick 1");
            String bad = harness.run("type 3 abc", "click Create", "screen");
            // A non-numeric X is shown in the error colour, and Create sends nothing.
            assertTrue(bad.contains("field \"X\": \"abc\" colour ffff7777"), bad);
            assertTrue(all(harness, MysticPortalEntity.class).isEmpty(), "nothing is sent");
            harness.run("type 3 100", "type 5 0", "click Create", "tick 40");
            List<MysticPortalEntity> ends = all(harness, MysticPortalEntity.class);
            assertEquals(2, ends.size());
            // Typing 100 into X gives an end centred near x 100.5; the other end is the entrance
            // ahead of Dev.
            assertTrue(ends.stream().anyMatch(end -> Math.abs(end.m_20185_() - 100.5D) < 1.0D), ends.toString());
            // Dev steps through the entrance 5 blocks ahead, walking in steps shorter than a block and a half.
            harness.run("tp 0.5 64 4.6", "tick 2", "tp 0.5 64 5.9", "tick 2");
            assertEquals(100.5D, harness.dev().m_20185_(), 1.0D);
            String manage = harness.run("sneak on", PORTAL, "tick 1", "screen");
            // A sneaking portal press opens the manage screen, which lists the pair's destination
            // name and its 3×3 size.
            assertTrue(manage.contains("Spawn do mundo  ·  3×3"), manage);
            harness.run("click ×", "tick 30");
            assertTrue(all(harness, MysticPortalEntity.class).isEmpty());
        }
    }

    @Test
    void portalScreenListsXaeroWaypointsAndMakesAPairToAnotherPlayer() throws Exception {
        try (GameHarness harness = new GameHarness()) {
            Path overworld = harness.game.client.f_91069_.toPath().resolve("xaero/minimap/world/dim%0");
            Path nether = harness.game.client.f_91069_.toPath().resolve("xaero/minimap/world/dim%-1");
            Files.createDirectories(overworld);
            Files.createDirectories(nether);
            // Only the first line is a full waypoint. "Bad" has a non-numeric x and too few
            // fields, and Fort sits in the nether folder, so neither should be offered from the
            // overworld.
            Files.writeString(overworld.resolve("mw$default_1.txt"), "waypoint:Home:H:10:64:-20:0:false:0\nwaypoint:Bad:B:x:1:2\n");
            Files.writeString(nether.resolve("mw$default_1.txt"), "waypoint:Fort:F:5:70:5:0:false:0\n");
            String screen = harness.run("power add strangearts:strange", "player Alex 30 64 30", "tick 1", PORTAL, "tick 1",
                    "click Home", "screen");
            assertTrue(screen.contains("button [Home]") && screen.contains("field \"Z\": \"-20\""), screen);
            assertFalse(screen.contains("Fort") || screen.contains("Bad"), screen);
            harness.run("click Players", "click Alex", "click Create", "tick 40");
            Entity alex = harness.player("Alex");
            // The pair made toward Alex, who joined at 30 64 30, must have an end within 7 of him.
            assertTrue(all(harness, MysticPortalEntity.class).stream().anyMatch(end -> end.m_20270_(alex) < 7.0F));
        }
    }
}
