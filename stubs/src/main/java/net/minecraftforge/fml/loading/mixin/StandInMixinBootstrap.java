// Stand-in for Forge's Mixin service bootstrap: names the host's Mixin service for the real Mixin library.
package net.minecraftforge.fml.loading.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class StandInMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return StandInMixinService.NAME;
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
