/*
 * Checks that loading an old save removes every dimension of the mod's namespaces, both their
 * region folders and their entries in level.dat, before the world is decoded. The test writes a
 * world folder with region files for two mod dimensions and the nether and a level.dat listing
 * four dimensions. It then boots a server on it and reads back what is left. Other level.dat
 * fields and vanilla dimensions must survive unchanged.
 */
package br.com.calrarex.strange.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A save holding a stale portal dimension of the mod loads through the world decode (LevelStorageAccessMixin). */
class StalePortalDimensionCleanupTest {
    @Test
    void staleModDimensionIsRemovedBeforeTheWorldDecodesAndTheRestIsKept(@TempDir Path saves) throws Exception {
        // Two mod namespaces get a dimension folder each; DIM-1 is where vanilla keeps the nether,
        // as a control that must not be touched.
        Path world = saves.resolve("old");
        Path stale = world.resolve("dimensions/strangearts/pocket/region/r.0.0.mca");
        Path legacy = world.resolve("dimensions/calrarex/mirror/region/r.0.0.mca");
        Path nether = world.resolve("DIM-1/region/r.0.0.mca");
        // The bytes written are not real region data; the assertions only check whether the files
        // and folders exist.
        for (Path file : List.of(stale, legacy, nether)) {
            Files.createDirectories(file.getParent());
            Files.write(file, new byte[] {1, 2, 3});
        }
        CompoundTag dimensions = new CompoundTag();
        // Four ids go in and only the two minecraft ones must come out.
        for (String id : List.of("minecraft:overworld", "minecraft:the_nether", "strangearts:pocket", "calrarex:mirror")) {
            dimensions.m_128365_(id, new CompoundTag());
        }
        CompoundTag settings = new CompoundTag();
        settings.m_128365_("dimensions", dimensions);
        CompoundTag data = new CompoundTag();
        // The name and time are read back later to show that cleanup rewrites level.dat without
        // losing unrelated fields.
        data.m_128359_("LevelName", "Old World");
        data.m_128356_("Time", 1234L);
        data.m_128365_("WorldGenSettings", settings);
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        NbtIo.m_128944_(root, world.resolve("level.dat").toFile());

        MinecraftServer server = MinecraftServer.startStandIn(saves, "old", List.of());
        try {
            // The whole namespace folder has to go, not only the region file inside it.
            assertFalse(Files.exists(world.resolve("dimensions/strangearts")));
            assertFalse(Files.exists(world.resolve("dimensions/calrarex")));
            assertTrue(Files.exists(nether), "a vanilla dimension's files stay");
            CompoundTag saved = NbtIo.m_128937_(world.resolve("level.dat").toFile()).m_128469_("Data");
            assertEquals(Set.of("minecraft:overworld", "minecraft:the_nether"),
                    saved.m_128469_("WorldGenSettings").m_128469_("dimensions").m_128431_());
            assertEquals("Old World", saved.m_128461_("LevelName"));
            assertEquals(1234L, saved.m_128454_("Time"));
            // The nether still loads as a level, so its dimension entry and files were kept
            // usable.
            assertNotNull(server.level("minecraft:the_nether"));
        } finally {
            // Stopping in finally shuts the server down even when an assertion fails.
            server.stop();
        }
    }
}
