/* Stand-in for Minecraft 1.12.2's PlayerList (host class): the online players, ops (ops.json), the ban lists,
 * chat broadcast, and vanilla's join and leave steps. */
package net.minecraft.server.management;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.SPacketPlayerListItem;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<EntityPlayerMP> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, JsonObject> ops = new LinkedHashMap<>();
    private final File opsFile;
    private final UserListBans bannedPlayers;
    private final UserListIPBans bannedIPs;

    public PlayerList(MinecraftServer server) {
        this.server = server;
        this.opsFile = server.func_71209_f("ops.json");
        this.bannedPlayers = new UserListBans(server.func_71209_f("banned-players.json"));
        this.bannedIPs = new UserListIPBans(server.func_71209_f("banned-ips.json"));
        if (opsFile.isFile()) {
            for (JsonElement e : new JsonParser().parse(read(opsFile)).getAsJsonArray()) {
                ops.put(UUID.fromString(e.getAsJsonObject().get("uuid").getAsString()), e.getAsJsonObject());
            }
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    /** getPlayers */
    public List<EntityPlayerMP> func_181057_v() {
        return players;
    }

    /** getServerInstance */
    public MinecraftServer func_72365_p() {
        return server;
    }

    /** getPlayerByUsername */
    public EntityPlayerMP func_152612_a(String name) {
        for (EntityPlayerMP p : players) {
            if (p.func_70005_c_().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** getPlayerByUUID */
    public EntityPlayerMP func_177451_a(UUID id) {
        for (EntityPlayerMP p : players) {
            if (p.func_110124_au().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** getBannedPlayers */
    public UserListBans func_152608_h() {
        return bannedPlayers;
    }

    /** getBannedIPs */
    public UserListIPBans func_72363_f() {
        return bannedIPs;
    }

    /** canSendCommands: the profile is an operator */
    public boolean func_152596_g(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    public int getOpLevel(GameProfile profile) {
        JsonObject op = ops.get(profile.getId());
        return op == null ? 0 : op.get("level").getAsInt();
    }

    /** addOp, with the given level, kept in ops.json */
    public void addOp(GameProfile profile, int level) {
        // The level comes from the caller here, and an online player is not sent its new
        // permission level, both unlike vanilla Minecraft.
        JsonObject op = new JsonObject();
        op.addProperty("uuid", profile.getId().toString());
        op.addProperty("name", profile.getName());
        op.addProperty("level", level);
        op.addProperty("bypassesPlayerLimit", false);
        ops.put(profile.getId(), op);
        JsonArray array = new JsonArray();
        ops.values().forEach(array::add);
        try {
            Files.write(opsFile.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(array)
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + opsFile, e);
        }
    }

    /** sendMessage: to the console and every player */
    public void func_148544_a(ITextComponent component, boolean isSystem) {
        // isSystem is ignored here; vanilla Minecraft uses it to choose between the system and
        // chat message types.
        server.func_145747_a(component);
        for (EntityPlayerMP p : players) {
            p.func_145747_a(component);
        }
    }

    /** sendMessage */
    public void func_148539_a(ITextComponent component) {
        func_148544_a(component, true);
    }

    /** sendMessageToTeamOrAllPlayers (no teams in the stand-in) */
    public void func_177452_b(EntityPlayer player, ITextComponent message) {
        func_148539_a(message);
    }

    /** sendMessageToAllTeamMembers (no teams in the stand-in) */
    public void func_177453_a(EntityPlayer player, ITextComponent message) {
    }

    /** sendPacketToAllPlayers */
    public void func_148540_a(Packet<?> packet) {
        for (EntityPlayerMP p : players) {
            p.field_71135_a.func_147359_a(packet);
        }
    }

    /** The refusal text for a connecting profile and address, or null when it may join. */
    private String allowUserToConnect(GameProfile profile, InetSocketAddress address) {
        // Only the two ban lists are checked; vanilla Minecraft also refuses players off the
        // whitelist or beyond the player limit.
        UserListEntryBan<?> ban = bannedPlayers.func_152683_b(profile);
        String text = "You are banned from this server!";
        if (ban == null) {
            ban = bannedIPs.func_152709_b(address);
            text = "Your IP address is banned from this server!";
        }
        if (ban == null) {
            return null;
        }
        text += "\nReason: " + ban.func_73686_f();
        if (ban.func_73680_d() != null) {
            text += "\nYour ban will be removed on " + UserListEntryBan.DATE_FORMAT.format(ban.func_73680_d());
        }
        return text;
    }

    /** A player connects: ban check, player data, join message, tab list, tracking, then the login event. */
    public EntityPlayerMP login(GameProfile profile, String ip) {
        // The port is fixed and only the IP comes from the caller; vanilla Minecraft uses the
        // connection's own remote address.
        InetSocketAddress address = new InetSocketAddress(ip, 25565);
        String refusal = allowUserToConnect(profile, address);
        if (refusal != null) {
            server.print("[" + profile.getName() + "] disconnected: " + refusal.replace("\n", " | "));
            return null;
        }
        server.func_152358_ax().func_152649_a(profile);
        WorldServer world = server.func_71218_a(0);
        EntityPlayerMP player = new EntityPlayerMP(server, world, profile);
        new NetHandlerPlayServer(server, new NetworkManager(address), player);
        WorldServer saved = server.func_71218_a(server.playerData().readPlayerData(player));
        if (saved != null) {
            player.field_70170_p = saved;
        }
        TextComponentTranslation joined = new TextComponentTranslation("multiplayer.player.joined",
                player.func_145748_c_());
        joined.func_150256_b().func_150238_a(TextFormatting.YELLOW);
        func_148539_a(joined);
        players.add(player);
        func_148540_a(new SPacketPlayerListItem(SPacketPlayerListItem.Action.ADD_PLAYER, player));
        for (EntityPlayerMP other : players) {
            if (other != player) {
                player.field_71135_a.func_147359_a(new SPacketPlayerListItem(SPacketPlayerListItem.Action.ADD_PLAYER, other));
            }
        }
        player.field_70170_p.func_72838_d(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** playerLoggedOut: the logout event, player data saved, tracking and tab entries removed, leave message. */
    public void playerLoggedOut(EntityPlayerMP player) {
        if (!players.contains(player)) {
            return;
        }
        player.markDisconnected();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.field_70170_p != null && player.field_70170_p.field_73010_i.contains(player)) {
            server.playerData().func_75753_a(player);
            player.field_70170_p.removeEntity(player);
        }
        players.remove(player);
        func_148540_a(new SPacketPlayerListItem(SPacketPlayerListItem.Action.REMOVE_PLAYER, player));
        // Vanilla Minecraft sends the leave message from the connection handler before
        // playerLoggedOut runs; here it comes last, after the player is out of the list.
        TextComponentTranslation left = new TextComponentTranslation("multiplayer.player.left", player.func_145748_c_());
        left.func_150256_b().func_150238_a(TextFormatting.YELLOW);
        func_148539_a(left);
    }

    /** transferPlayerToDimension: the player leaves its world for the other one, then the dimension event. */
    public void transferPlayerToDimension(EntityPlayerMP player, int dimension) {
        int from = player.field_71093_bK;
        // Only the entity moves between worlds; vanilla Minecraft also sends a respawn packet and
        // places the player through a teleporter.
        player.field_70170_p.removeEntity(player);
        server.func_71218_a(dimension).func_72838_d(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, dimension));
    }

    /** removeAllPlayers: everyone is disconnected as the server stops. */
    public void removeAllPlayers() {
        for (EntityPlayerMP p : new ArrayList<>(players)) {
            // A literal message here; vanilla Minecraft sends a translated server-shutdown
            // message.
            p.field_71135_a.func_194028_b(new TextComponentString("Server closed"));
        }
    }
}
