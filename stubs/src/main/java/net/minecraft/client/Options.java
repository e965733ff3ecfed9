// Stand-in for Minecraft `net.minecraft.client.Options`: the vanilla key mappings, the list of all mappings and the camera view.
package net.minecraft.client;

import java.util.Arrays;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    /** keyUp */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, "key.categories.movement");
    /** keyLeft */
    public final KeyMapping f_92086_ = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, "key.categories.movement");
    /** keyDown */
    public final KeyMapping f_92087_ = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, "key.categories.movement");
    /** keyRight */
    public final KeyMapping f_92088_ = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, "key.categories.movement");
    /** keyJump */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, "key.categories.movement");
    /** keyUse */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    /** keyAttack */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    private final KeyMapping inventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    /** keyMappings: every mapping, the mods' ones appended by RegisterKeyMappingsEvent */
    public KeyMapping[] f_92059_ = {f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92095_, f_92096_, inventory};

    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }

    public void setCameraType(CameraType type) {
        cameraType = type;
    }

    /** Adds a mod's key mapping (what RegisterKeyMappingsEvent.register does). */
    public void addKeyMapping(KeyMapping mapping) {
        if (Arrays.asList(f_92059_).contains(mapping)) return;
        f_92059_ = Arrays.copyOf(f_92059_, f_92059_.length + 1);
        f_92059_[f_92059_.length - 1] = mapping;
    }
}
