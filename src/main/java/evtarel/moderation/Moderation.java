package evtarel.moderation;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.command.SkinCommand;
import evtarel.warn.WarningManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.UserListBansEntry;
import net.minecraft.server.management.UserListEntryBan;
import net.minecraft.server.management.UserListIPBansEntry;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * Kicks, player bans and IP bans, with their own formatted disconnect
 * screens, plus the shared staff message format.
 */
public final class Moderation {

    /**
     * The op level notifyStaff requires, alongside the command's own permission.
     */
    public static final int PERMISSION_LEVEL = 3;

    public static final String DEFAULT_KICK_REASON = "Kicked by an operator.";
    public static final String DEFAULT_BAN_REASON = "Banned by an operator.";

    private Moderation() {
    }

    // ---- the screens --------------------------------------------------

    private static final String LINE_KICK = TextFormatting.GOLD + "" + TextFormatting.STRIKETHROUGH + "--------------------------------------------------------";
    private static final String LINE_BAN = TextFormatting.GOLD + "" + TextFormatting.STRIKETHROUGH + "--------------------------------------------------------";
    private static final String LINE_PERM = TextFormatting.GOLD + "" + TextFormatting.STRIKETHROUGH + "--------------------------------------------------------";

    /** The kick screen. */
    public static String kickScreen(String reason, String staff) {
        return LINE_KICK + "\n"
                + TextFormatting.RED + TextFormatting.BOLD + "You have been kicked\n" + TextFormatting.RESET
                + LINE_KICK + "\n\n"
                + TextFormatting.GRAY + "Reason: " + TextFormatting.YELLOW + reason + "\n"
                + TextFormatting.GRAY + "Kicked by: " + TextFormatting.RED + staff + "\n\n"
                + LINE_KICK;
    }

    /** The ban screen, {@code end == null} means a permanent ban. */
    public static String banScreen(String reason, @Nullable String staff, @Nullable Date end) {
        if (end == null) {
            return LINE_PERM + "\n"
                    + TextFormatting.RED + TextFormatting.BOLD + "You are permanently banned from this server\n" + TextFormatting.RESET
                    + LINE_PERM + "\n\n"
                    + TextFormatting.GRAY + "Reason: " + TextFormatting.YELLOW + reason + "\n\n"
                    + TextFormatting.GOLD + "Ends in: " + TextFormatting.RED + "Never\n"
                    + LINE_PERM;
        }
        // The one-second floor keeps a ban that is just ending, or already past its end because of
        // clock drift, from showing zero or a negative time. For example, 400 ms left is shown as
        // 1000 ms.
        long left = end.getTime() - System.currentTimeMillis();
        return LINE_BAN + "\n"
                + TextFormatting.RED + TextFormatting.BOLD + "You are banned from this server\n" + TextFormatting.RESET
                + LINE_BAN + "\n\n"
                + TextFormatting.GRAY + "Reason: " + TextFormatting.YELLOW + reason + "\n\n"
                + TextFormatting.GOLD + "Ban ends in: " + TextFormatting.RED + WarningManager.formatAge(Math.max(left, 1000L)) + "\n"
                + LINE_BAN;
    }

    public static String banScreen(UserListEntryBan<?> entry) {
        // A null or empty stored reason falls back to DEFAULT_BAN_REASON, so the screen never
        // shows a blank reason.
        String reason = entry.func_73686_f() == null || entry.func_73686_f().isEmpty() ? DEFAULT_BAN_REASON : entry.func_73686_f();
        return banScreen(reason, bannedBy(entry), entry.func_73680_d());
    }

    /** Disconnects an online player with the kick screen. */
    public static void kick(EntityPlayerMP player, String reason, String staff) {
        player.field_71135_a.func_194028_b(new TextComponentString(kickScreen(reason, staff)));
    }

    // ---- player bans --------------------------------------------------

    /**
     * Bans a player for the given duration, or permanently when the
     * duration is not positive.
     *
     * @return {@code null} when the ban is permanent, the exact ban-end moment otherwise
     */
    @Nullable
    public static Date ban(MinecraftServer server, GameProfile target, String reason, long durationMillis, String byName) {
        // A positive duration ends the ban that far from now, so 3_600_000 gives one hour from
        // now. Zero or a negative duration gives null, which is stored and shown as a permanent
        // ban.
        Date end = durationMillis > 0L ? new Date(System.currentTimeMillis() + durationMillis) : null;
        // The entry is added to the ban list before anyone is disconnected, so the kicked player
        // can't rejoin in between. The screen then shows the same end that was stored.
        server.func_184103_al().func_152608_h().func_152687_a(new UserListBansEntry(
                target, new Date(), byName, end, reason));

        // already on the server? Then the ban takes effect this instant
        EntityPlayerMP online = server.func_184103_al().func_177451_a(target.getId());
        if (online != null) {
            online.field_71135_a.func_194028_b(new TextComponentString(banScreen(reason, byName, end)));
        }

        // The log shows the requested duration, not the computed end moment.
        EvtaRel.LOGGER.info("[Ban] " + byName + " banned " + target.getName() + " (" + target.getId() + ")"
                + (end == null ? " permanently" : " for " + WarningManager.formatAge(durationMillis))
                + " - reason: " + reason);
        return end;
    }

    /** @return whether there actually was a ban to lift */
    public static boolean unban(MinecraftServer server, String name, String byName) {
        // The profile is looked up by name in the ban list, so null means that name has no ban.
        GameProfile banned = server.func_184103_al().func_152608_h().func_152703_a(name);
        if (banned == null) {
            return false;
        }
        server.func_184103_al().func_152608_h().func_152684_c(banned);
        EvtaRel.LOGGER.info("[Ban] " + byName + " unbanned " + banned.getName() + " (" + banned.getId() + ")");
        return true;
    }

    // ---- IP bans ------------------------------------------------------

    /**
     * Bans an IP for the given duration (permanently when it is not
     * positive), and immediately kicks everyone sitting on the server
     * with that address.
     *
     * @return the names of the kicked players
     */
    public static List<String> banIp(MinecraftServer server, String ip, String reason, long durationMillis, String byName) {
        Date end = durationMillis > 0L ? new Date(System.currentTimeMillis() + durationMillis) : null;
        server.func_184103_al().func_72363_f().func_152687_a(new UserListIPBansEntry(
                ip, new Date(), byName, end, reason));

        List<String> kicked = new ArrayList<>();
        // This loop walks a copy, so disconnecting players inside it can't change the list being
        // iterated.
        for (EntityPlayerMP online : new ArrayList<>(server.func_184103_al().func_181057_v())) {
            // Calling equals on the given ip keeps the check null-safe when no address is known
            // for a player.
            if (ip.equals(SkinCommand.KnownIps.ipOf(online))) {
                kicked.add(online.func_70005_c_());
                online.field_71135_a.func_194028_b(new TextComponentString(banScreen(reason, byName, end)));
            }
        }

        EvtaRel.LOGGER.info("[Ban] " + byName + " banned IP " + ip
                + (end == null ? " permanently" : " for " + WarningManager.formatAge(durationMillis))
                + " - reason: " + reason
                + (kicked.isEmpty() ? "" : " - disconnected " + String.join(", ", kicked)));
        return kicked;
    }

    public static boolean unbanIp(MinecraftServer server, String ip, String byName) {
        // Returns false when no entry exists, leaving the list untouched.
        if (server.func_184103_al().func_72363_f().func_152683_b(ip) == null) {
            return false;
        }
        server.func_184103_al().func_72363_f().func_152684_c(ip);
        EvtaRel.LOGGER.info("[Ban] " + byName + " unbanned IP " + ip);
        return true;
    }

    // ---- reading the ban entries back ----------------------------------
    //
    // The ban entries have no "who banned me" getter. The entry's own
    // json writer is called by reflection (looked up once and cached) and
    // the wanted fields are read from the written object.

    @Nullable
    public static String bannedBy(UserListEntryBan<?> entry) {
        JsonObject json = asJson(entry);
        // Null when the written object has no "source" field.
        return json != null && json.has("source") ? json.get("source").getAsString() : null;
    }

    /** The exact moment that ban was placed, {@code null} if it can't be read. */
    @Nullable
    public static Date bannedOn(UserListEntryBan<?> entry) {
        JsonObject json = asJson(entry);
        if (json != null && json.has("created")) {
            try {
                // The stored text must match this pattern exactly, zone offset included. Any parse
                // or read failure gives null instead of an exception.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT).parse(json.get("created").getAsString());
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Each call writes into a fresh object. Any failure, including an exception thrown by the
     * writer, yields null, so callers fall back to null.
     */
    @Nullable
    private static JsonObject asJson(UserListEntryBan<?> entry) {
        // the writer is found by its signature (one JsonObject parameter), not by name
        Method write = findWriteMethod();
        if (write == null) {
            return null;
        }
        try {
            JsonObject json = new JsonObject();
            write.invoke(entry, json);
            return json;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private static Method writeMethod;
    private static boolean writeLooked;

    /**
     * The lookup runs once per server run. writeLooked is set before searching, so a search that
     * finds nothing isn't repeated and the warning is logged only once. Synchronized so that
     * concurrent first calls don't search twice.
     */
    @Nullable
    private static synchronized Method findWriteMethod() {
        if (!writeLooked) {
            writeLooked = true;
            // Only methods declared on UserListEntryBan itself are searched, not inherited ones.
            // The first non-static match with exactly one JsonObject parameter is taken.
            for (Method m : UserListEntryBan.class.getDeclaredMethods()) {
                if (!Modifier.isStatic(m.getModifiers())
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == JsonObject.class) {
                    // Needed so the method can be invoked even when it isn't public.
                    m.setAccessible(true);
                    writeMethod = m;
                    break;
                }
            }
            if (writeMethod == null) {
                EvtaRel.LOGGER.warn("Could not find how ban entries are saved; ban screens will show 'Unknown' for who banned");
            }
        }
        return writeMethod;
    }

    // ---- shared chat formatting ---------------------------------------

    /**
     * A staff notice in the shared format:
     * {@code §6[§c<TAG>§6] §e<body>}
     */
    public static TextComponentString styled(String tag, String text) {
        return new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + tag + TextFormatting.GOLD + "] "
                + TextFormatting.YELLOW + text);
    }

    /** Sends a styled notice to every other online player allowed to use the given command. */
    public static void notifyStaff(MinecraftServer server, ICommandSender sender, String tag, String text, String command) {
        TextComponentString msg = styled(tag, text);
        for (EntityPlayerMP viewer : server.func_184103_al().func_181057_v()) {
            // Skips the sender's own entity, so they don't get their own notice, and every player
            // who fails the PERMISSION_LEVEL check for the command.
            if (viewer == sender.func_174793_f() || !viewer.func_70003_b(PERMISSION_LEVEL, command)) {
                continue;
            }
            viewer.func_145747_a(msg);
        }
    }

    /** Who is acting for the log line: the sender's name, or {@code CONSOLE} for the server. */
    public static String senderName(ICommandSender sender) {
        // A player sender is named as itself, and the server itself becomes "CONSOLE". Any other
        // sender falls back to its own name.
        return sender.func_174793_f() instanceof EntityPlayerMP ? sender.func_70005_c_() : sender instanceof MinecraftServer ? "CONSOLE" : sender.func_70005_c_();
    }
}
