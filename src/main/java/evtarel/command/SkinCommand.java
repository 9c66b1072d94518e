/*
 * Changes a player's skin through DisguiseManager, whose setSkin, clearSkin and hasSkin hold the
 * changed-skin state. Execution sorts the arguments into a target and a source. The target is a
 * player, '*', or null for the sender; the source is a player name, an image link, or nothing when
 * clearing. A donor who is online supplies the skin at once. An offline name is looked up, and a
 * link is turned into a skin by MineSkin; each of these runs on a daemon thread whose result is
 * queued back to the server thread before apply or applyAll touches any player. The nested
 * KnownIps class keeps each player's last name and IP in a JSON file, updated on login.
 */
package evtarel.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.disguise.DisguiseManager;
import evtarel.disguise.MineSkin;
import evtarel.storage.DataFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

/**
 * {@code /skin <player> <name>} / {@code /skin} / {@code /skin clear} - gives a player somebody
 * else's skin, or a skin made from an image link. Other players see the new skin immediately;
 * the player sees it after relogging.
 *
 * {@code clear} takes only the player: {@code /skin clear} for yourself, {@code /skin clear
 * <player>} for another.
 */
public class SkinCommand extends CommandBase {

    /**
     * Both the reported required level and the permission check use this one value.
     */
    private static final int PERMISSION_LEVEL = 4;

    /** Minecraft player names: 1-16 of A-Z, a-z, 0-9 and underscore. */
    private static final Pattern VALID_NAME = Pattern.compile("^[A-Za-z0-9_]{1,16}$");

    @Override
    public String func_71517_b() {
        return "skin";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/skin [player|*] <name>  or  /skin [player|*] <image link> [slim]  or  /skin clear [player|*]";
    }

    @Override
    public int func_82362_a() {
        return PERMISSION_LEVEL;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // No form takes more than three words; the longest is player, link, slim.
        if (args.length < 1 || args.length > 3) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        // find the first argument that is an http(s) link
        int linkAt = -1;
        // The link may be found at any position here; the link branch below then rejects one found
        // after the second word.
        for (int i = 0; i < args.length; i++) {
            if (isLink(args[i])) {
                linkAt = i;
                break;
            }
        }

        // determine whether this is a clear request
        boolean clear = args[0].equalsIgnoreCase("clear")
                || (args.length == 2 && args[1].equalsIgnoreCase("clear"));

        String targetArg;      // the player argument, or null for self
        String name;           // skin owner's name or image link; null when clearing
        boolean slim = false;

        if (linkAt >= 0) {
            // *link* [slim]  or  player *link* [slim]
            if (linkAt > 1 || args.length > linkAt + 2
                    || (args.length == linkAt + 2 && !args[linkAt + 1].equalsIgnoreCase("slim"))) {
                throw new WrongUsageException(func_71518_a(sender));
            }
            targetArg = linkAt == 1 ? args[0] : null;
            name = args[linkAt];
            slim = args.length == linkAt + 2;
        } else if (args.length == 3) {
            // Without a link, three words never fit any name or clear form.
            throw new WrongUsageException(func_71518_a(sender));
        } else if (clear) {
            // clear forms: clear | clear p | p clear, and nothing after them
            targetArg = args[0].equalsIgnoreCase("clear") ? (args.length == 2 ? args[1] : null) : args[0];
            name = null;
        } else if (args.length == 2) {
            // Two words without a link are the player and then the skin owner. A single word is
            // the skin owner, applied to the sender.
            targetArg = args[0];
            name = args[1];
        } else {
            targetArg = null;
            name = args[0];
        }
        // '*' is a wildcard only in the target position.
        boolean all = targetArg != null && targetArg.equals("*");

        if (clear) {
            // "*" clears the changed skin of everyone who actually has one; players on
            // their own skin are left alone and uncounted
            if (all) {
                int count = 0;
                for (EntityPlayerMP p : server.func_184103_al().func_181057_v()) {
                    if (DisguiseManager.hasSkin(p.func_110124_au())) {
                        DisguiseManager.clearSkin(p);
                        // Each restored player is told only if they are an operator, through
                        // tellIfOp.
                        tellIfOp(server, p, "You have your own skin back. (You will see it yourself after relogging.)");
                        count++;
                    }
                }
                tell(sender, "Restored original skins for all online players (" + count + " had changed skins).");
                return;
            }
            EntityPlayerMP target = targetArg != null
                    ? CommandBase.func_184888_a(server, sender, targetArg) : self(sender);
            boolean self = target == sender.func_174793_f();
            // When hasSkin is false there is nothing to undo, so clearSkin is not called and the
            // sender is told instead.
            if (!DisguiseManager.hasSkin(target.func_110124_au())) {
                tell(sender, self ? "You are already using your own skin."
                        : target.func_70005_c_() + " is already using their own skin.");
                return;
            }
            DisguiseManager.clearSkin(target);
            tellIfOp(server, target, "You have your own skin back. (You will see it yourself after relogging.)");
            if (!self) {
                tell(sender, target.func_70005_c_() + " has their own skin back.");
            }
            return;
        }

        // Links skip the name pattern and the own-skin check and go straight to MineSkin.
        if (linkAt >= 0) {
            applyLink(server, sender, targetArg, all, name, slim);
            return;
        }

        if (!VALID_NAME.matcher(name).matches()) {
            throw new CommandException("'" + name + "' is not a valid player name.");
        }

        // For '*' there is no single target, so target stays null and the own-skin check below is
        // skipped.
        EntityPlayerMP target = all ? null
                : targetArg != null ? CommandBase.func_184888_a(server, sender, targetArg) : self(sender);
        boolean self = target != null && target == sender.func_174793_f();
        // asking for the target's own skin: point to /skin clear instead
        if (target != null && name.equalsIgnoreCase(target.func_70005_c_())) {
            // The comparison ignores case, so asking for bob's skin on Bob is refused as well.
            throw new CommandException(self
                    ? "That is your own skin. Use /skin clear to remove a changed skin."
                    : "That is " + target.func_70005_c_() + "'s own skin. Use /skin clear "
                            + target.func_70005_c_() + " to remove a changed skin.");
        }

        // someone on this server: take their profile directly
        EntityPlayerMP online = server.func_184103_al().func_152612_a(name);
        // A donor who is online needs no lookup, so the skin is applied right away on this thread.
        if (online != null) {
            GameProfile copy = DisguiseCommand.copyOf(online.func_146103_bH());
            if (all) {
                applyAll(server, sender, copy);
            } else {
                apply(server, sender, target, copy);
            }
            return;
        }

        // not here: look the profile up off the server thread, then apply it on the server thread
        tell(sender, "Looking up the skin of " + name + "...");
        // Only the target's UUID and name go to the worker. The entity is found again by UUID on
        // the server thread, because the player may log out while the lookup runs.
        final UUID targetId = target != null ? target.func_110124_au() : null;
        final String targetName = target != null ? target.func_70005_c_() : null;
        Thread lookup = new Thread(new Runnable() {
            @Override
            public void run() {
                // lookupProfile is called here, on the worker and off the server thread.
                final GameProfile found = DisguiseCommand.lookupProfile(server, name);
                // The result is queued as a task on the server thread, so apply and applyAll
                // change players only there.
                server.func_152344_a(new Runnable() {
                    @Override
                    public void run() {
                        if (all) {
                            applyAll(server, sender, found);
                        } else {
                            EntityPlayerMP current = server.func_184103_al().func_177451_a(targetId);
                            // A null here means the target left. The name captured earlier is used
                            // in the message, since no entity is available.
                            if (current != null) {
                                apply(server, sender, current, found);
                            } else {
                                tell(sender, targetName + " went offline before the skin could be applied.");
                            }
                        }
                    }
                });
            }
        }, "EvtaRel skin lookup");
        // Daemon threads do not keep the JVM running, so a pending lookup cannot hold up shutdown.
        lookup.setDaemon(true);
        lookup.start();
    }

    private static EntityPlayerMP self(ICommandSender sender) throws CommandException {
        if (sender.func_174793_f() instanceof EntityPlayerMP) {
            return (EntityPlayerMP) sender.func_174793_f();
        }
        throw new WrongUsageException("Console must name the player: /skin <player|*> <name>");
    }

    // ---- links

    /** Whether the argument is an http(s) link. */
    private static boolean isLink(String arg) {
        String a = arg.toLowerCase(Locale.ROOT);
        return a.startsWith("http://") || a.startsWith("https://");
    }

    /** Turns a link into a skin via MineSkin, then hands the result to apply()/applyAll(). */
    private static void applyLink(final MinecraftServer server, final ICommandSender sender, String targetArg,
                                  final boolean all, final String link, final boolean slim) throws CommandException {
        // The key check runs before any message or thread, so without a key nothing is started.
        if (!MineSkin.hasApiKey()) {
            throw new CommandException("Skin links need a MineSkin API key: set skins.mineskinApiKey in config/evtarel.cfg and restart.");
        }
        tell(sender, "Making a skin from that link" + (slim ? " (slim arms)" : "") + "... this can take a few seconds.");
        // Resolving the target here, still on the calling thread, lets an unknown player fail as a
        // normal command error before the upload starts.
        final EntityPlayerMP target = all ? null
                : targetArg != null ? CommandBase.func_184888_a(server, sender, targetArg) : self(sender);
        final UUID targetId = target != null ? target.func_110124_au() : null;
        final String targetName = target != null ? target.func_70005_c_() : null;

        Thread upload = new Thread(new Runnable() {
            @Override
            public void run() {
                GameProfile made = null;
                String error = null;
                try {
                    // On a SkinException, made stays null and failure holds the message. The
                    // server task then reports it in red and changes nothing.
                    made = MineSkin.fromUrl(link, slim);
                } catch (MineSkin.SkinException e) {
                    error = e.getMessage();
                }
                final GameProfile result = made;
                final String failure = error;
                server.func_152344_a(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            sender.func_145747_a(new TextComponentString(TextFormatting.RED + failure
                                    + " Nothing was changed."));
                            return;
                        }
                        if (all) {
                            applyAll(server, sender, result);
                        } else {
                            EntityPlayerMP current = server.func_184103_al().func_177451_a(targetId);
                            if (current != null) {
                                apply(server, sender, current, result);
                            } else {
                                tell(sender, targetName + " went offline before the skin could be applied.");
                            }
                        }
                    }
                });
            }
        }, "EvtaRel skin upload");
        upload.setDaemon(true);
        upload.start();
    }

    // ---- application

    private static void apply(MinecraftServer server, ICommandSender sender, EntityPlayerMP target, GameProfile from) {
        // A profile without a textures property has no skin to copy. getProperties is a Guava
        // multimap, so get returns an empty collection, not null, when the key is absent.
        if (from.getProperties().get("textures").isEmpty()) {
            tell(sender, "No skin was found for " + from.getName() + ". Nothing was changed.");
            return;
        }
        DisguiseManager.setSkin(target, from);
        tellIfOp(server, target, "You now have the skin of " + from.getName() + ". "
                + "(Others see it now; you will see it yourself after relogging.)");
        // The sender gets a separate confirmation only when the target is someone else.
        if (target != sender.func_174793_f()) {
            tell(sender, target.func_70005_c_() + " now has the skin of " + from.getName() + ".");
        }
    }

    /** Every online player gets the skin; players on their own skin included. */
    private static void applyAll(MinecraftServer server, ICommandSender sender, GameProfile from) {
        if (from.getProperties().get("textures").isEmpty()) {
            tell(sender, "No skin was found for " + from.getName() + ". Nothing was changed.");
            return;
        }
        // The count in the reply is the size of the online list, since every player is set without
        // a condition.
        List<EntityPlayerMP> players = server.func_184103_al().func_181057_v();
        for (EntityPlayerMP p : players) {
            DisguiseManager.setSkin(p, from);
            tellIfOp(server, p, "You now have the skin of " + from.getName() + ".");
        }
        tell(sender, "Applied the skin of " + from.getName() + " to all online players (" + players.size() + ").");
    }

    /** Sends the text only if the player is an OP. */
    private static void tellIfOp(MinecraftServer server, EntityPlayerMP player, String text) {
        // The message goes out only when the player's profile passes the server's operator check;
        // everyone else hears nothing.
        if (server.func_184103_al().func_152596_g(player.func_146103_bH())) {
            tell(player, text);
        }
    }

    private static void tell(ICommandSender to, String text) {
        to.func_145747_a(new TextComponentString(TextFormatting.GRAY + text));
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        // The first word may be clear, '*', or a name from KnownPlayers. Those names serve as
        // either a target or a skin owner, since the target is optional.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            options.add("clear");
            options.add("*");
            options.addAll(KnownPlayers.names(server));
            return CommandBase.func_175762_a(args, options);
        }
        if (args.length == 2) {
            // After clear, the online names are offered as targets. Otherwise the second word is
            // the skin owner, completed from KnownPlayers.
            if (args[0].equalsIgnoreCase("clear")) {
                List<String> options = new ArrayList<>();
                options.add("*");
                Collections.addAll(options, server.func_71213_z());
                return CommandBase.func_175762_a(args, options);
            }
            return CommandBase.func_175762_a(args, KnownPlayers.names(server));
        }
        // Nothing is suggested beyond the second word, not even slim.
        return Collections.emptyList();
    }

    /**
     * Remembers the last name and IP each player logged in with, stored in player-ips.json.
     * Neither save() nor load() throws; failures are logged.
     */
    public static final class KnownIps {
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
        private static final String FILE = "player-ips.json";
        /**
         * Keyed by UUID. Each value is a two-element array: index 0 is the last name and index 1
         * the last IP. Insertion order is kept, so the saved file and the name lookups follow the
         * order in which players were first recorded.
         */
        private static final Map<UUID, String[]> LAST = new LinkedHashMap<>();
        /**
         * Set only by load. While it is null, logins are ignored and save writes nothing.
         */
        private static MinecraftServer server;

        private KnownIps() {
        }

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // Records nothing until load has run, and nothing for players that are not server-side
            // entities.
            if (!(event.player instanceof EntityPlayerMP) || server == null) {
                return;
            }
            EntityPlayerMP player = (EntityPlayerMP) event.player;
            String ip = ipOf(player);
            // When the address cannot be read, the earlier record for the player is left as it
            // was.
            if (ip == null || ip.isEmpty()) {
                return;
            }
            // only save when the name or IP changed
            String[] old = LAST.get(player.func_110124_au());
            // If Bob logs in again with the same name and IP, both parts match and the file is not
            // rewritten. A new name or IP replaces the entry and rewrites the whole file.
            if (old != null && old[0].equals(player.func_70005_c_()) && old[1].equals(ip)) {
                return;
            }
            LAST.put(player.func_110124_au(), new String[]{player.func_70005_c_(), ip});
            save();
        }

        /** The player's IP, or null when the connection or its address is not available. */
        @Nullable
        public static String ipOf(EntityPlayerMP player) {
            try {
                // Each link from player to connection to network manager to remote address is
                // checked before the IP is read, and any throwable still yields null.
                if (player.field_71135_a == null || player.field_71135_a.field_147371_a == null
                        || player.field_71135_a.field_147371_a.func_74430_c() == null) {
                    return null;
                }
                return player.func_71114_r();
            } catch (Throwable t) {
                return null;
            }
        }

        /** The last recorded IP of a player name, or null if the name is unknown. */
        @Nullable
        public static String ipOf(String name) {
            // Names are compared ignoring case. If two entries share a name, the first in
            // insertion order wins.
            for (String[] e : LAST.values()) {
                if (e[0].equalsIgnoreCase(name)) {
                    return e[1];
                }
            }
            return null;
        }

        /** Every known name that last logged in from this IP. */
        public static List<String> namesOn(String ip) {
            List<String> out = new ArrayList<>();
            for (String[] e : LAST.values()) {
                // Exact string match, so the IP must be written the same way it was recorded.
                if (e[1].equals(ip)) {
                    out.add(e[0]);
                }
            }
            return out;
        }

        public static void load(MinecraftServer srv) {
            server = srv;
            // The map is cleared before reading, so entries from an earlier load do not survive.
            LAST.clear();
            File file = DataFolder.file(srv, FILE);
            if (!file.isFile()) {
                return;
            }
            try {
                // The file is one JSON object keyed by UUID strings, with name and ip fields, the
                // same shape save writes. A bad entry stops the reading there, and entries read
                // before it stay in the map.
                JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                    JsonObject d = e.getValue().getAsJsonObject();
                    LAST.put(UUID.fromString(e.getKey()), new String[]{d.get("name").getAsString(), d.get("ip").getAsString()});
                }
            } catch (Throwable t) {
                EvtaRel.LOGGER.warn("Could not read " + file, t);
            }
        }

        /**
         * Rewrites the whole file from the map on every call.
         */
        private static void save() {
            if (server == null) {
                return;
            }
            JsonObject root = new JsonObject();
            for (Map.Entry<UUID, String[]> e : LAST.entrySet()) {
                JsonObject d = new JsonObject();
                d.addProperty("name", e.getValue()[0]);
                d.addProperty("ip", e.getValue()[1]);
                root.add(e.getKey().toString(), d);
            }
            File file = DataFolder.file(server, FILE);
            try {
                Files.write(file.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            } catch (Throwable t) {
                EvtaRel.LOGGER.warn("Could not save " + file, t);
            }
        }

        /** An IPv4 dotted quad, or the looser colon-or-digit form of an IPv6 address. */
        public static boolean looksLikeIp(String text) {
            String t = text.toLowerCase(Locale.ROOT);
            return t.matches("\\d{1,3}(\\.\\d{1,3}){3}") || (t.contains(":") && t.matches("[0-9a-f:.%]+"));
        }
    }
}
