// Stand-in for Minecraft `net.minecraft.world.level.storage.LevelStorageSource`: a saves folder and access to one world in it.
package net.minecraft.world.level.storage;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class LevelStorageSource {
    private final Path baseDir;

    /** Stand-in constructor: the folder holding the worlds. */
    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    /** Stand-in: opens the world folder of that name (made if missing). */
    public LevelStorageAccess createAccess(String levelId) {
        Path dir = baseDir.resolve(levelId);
        try {
            // Only makes the folder; the game's access also locks it with session.lock, so a
            // second open of the same world fails.
            Files.createDirectories(dir);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return new LevelStorageAccess(levelId, dir);
    }

    public static class LevelStorageAccess {
        private static final String[] DEFAULT_DIMENSIONS = {"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"};

        private final String levelId;
        private final Path levelDir;

        LevelStorageAccess(String levelId, Path levelDir) {
            this.levelId = levelId;
            this.levelDir = levelDir;
        }

        /** getLevelPath: a place inside this world's folder. */
        public Path m_78283_(LevelResource resource) {
            return levelDir.resolve(resource.id()).normalize();
        }

        /**
         * getDataTag: decodes the world data from level.dat (name, clock, game rules, dimensions).
         * A fresh world (no level.dat) gets the defaults and the three vanilla dimensions. A saved
         * dimension that no registered LevelStem knows makes the decode fail, as in the game.
         * The ops, registry and lifecycle arguments are the game's codec context; the stand-in reads the NBT directly.
         */
        public Pair<WorldData, WorldDimensions.Complete> m_246049_(DynamicOps<Tag> ops, WorldDataConfiguration dataConfiguration,
                                                                   Registry<LevelStem> levelStemRegistry, Lifecycle lifecycle) {
            File levelDat = levelDat();
            GameRules rules = new GameRules();
            List<LevelStem> dimensions = new ArrayList<>();
            if (!levelDat.isFile()) {
                for (String id : DEFAULT_DIMENSIONS) dimensions.add(new LevelStem(ResourceLocation.parse(id)));
                return Pair.of(new WorldData(levelId, rules, 0L, 0L), new WorldDimensions.Complete(dimensions));
            }
            CompoundTag data;
            try {
                data = NbtIo.m_128937_(levelDat).m_128469_("Data");
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not read " + levelDat, ex);
            }
            rules.load(data.m_128469_("GameRules"));
            CompoundTag saved = data.m_128469_("WorldGenSettings").m_128469_("dimensions");
            for (String id : saved.m_128431_()) {
                if (!LevelStem.known(id)) {
                    throw new IllegalStateException("Unknown dimension " + id + " in " + levelDat + ": the world data cannot be decoded");
                }
                dimensions.add(new LevelStem(ResourceLocation.parse(id)));
            }
            if (dimensions.stream().noneMatch(stem -> stem.id().toString().equals("minecraft:overworld"))) {
                dimensions.add(0, new LevelStem(ResourceLocation.parse("minecraft:overworld")));
            }
            String name = data.m_128441_("LevelName") ? data.m_128461_("LevelName") : levelId;
            return Pair.of(new WorldData(name, rules, data.m_128454_("Time"), data.m_128454_("DayTime")),
                    new WorldDimensions.Complete(dimensions));
        }

        /** Stand-in: writes level.dat (name, clock, game rules, the dimensions held). */
        public void saveLevelData(WorldData worldData, Collection<ResourceLocation> dimensions) {
            CompoundTag data = new CompoundTag();
            data.m_128359_("LevelName", worldData.m_5462_());
            data.m_128356_("Time", worldData.gameTime);
            data.m_128356_("DayTime", worldData.dayTime);
            data.m_128365_("GameRules", worldData.gameRules().save());
            CompoundTag dims = new CompoundTag();
            for (ResourceLocation id : dimensions) dims.m_128365_(id.toString(), new CompoundTag());
            CompoundTag settings = new CompoundTag();
            settings.m_128365_("dimensions", dims);
            data.m_128365_("WorldGenSettings", settings);
            CompoundTag root = new CompoundTag();
            root.m_128365_("Data", data);
            try {
                // Writes level.dat in place; the game writes a temporary file first and keeps the
                // previous file as level.dat_old.
                NbtIo.m_128944_(root, levelDat());
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not write " + levelDat(), ex);
            }
        }

        private File levelDat() {
            return m_78283_(LevelResource.f_78182_).resolve("level.dat").toFile();
        }
    }
}
