// Stand-in for Minecraft `net.minecraft.server.packs.resources.ResourceManager`: looks resource-pack files up by id.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getResource: the file with that id (e.g. strangearts:models/x.json -> assets/strangearts/models/x.json), if any. */
    Optional<Resource> m_213713_(ResourceLocation id);

    /**
     * Stand-in: a manager over one pack type on the class path ("assets" for client resources,
     * "data" for server data).
     */
    static ResourceManager classPath(String packType) {
        return id -> {
            String path = packType + "/" + id.m_135827_() + "/" + id.m_135815_();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ResourceManager.class.getClassLoader();
            URL url = loader.getResource(path);
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
