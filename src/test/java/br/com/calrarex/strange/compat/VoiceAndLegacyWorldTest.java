/*
 * Checks voice relay and loading of old saves. A microphone test must reach only the player near
 * the far end of a mystic portal pair. During a dreamwalk the voice must come from the astral body
 * left behind rather than from the speaker's own position. A world written with the old calrarex
 * ids must load with its item, superpower and barrier entity under the strangearts ids. The legacy
 * test builds the NBT save files by hand before starting the harness.
 */
package br.com.calrarex.strange.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calrarex.strange.GameHarness;
import br.com.calrarex.strange.entity.AstralBodyEntity;
import br.com.calrarex.strange.entity.MysticBarrierEntity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.SuperpowerUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Voice relayed through mystic portals and from a possessed body; a world saved under the old calrarex ids. */
class VoiceAndLegacyWorldTest {
    /**
     * Opens a mystic portal whose exit fields are set to 500 and 0, which places the far end near
     * x 500.
     */
    private static final String[] PORTAL_TO_500 = {"power add strangearts:strange", "tick 1",
            "key strangearts:strange/mystic_portal press", "tick 1", "type 3 500", "type 5 0", "click Create", "tick 40"};

    @Test
    void microphoneIsHeardByTheOtherEndOfAPortalPairOnly() {
        try (GameHarness harness = new GameHarness()) {
            // Alex stands near the exit at x 500. Steve, at x 250, is near neither end.
            harness.run("player Alex 500 64 3", "player Steve 250 64 0");
            harness.run(PORTAL_TO_500);
            String heard = harness.run("mic Dev");
            // The voice is heard from the exit's position, not from Dev.
            assertTrue(heard.contains("[voice] Alex hears Dev from (500.5, 65.5, 0.5)"), heard);
            assertFalse(heard.contains("Steve hears"), heard);
        }
    }

    @Test
    void duringADreamwalkTheVoiceComesFromThePossessedBody() {
        try (GameHarness harness = new GameHarness()) {
            harness.run("player Alex 40 64 0", "player Eve 50 64 10", "power add strangearts:darkhold",
                    "give strangearts:darkhold darkhold", "xp 40", "tick 1", "unlock strangearts:darkhold souls_of_the_damned",
                    "tick 1", "unlock strangearts:darkhold dreamwalk", "tick 1");
            String possessed = harness.run("key strangearts:darkhold/dreamwalk press", "tick 1", "click Alex", "tick 5");
            assertTrue(possessed.contains("You possess Alex"), possessed);
            AstralBodyEntity shell = null;
            // Searches entities within 2 blocks of Dev for the astral body. The last match found
            // is kept.
            for (Entity entity : harness.dev().m_9236_().m_6249_(harness.dev(), harness.dev().m_20191_().m_82400_(2.0D), e -> true)) {
                if (entity instanceof AstralBodyEntity body) shell = body;
            }
            assertNotNull(shell);
            String heard = harness.run("mic Dev");
            // Expected origin: the body's x and z, and its y plus 0.82 of its height, each to one
            // decimal. Locale.ROOT keeps a dot as the decimal separator.
            String from = String.format(Locale.ROOT, "Eve hears Dev from (%.1f, %.1f, %.1f)", shell.m_20185_(),
                    shell.m_20186_() + shell.m_20206_() * 0.82D, shell.m_20189_());
            assertTrue(heard.contains(from), heard + " / " + from);
            // The voice must not come from Dev's own x and y.
            assertFalse(heard.contains(String.format(Locale.ROOT, "(%.1f, %.1f,", harness.dev().m_20185_(), harness.dev().m_20186_())), heard);
        }
    }

    @Test
    void aWorldSavedWithCalrarexIdsLoadsThemAsStrangearts(@TempDir Path gameDir) throws Exception {
        Path world = gameDir.resolve("saves/world");
        // Creates the entities and playerdata folders of a save under the temporary game
        // directory.
        Files.createDirectories(world.resolve("entities"));
        Files.createDirectories(world.resolve("playerdata"));
        CompoundTag barrier = new CompoundTag();
        barrier.m_128359_("id", "calrarex:mystic_barrier");
        // A barrier of size 5 lets the loaded entity be told apart by its size afterwards.
        barrier.m_128405_("Size", 5);
        CompoundTag entities = new CompoundTag();
        entities.m_128365_("Entities", list(barrier));
        NbtIo.m_128944_(entities, world.resolve("entities/entities.dat").toFile());
        CompoundTag book = new CompoundTag();
        book.m_128359_("id", "calrarex:mystic_manuscript");
        book.m_128405_("Count", 1);
        book.m_128405_("Slot", 0);
        CompoundTag ids = new CompoundTag();
        // The superpower list stores the old id under ForgeData, PalladiumProperties, superpowers,
        // ids.
        ids.m_128365_("ids", stringList("calrarex:strange"));
        CompoundTag properties = new CompoundTag();
        properties.m_128365_("superpowers", ids);
        CompoundTag forgeData = new CompoundTag();
        forgeData.m_128365_("PalladiumProperties", properties);
        CompoundTag dev = new CompoundTag();
        dev.m_128365_("Inventory", list(book));
        dev.m_128365_("ForgeData", forgeData);
        // The file name is the UUID derived from "OfflinePlayer:Dev", matching an offline-mode
        // player named Dev.
        UUID devId = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        NbtIo.m_128944_(dev, world.resolve("playerdata/" + devId + ".dat").toFile());

        // The harness started next is pointed at this directory. The finally block clears the
        // property so later harnesses in the same JVM do not use it.
        System.setProperty("gameDir", gameDir.toString());
        try (GameHarness harness = new GameHarness()) {
            // The manuscript was stored in slot 0, so the main hand holds it if the item loaded
            // under its new id.
            Item held = harness.dev().m_21205_().m_41720_();
            assertEquals("strangearts:mystic_manuscript", String.valueOf(ForgeRegistries.ITEMS.getKey(held)));
            assertTrue(SuperpowerUtil.hasSuperpower(harness.dev(), new net.minecraft.resources.ResourceLocation("strangearts:strange")));
            MysticBarrierEntity loaded = null;
            // The barrier loaded from the old entity id must appear among the level's entities
            // with its size of 5.
            for (Entity entity : harness.game.server.m_129783_().m_8583_()) {
                if (entity instanceof MysticBarrierEntity found) loaded = found;
            }
            assertNotNull(loaded, "the calrarex:mystic_barrier entity loads as strangearts:mystic_barrier");
            assertEquals(5, loaded.getBarrierSize());
        } finally {
            System.clearProperty("gameDir");
        }
    }

    /**
     * Wraps one compound tag in a one-element list tag.
     */
    private static ListTag list(CompoundTag tag) {
        ListTag list = new ListTag();
        list.add(tag);
        return list;
    }

    /**
     * Wraps one string in a one-element list of string tags.
     */
    private static ListTag stringList(String value) {
        ListTag list = new ListTag();
        list.add(StringTag.m_129297_(value));
        return list;
    }
}
