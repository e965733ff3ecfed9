/*
 * Tests the arsenal's Telekinesis on Dev through GameHarness commands. A ground block is lifted,
 * carried at a distance changed with the scroll wheel, thrown at a zombie and returned to its
 * hole. A mob aimed at is grabbed in place of a block, and the test also covers the cooldown and
 * the 15 s hold limit. The lift and held helpers learn the arsenal, select Telekinesis, and find
 * the block entity being carried.
 */
package br.com.calrarex.strange.service;

import static br.com.calrarex.strange.service.ArsenalTest.KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;
import br.com.calrarex.strange.entity.TelekineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** The arsenal's Telekinesis: lifting the aimed block, carrying, throwing, returning. */
class TelekinesisTest {
    /** The ground block Dev looks at from the spawn point with pitch 60. */
    private static final BlockPos GROUND = new BlockPos(0, 63, 1);

    @Test
    void aLiftedBlockIsCarriedAtTheScrolledDistanceAndReturnsOnRelease() {
        try (GameHarness game = new GameHarness()) {
            TelekineticBlockEntity block = lift(game);
            // Dev steps back and looks level: the block rises out of its hole in front of the eyes.
            game.run("tp 0.5 64 -0.86", "look 0 0", "tick 3");
            // The expected height is 64 plus the standing eye height of 1.62, so the block floats
            // at Dev's eye level.
            assertEquals(65.62, block.m_20186_(), 0.05);
            double z = block.m_20189_();
            game.run("scroll 1", "tick 2");
            // Yaw 0 faces +Z in Minecraft, so one scroll step moves the block one block further
            // along Z.
            assertEquals(z + 1.0, block.m_20189_(), 0.05, "one block farther");
            game.run(KEY + " up", "tick 2");
            // On release no live block entity is left near Dev, and GROUND is filled again.
            assertNull(held(game));
            assertFalse(game.dev().m_284548_().m_8055_(GROUND).m_60795_(), "back in its place");
        }
    }

    @Test
    void aThrownBlockFliesAndHurtsTheMobItHits() {
        try (GameHarness game = new GameHarness()) {
            lift(game);
            game.run("tp 0.5 64 -0.86", "look 0 0", "tick 3");
            LivingEntity zombie = BandsTest.zombie(game, 9);
            game.run("key attack press", "tick 6");
            // A zombie starts with 20 health, so 14 left means the thrown block dealt 6 damage.
            assertEquals(14.0F, zombie.m_21223_(), 1.0E-4, "6 damage");
            assertNull(held(game));
            // The block also goes back to GROUND after a hit, not only after a release.
            assertFalse(game.dev().m_284548_().m_8055_(GROUND).m_60795_(), "returned after the hit");
        }
    }

    @Test
    void aMobIsGrabbedInsteadThenTheCooldownRefusesAndTheHoldEnds() {
        try (GameHarness game = new GameHarness()) {
            ArsenalTest.learnAll(game);
            ArsenalTest.select(game, "Telekinesis");
            LivingEntity zombie = BandsTest.zombie(game, 4);
            // Pitch 10 aims at the zombie rather than at the ground, so the key grabs the mob;
            // looking up to pitch -20 then raises it.
            game.run("look 0 10", KEY + " down", "tick 2", "look 0 -20", "tick 10");
            assertTrue(zombie.getPersistentData().m_128471_("strangeartsMysticTelekinesis"));
            assertTrue(zombie.m_20186_() > 65.0, "lifted with the gaze: " + zombie.m_20182_());
            double distance = zombie.getPersistentData().m_128459_("calrarexGrabDistance");
            game.run("scroll 1", "tick 2", "scroll 1", "tick 2");
            // Each scroll step adds 1.0 to the grab distance kept in the mob's persistent data, so
            // two steps add 2.0.
            assertEquals(distance + 2.0, zombie.getPersistentData().m_128459_("calrarexGrabDistance"), 1.0E-6, "the wheel");
            // The 40-tick (2 s) wait stays inside the cooldown, and looking down at GROUND gives
            // the refused press a block it could otherwise lift.
            game.run(KEY + " up", "tick 40", "look 0 60");
            String refused = game.run(KEY + " down", "tick 2");
            assertTrue(refused.contains("[action bar] Telekinesis ready in"), refused);
            // A refused press lifts nothing, so no carried block exists.
            assertNull(held(game));
            // 240 ticks are 12 s; with the earlier 40 and 2 ticks, 282 ticks have passed since the
            // release.
            game.run(KEY + " up", "tick 240", KEY + " down", "tick 2");
            assertNotNull(held(game), "ready again after 12 s");
            // 300 ticks are 15 s, after which the hold ends by itself and the block is back in
            // GROUND.
            game.run("tick 300");
            assertNull(held(game), "the 15 s hold ended");
            assertFalse(game.dev().m_284548_().m_8055_(GROUND).m_60795_());
        }
    }

    /**
     * Looks down at pitch 60 onto GROUND and holds the key for 2 ticks; fails the test unless a
     * block is carried and its place in the ground is air.
     */
    private static TelekineticBlockEntity lift(GameHarness game) {
        ArsenalTest.learnAll(game);
        ArsenalTest.select(game, "Telekinesis");
        game.run("look 0 60", KEY + " down", "tick 2");
        TelekineticBlockEntity block = held(game);
        assertNotNull(block);
        assertTrue(game.dev().m_284548_().m_8055_(GROUND).m_60795_(), "lifted out of the ground");
        return block;
    }

    /**
     * Searches a 16-block box around Dev for TelekineticBlockEntity instances that pass the
     * m_6084_ filter; gives null when there are none, otherwise the first one found.
     */
    private static TelekineticBlockEntity held(GameHarness game) {
        List<TelekineticBlockEntity> blocks = game.dev().m_284548_().m_6443_(TelekineticBlockEntity.class,
                game.dev().m_20191_().m_82400_(16.0), block -> block.m_6084_());
        return blocks.isEmpty() ? null : blocks.get(0);
    }
}
