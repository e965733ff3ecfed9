// Stand-in for the game a player runs (Forge's launcher, Minecraft's server and client in one process): boots the
// mod through the stand-in loader and plays one action a line, as HOST.md lists them; the example and the tests
// both drive the game through it.
package net.minecraftforge.fml.loading;

import de.maxhenkel.voicechat.VoicechatHost;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;
import net.threetag.palladium.PalladiumHost;
import net.threetag.palladium.client.screen.power.PowersScreen;
import net.threetag.palladium.client.screen.power.TreePowerTab;

import top.theillusivec4.curios.api.CuriosApi;

public final class StandInGame {
    public final MinecraftServer server;
    public final Minecraft client;
    /** Dev's player object (a new one after each respawn). */
    private ServerPlayer player;
    private final PrintStream out;

    private StandInGame(MinecraftServer server, Minecraft client, ServerPlayer player, PrintStream out) {
        this.server = server;
        this.client = client;
        this.player = player;
        this.out = out;
    }

    /**
     * Boots as a player's game does: the loader constructs the mod and posts the registration events, the server
     * opens a fresh world with these datapack folders, player {@code Dev} joins, and the client starts.
     */
    public static StandInGame boot(List<Path> datapacks, PrintStream out) {
        try {
            // The game directory (saves, xaero/ waypoint folders): -DgameDir=PATH as the launcher's --gameDir, else a fresh one.
            String gameDir = System.getProperty("gameDir");
            Path home = gameDir != null && !gameDir.isBlank() ? Files.createDirectories(Path.of(gameDir)) : Files.createTempDirectory("standin-game");
            net.minecraftforge.fml.ModList.reset(); // a fresh game: optional mods are installed again by `mod ID`
            String modId = describeBoot(StandInLoader.load(), out);
            MinecraftServer server = MinecraftServer.startStandIn(home.resolve("saves"), "world", datapacks);
            ServerPlayer player = server.joinPlayer("Dev");
            Minecraft client = Minecraft.startStandIn(server, player, home.toFile());
            out.println("[game] " + modId + " loaded; Dev joined " + player.m_9236_().m_46472_().m_135782_());
            return new StandInGame(server, client, player, out);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Dev's current player object. */
    public ServerPlayer player() {
        return player;
    }

    /** Ends the game: the players leave and the world is saved. */
    public void close() {
        Minecraft.stopStandIn();
        server.stop();
    }

    private static String describeBoot(Object mod, PrintStream out) {
        String modId = mod.getClass().getAnnotation(net.minecraftforge.fml.common.Mod.class).value();
        for (ForgeRegistry<?> registry : RegistryManager.registries()) {
            List<String> ids = registry.getKeys().stream().filter(id -> id.m_135827_().equals(modId))
                    .map(ResourceLocation::toString).sorted().toList();
            if (!ids.isEmpty()) {
                out.println("[boot] " + registry.getRegistryKey().m_135782_() + ": " + ids.size() + " " + ids);
            }
        }
        for (ForgeRegistry<?> registry : RegistryManager.registries()) {
            if (registry.getRegistryKey().m_135782_().m_135815_().equals("entity_type")) {
                for (Object value : registry.getValues()) {
                    EntityType<?> type = (EntityType<?>) value;
                    AttributeSupplier attributes = DefaultAttributes.get(type);
                    if (attributes != null && EntityType.m_20613_(type).m_135827_().equals(modId)) {
                        out.println("[boot] attributes of " + EntityType.m_20613_(type) + ": " + attributes.getBases());
                    }
                }
            }
        }
        out.println("[boot] game rules: " + new net.minecraft.world.level.GameRules().save().m_128431_());
        out.println("[boot] network messages: " + SimpleChannel.registeredMessages());
        out.println("[boot] key mappings: " + StandInLoader.keyMappings().stream().map(KeyMapping::name).toList());
        out.println("[boot] entity renderers: " + StandInLoader.entityRenderers().size() + " "
                + StandInLoader.entityRenderers().keySet().stream().map(type -> EntityType.m_20613_(type).toString()).sorted().toList());
        return modId;
    }

    /** Advances the game: each tick the server, then the client; prints the sounds and particles. */
    public void tick(int ticks) {
        // The server and client advance here in lockstep on the calling thread, one tick each per
        // loop, whereas the game runs its integrated server on its own thread, independent of the
        // client.
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.tick();
        }
        for (ServerLevel level : server.m_129785_()) {
            for (String effect : level.drainEffects()) out.println("[" + level.m_46472_().m_135782_() + "] " + effect);
        }
    }

    /** Plays one action line; unknown or malformed lines are answered, never thrown. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty() || words[0].startsWith("#")) return;
        try {
            act(words);
        } catch (RuntimeException ex) {
            out.println("[game] " + line.trim() + ": " + ex);
        }
    }

    private void act(String[] w) {
        switch (w[0]) {
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "give" -> give(w.length > 3 ? named(w[3]) : player, item(w[1]), w.length > 2 ? w[2] : "mainhand");
            case "use" -> use(w.length > 1 ? named(w[1]) : player);
            case "power" -> out.println("[power] " + (w[1].equals("add")
                    ? PalladiumHost.grantPower(w.length > 3 ? named(w[3]) : player, new ResourceLocation(w[2]))
                    : PalladiumHost.removePower(w.length > 3 ? named(w[3]) : player, new ResourceLocation(w[2]))));
            case "xp" -> player.giveExperienceLevels(Integer.parseInt(w[1]));
            case "unlock" -> out.println("[power] " + PalladiumHost.unlock(player, new ResourceLocation(w[1]), w[2]));
            case "key" -> key(w[1], w[2]);
            case "sneak" -> {
                player.m_20260_(w[1].equals("on"));
                client.f_91074_.m_20260_(w[1].equals("on"));
            }
            case "look" -> {
                for (Entity body : w.length > 3 ? List.of(named(w[3])) : List.of(player, client.f_91074_)) {
                    body.m_146922_(Float.parseFloat(w[1]));
                    body.m_146926_(Float.parseFloat(w[2]));
                }
            }
            case "tp" -> player.m_8999_(w.length > 4 ? server.level(w[4]) : (ServerLevel) player.m_9236_(),
                    Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), player.m_146908_(), player.m_146909_());
            case "scroll" -> client.scroll(Double.parseDouble(w[1]));
            case "player" -> {
                ServerPlayer other = server.joinPlayer(w[1]);
                if (w.length > 4) other.m_6021_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                out.println("[game] " + w[1] + " joined as id " + other.m_19879_());
            }
            case "leave" -> server.leavePlayer(named(w[1]));
            case "respawn" -> {
                // the death screen's button; the client follows the new player object on its next tick
                ServerPlayer old = w.length > 1 ? named(w[1]) : player;
                if (old.m_6084_()) throw new IllegalStateException(old.m_36316_().getName() + " is alive");
                ServerPlayer respawned = server.respawnPlayer(old);
                if (old == player) player = respawned;
                out.println("[game] " + respawned.m_36316_().getName() + " respawned as id " + respawned.m_19879_());
            }
            case "damage" -> damage(w);
            case "spawn" -> spawn(w);
            case "break" -> {
                // the player breaks a block: Forge's BreakEvent, then the level's removeBlock
                net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                Level level = player.m_9236_();
                String broken = level.m_8055_(pos).toString();
                boolean canceled = net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player));
                out.println("[game] break " + broken + ": " + (canceled ? "canceled" : level.m_7471_(pos, false) ? "broken" : "nothing"));
            }
            case "screen" -> {
                client.describeScreen().forEach(text -> out.println("[screen] " + text));
                if (client.f_91080_ instanceof PowersScreen powers && powers.selectedTab instanceof TreePowerTab tree
                        && tree.drawnNodeSize() != null) {
                    out.println("[screen]   tree node drawn " + tree.drawnNodeSize());
                }
            }
            case "click" -> out.println("[screen] click " + w[1] + ": " + client.clickButton(rest(w, 1)));
            case "type" -> out.println("[screen] type " + w[1] + ": " + client.typeInto(w[1], rest(w, 2)));
            case "close" -> client.m_91152_(null);
            case "powers" -> client.m_91152_(new net.threetag.palladium.client.screen.power.PowersScreen());
            case "effect" -> player.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffect.byId(w[1]),
                    Integer.parseInt(w[2]) * 20, Integer.parseInt(w[3]), false, true));
            case "camera" -> client.f_91066_.setCameraType(w[1].equals("third") ? net.minecraft.client.CameraType.THIRD_PERSON_BACK
                    : net.minecraft.client.CameraType.FIRST_PERSON);
            case "frame" -> client.renderFrame().forEach((name, vertices) -> out.println("[frame] " + name + ": " + vertices));
            case "status" -> status(w.length > 1 ? idOrName(w[1]) : player);
            case "gamerule" -> out.println("[game] gamerule " + w[1] + " = "
                    + (server.gameRules().set(w[1], w[2]) ? server.gameRules().get(w[1]) : "unknown rule"));
            case "mic" -> VoicechatHost.microphone(named(w[1]), new byte[] {1, 2, 3, 4}, false);
            case "mod" -> {
                net.minecraftforge.fml.ModList.setLoaded(w[1], true);
                // an installed Point Blank brings its gun
                if (w[1].equals("pointblank")) com.vicmatskiv.pointblank.item.GunItem.register();
                // an installed fsang brings Gambit's playing card and its genetic dampening effect
                if (w[1].equals("fsang")) {
                    net.minecraftforge.registries.ForgeRegistries.ITEMS.register(new ResourceLocation("fsang", "playing_card"),
                            new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
                    if (net.minecraft.world.effect.MobEffect.byId("fsang:genetic_dampening") == null) {
                        new net.minecraft.world.effect.MobEffect("fsang:genetic_dampening", false);
                    }
                }
            }
            case "creative" -> StandInLoader.creativeTabContents().forEach((tab, added) -> {
                // The creative screen's tabs: a tab's own display items, then what mods add through the event.
                net.minecraft.world.item.CreativeModeTab own = RegistryManager.registry(
                        net.minecraft.core.registries.Registries.f_279569_).getValue(tab.m_135782_());
                List<String> items = new ArrayList<>();
                if (own != null) own.buildContents().forEach(stack -> items.add(stack.m_41720_().toString()));
                added.forEach(item -> items.add(item.toString()));
                out.println("[creative] " + tab.m_135782_() + ": " + items.size() + " " + items);
            });
            default -> out.println("[game] unknown action " + w[0]);
        }
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("no item " + id);
        return item;
    }

    private void give(ServerPlayer player, Item item, String slot) {
        ItemStack stack = new ItemStack(item);
        switch (slot) {
            case "mainhand" -> player.m_21008_(InteractionHand.MAIN_HAND, stack);
            case "offhand" -> player.m_21008_(InteractionHand.OFF_HAND, stack);
            case "head", "chest", "legs", "feet" -> player.m_8061_(EquipmentSlot.valueOf(slot.toUpperCase()), stack);
            case "inventory" -> player.m_150109_().m_36054_(stack);
            default -> out.println("[game] curio " + slot + ": " + CuriosApi.equip(player, slot, stack));
        }
    }

    /**
     * A right-click with the main hand: a block's item aimed at a block within reach is placed against the face looked
     * at (PlayerInteractEvent.RightClickBlock, then Forge's EntityPlaceEvent; canceled: nothing placed), taking the
     * item unless in creative; anything else is the item's use.
     */
    private void use(ServerPlayer user) {
        Level level = user.m_9236_();
        Block block = Block.byItem(user.m_21205_().m_41720_());
        Vec3 eye = user.m_146892_();
        // The ray reaches a fixed 4.5 blocks here whatever the game mode, whereas the game gives
        // creative players a longer block reach.
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(user.m_20154_().m_82490_(4.5D)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, user));
        if (block == null || hit.m_6662_() != HitResult.Type.BLOCK) {
            user.useItem(InteractionHand.MAIN_HAND);
            return;
        }
        BlockPos pos = hit.m_82425_().m_121945_(hit.m_82434_());
        // as the game does, a block is not placed where a living entity stands
        boolean obstructed = !level.m_45976_(LivingEntity.class, new net.minecraft.world.phys.AABB(pos.m_123341_(), pos.m_123342_(),
                pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1)).isEmpty();
        boolean canceled = !obstructed && (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(user, InteractionHand.MAIN_HAND, hit.m_82425_()))
                || MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, block.m_49966_(), user)));
        if (!obstructed && !canceled) {
            level.m_7731_(pos, block.m_49966_(), 3);
            if (!user.m_150110_().f_35937_) user.m_21205_().m_41774_(1);
        }
        out.println("[game] place " + block.id() + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()
                + ": " + (obstructed ? "obstructed" : canceled ? "canceled" : "placed"));
    }

    /** The /damage command: TARGET (an entity id or a player's name) hurt by AMOUNT of damage type TYPE (generic by default). */
    private void damage(String[] w) {
        Entity target = idOrName(w[1]);
        ResourceKey<DamageType> type = DamageTypes.byId(new ResourceLocation(w.length > 3 ? w[3] : "generic"));
        if (type == null) throw new IllegalArgumentException("no damage type " + w[3]);
        float before = target instanceof LivingEntity living ? living.m_21223_() : 0.0F;
        boolean hurt = target.m_6469_(new DamageSource(type), Float.parseFloat(w[2]));
        String health = target instanceof LivingEntity living ? String.format(", health %.1f -> %.1f%s", before,
                living.m_21223_(), living.m_213877_() ? ", removed" : living.m_6084_() ? "" : ", dead") : "";
        out.println("[game] damage " + w[1] + " " + type.m_135782_() + ": " + (hurt ? "hurt" : "not hurt") + health);
    }

    /** A mod key mapping or jump/attack/use by name, or a Palladium ability key as POWER/ABILITY. */
    private void key(String name, String action) {
        int slash = name.indexOf('/');
        if (slash > 0) {
            ResourceLocation power = new ResourceLocation(name.substring(0, slash));
            String ability = name.substring(slash + 1);
            if (!action.equals("up")) out.println("[power] " + PalladiumHost.pressKey(player, power, ability, true));
            if (action.equals("press")) tick(1);
            if (!action.equals("down")) out.println("[power] " + PalladiumHost.pressKey(player, power, ability, false));
            return;
        }
        KeyMapping key = KeyMapping.byName(name.contains(".") ? name : "key." + name);
        if (key == null) throw new IllegalArgumentException("no key " + name);
        if (!action.equals("up")) key.press();
        if (action.equals("press")) tick(1);
        if (!action.equals("down")) key.release();
    }

    private void spawn(String[] w) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(w[1]));
        if (type == null) throw new IllegalArgumentException("no entity type " + w[1]);
        Entity entity = type.m_20615_(player.m_9236_());
        entity.m_6034_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        player.m_9236_().m_7967_(entity);
        out.println("[game] spawned " + w[1] + " as id " + entity.m_19879_());
    }

    /** A player by name, or any entity by its id, in any level. */
    private ServerPlayer named(String name) {
        for (ServerPlayer candidate : server.m_6846_().m_11314_()) {
            if (candidate.m_36316_().getName().equals(name)) return candidate;
        }
        throw new IllegalArgumentException("no player " + name);
    }

    /** An entity by its id (digits), else a player by name. */
    private Entity idOrName(String word) {
        return word.matches("\\d+") ? byId(Integer.parseInt(word)) : named(word);
    }

    /** Any entity by its id, in any level. */
    private Entity byId(int id) {
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_6815_(id);
            if (entity != null) return entity;
        }
        throw new IllegalArgumentException("no entity " + id);
    }

    private void status(Entity entity) {
        out.printf("[status] %s id %d in %s at %.2f %.2f %.2f%n", entity.m_7755_().getString(), entity.m_19879_(),
                entity.m_9236_().m_46472_().m_135782_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        if (entity instanceof LivingEntity living) {
            out.printf("[status] health %.1f/%.1f%s%n", living.m_21223_(), living.m_21233_(),
                    living.m_21220_().isEmpty() ? "" : ", effects " + living.m_21220_().stream().map(MobEffectInstance::toString).toList());
        }
        if (entity instanceof Player p) {
            out.println("[status] game mode " + ((ServerPlayer) p).f_8941_.m_9290_() + ", xp level " + p.f_36078_
                    + ", main hand " + p.m_21205_() + ", armour " + Arrays.asList(EquipmentSlot.values()).stream()
                    .filter(slot -> slot.getType() == EquipmentSlot.Type.ARMOR && !p.m_6844_(slot).m_41619_())
                    .map(slot -> slot + "=" + p.m_6844_(slot)).toList());
        }
        PalladiumHost.describe(entity).forEach(line -> out.println("[status] " + line));
        // the pose Palladium's animations give the client's copy of a player (what its model is drawn in)
        if (entity instanceof Player && client.f_91073_ != null
                && client.f_91073_.m_6815_(entity.m_19879_()) instanceof net.minecraft.client.player.AbstractClientPlayer copy) {
            var poses = net.threetag.palladium.client.model.animation.PalladiumAnimation.applyAll(copy,
                    new net.minecraft.client.model.PlayerModel<>(net.minecraft.client.model.geom.builders.LayerDefinition.m_171565_(
                            net.minecraft.client.model.PlayerModel.m_170825_(net.minecraft.client.model.geom.builders.CubeDeformation.f_171458_, false),
                            64, 64).m_171564_(), false), false, 1.0F);
            if (!poses.isEmpty()) out.println("[status] client pose " + poses);
            // the playerAnimator layers playing on that copy
            var layers = dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess.getPlayerAssociatedData(copy).layers().entrySet()
                    .stream().filter(e -> e.getValue().isActive()).map(e -> e.getKey() + "=" + e.getValue()).toList();
            if (!layers.isEmpty()) out.println("[status] client layers " + layers);
        }
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128431_().isEmpty()) out.println("[status] data " + data);
        if (!(entity instanceof Player)) out.println("[status] saved " + entity.m_20240_(new CompoundTag()));
        List<String> near = new ArrayList<>();
        for (Entity other : entity.m_9236_().m_6249_(entity, entity.m_20191_().m_82400_(16.0D), e -> true)) {
            near.add(String.format("%s#%d@%.1f,%.1f,%.1f", EntityType.m_20613_(other.m_6095_()), other.m_19879_(),
                    other.m_20185_(), other.m_20186_(), other.m_20189_()));
        }
        if (!near.isEmpty()) out.println("[status] nearby " + near);
    }

    private static String rest(String[] words, int from) {
        return String.join(" ", Arrays.copyOfRange(words, from, words.length));
    }
}
