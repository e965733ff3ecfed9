// Host entry points for the Palladium stand-in (what Palladium's commands, key handler, power screen and tick hooks do), used by the example and tests.
package net.threetag.palladium;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.SuperpowerUtil;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.AbilityReference;
import net.threetag.palladium.power.ability.PalladiumAbilities;
import net.threetag.palladium.power.energybar.EnergyBar;

public final class PalladiumHost {
    private static IEventBus hooked;
    private static boolean installed;

    private PalladiumHost() {
    }

    /**
     * Makes every started server load the powers from its datapack folders (MinecraftServer's start
     * hook) and hook the current event bus. Runs when Palladium's ability registry is first used
     * (the loader's RegisterEvent); calling it again does nothing.
     */
    public static void install() {
        if (!installed) {
            installed = true;
            MinecraftServer.START_HOOKS.add(server -> start(server.datapacks()));
        }
    }

    /**
     * Runs at each server start (see install); call it directly only without a stand-in server.
     * Call after the loader booted (the mod's ability types are registered) and before the game
     * ticks: registers Palladium's own ability types, loads the powers (class path, then the given
     * datapack folders) and hooks the per-tick ability update, the invisibility render hook and the
     * powers kept by a respawned player to the current MinecraftForge.EVENT_BUS.
     */
    public static void start(List<Path> datapacks) {
        PalladiumAbilities.register();
        PowerManager.reset();
        PowerManager.reload(datapacks);
        if (hooked != MinecraftForge.EVENT_BUS) {
            hooked = MinecraftForge.EVENT_BUS;
            hooked.addListener(LivingEvent.LivingTickEvent.class, event -> tick(event.getEntity()));
            hooked.addListener(RenderLivingEvent.Pre.class, event -> net.threetag.palladium.power.forge.AbilityEventHandler.onRenderLiving(event));
            hooked.addListener(PlayerEvent.Clone.class, PalladiumHost::keepPowers);
        }
    }

    /** A player's clone (a respawn) keeps its superpowers and the state of their abilities. */
    private static void keepPowers(PlayerEvent.Clone event) {
        CompoundTag state = PowerManager.getPowerHandler(event.getOriginal()).map(PowerHandler::toNBT).orElseGet(CompoundTag::new);
        SuperpowerUtil.setSuperpowerIds(event.getEntity(), SuperpowerUtil.getSuperpowerIds(event.getOriginal()));
        PowerManager.getPowerHandler(event.getEntity()).ifPresent(handler -> handler.fromNBT(state));
    }

    /** A fresh boot: the loader cleared the game bus, so the next start hooks it again. */
    public static void reset() {
        hooked = null;
    }

    /** One tick of the entity's powers (server side only; the client copy reads the synced state). */
    public static void tick(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) {
            return;
        }
        PowerManager.getPowerHandler(entity).ifPresent(PowerHandler::tick);
    }

    /** The host's "/superpower add": false when unknown or already held. */
    public static String grantPower(LivingEntity entity, ResourceLocation power) {
        if (PowerManager.getInstance(entity.m_9236_()).getPower(power) == null) {
            return "Unknown power " + power;
        }
        return SuperpowerUtil.addSuperpower(entity, power) ? "Granted " + power : "Already has " + power;
    }

    public static String removePower(LivingEntity entity, ResourceLocation power) {
        return SuperpowerUtil.removeSuperpower(entity, power) ? "Removed " + power : "Does not have " + power;
    }

    /**
     * Buys a power-tree node as the power screen does: every non-buyable unlocking condition must
     * hold (e.g. the parent node is unlocked), then the XP levels of its buyable conditions are paid
     * (free in creative) and the node counts as bought; it unlocks on the next tick.
     */
    public static String unlock(Player player, ResourceLocation power, String ability) {
        AbilityInstance entry = new AbilityReference(power, ability).getEntry(player);
        if (entry == null) {
            return "No ability " + power + "/" + ability;
        }
        if (entry.isUnlocked()) {
            return ability + " is already unlocked";
        }
        int cost = 0;
        boolean buyable = false;
        for (Condition condition : entry.getConfiguration().getUnlockingConditions()) {
            if (condition.getXpCost() >= 0) {
                buyable = true;
                cost += condition.getXpCost();
            } else if (!condition.active(player, entry, entry.getHolder())) {
                return ability + " cannot be bought yet (" + condition.getType() + " not met)";
            }
        }
        if (!buyable || entry.isBought()) {
            return ability + " is not buyable";
        }
        boolean creative = player.m_150110_().f_35937_;
        if (!creative && player.f_36078_ < cost) {
            return ability + " needs " + cost + " levels (have " + player.f_36078_ + ")";
        }
        if (!creative && cost > 0) {
            player.giveExperienceLevels(-cost);
        }
        entry.setBought(true);
        entry.syncState(player);
        return "Bought " + ability + " for " + cost + " levels";
    }

    /** The power screen's unlock request, as it arrives on the server for the player with this UUID. */
    public static String requestUnlock(UUID playerId, ResourceLocation power, String ability) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer player = server == null ? null : server.m_6846_().m_11259_(playerId);
        return player == null ? "No such player" : unlock(player, power, ability);
    }

    /**
     * The ability key going down or up. Action keys enable the ability for the next tick, held
     * keys while down, toggle keys flip on each press; firstTick / tick / lastTick follow on the ticks. A press is refused while
     * the ability cools down.
     */
    public static String pressKey(LivingEntity entity, ResourceLocation power, String ability, boolean down) {
        AbilityInstance entry = new AbilityReference(power, ability).getEntry(entity);
        if (entry == null) {
            return "No ability " + power + "/" + ability;
        }
        Condition.Key key = entry.getConfiguration().getKeyCondition();
        if (key == null) {
            return ability + " has no key";
        }
        if (down && !entry.isUnlocked()) {
            for (Condition condition : entry.getConfiguration().getUnlockingConditions()) {
                if (!condition.active(entity, entry, entry.getHolder())) {
                    return ability + " is locked";
                }
            }
        }
        if (down && key.needsEmptyHand() && !entity.m_21205_().m_41619_()) {
            return ability + " needs an empty hand";
        }
        if (down && entry.cooldown > 0) {
            return ability + " is on cooldown (" + entry.cooldown + " ticks)";
        }
        switch (key.getKeyType()) {
            case ACTION -> {
                if (down) {
                    entry.keyPressed = true;
                }
            }
            case HELD -> entry.keyPressed = down;
            case TOGGLE -> {
                if (down) {
                    entry.keyPressed = !entry.keyPressed;
                }
            }
        }
        return ability + " key " + (down ? "down" : "up");
    }

    /** Lines for `status`: each power with its abilities (state, cooldown) and energy bars. */
    public static List<String> describe(Entity entity) {
        List<String> lines = new ArrayList<>();
        PowerHandler handler = PowerManager.getPowerHandler(entity).orElse(null);
        if (handler == null) {
            return lines;
        }
        lines.add("superpowers: " + SuperpowerUtil.getSuperpowerIds(entity));
        for (IPowerHolder holder : handler.getPowerHolders().values()) {
            lines.add("power " + holder.getPower().getId());
            for (EnergyBar bar : holder.getEnergyBars().values()) {
                lines.add("  energy " + bar);
            }
            for (AbilityInstance instance : holder.getAbilities().values()) {
                StringBuilder line = new StringBuilder("  ").append(instance.getConfiguration().getId())
                        .append(" [").append(instance.getConfiguration().getTypeName()).append("] ")
                        .append(instance.isUnlocked() ? "unlocked" : "locked");
                if (instance.isEnabled()) {
                    line.append(" enabled");
                }
                if (instance.cooldown > 0) {
                    line.append(" cooldown ").append(instance.cooldown).append('/').append(instance.maxCooldown);
                }
                lines.add(line.toString());
            }
        }
        return lines;
    }
}
