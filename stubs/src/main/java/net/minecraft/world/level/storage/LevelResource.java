// Stand-in for Minecraft `net.minecraft.world.level.storage.LevelResource`: a named place inside a world's save folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** ROOT: the world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** Stand-in accessor: the path inside the world folder. */
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
