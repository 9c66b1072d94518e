/*
 * Removes a player's chat-mute bypass, and in nested classes enforces mutes and relays private
 * messages to chat spies. The command resolves the name through KnownPlayers, requires
 * MuteManager.hasBypass, calls MuteManager.removeBypass, then tells the sender, staff and, when
 * online and not the sender, the player. MuteEventHandler listens at highest priority and cancels
 * chat, message commands and /me for muted players or during a global chat mute. A low-priority
 * listener then passes uncancelled private messages to ChatSpyManager and records each pair's last
 * partner for replies. ChatSpyManager keeps the spying players in memory and writes them to a JSON
 * file on every toggle once load has set the file.
 */
package evtarel.command.moderation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import evtarel.EvtaRel;
import evtarel.command.KnownPlayers;
import evtarel.disguise.DisguiseManager;
import evtarel.moderation.Moderation;
import evtarel.moderation.MuteManager;
import evtarel.storage.DataFolder;
import evtarel.vanish.VanishManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.command.server.CommandEmote;
import net.minecraft.command.server.CommandMessage;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/** {@code /unbypasschat <player>} – removes a player's chat-mute bypass. */
public class UnbypassChatCommand extends CommandBase {

    @Override public String func_71517_b() { return "unbypasschat"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/unbypasschat <player>"; }
    @Override public int func_82362_a() { return 3; }
    @Override public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(3, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 1) throw new WrongUsageException(func_71518_a(sender));

        GameProfile profile = KnownPlayers.resolve(server, args[0]);
        // An unknown name and a known player without bypass get the same error, so removeBypass
        // runs only after hasBypass was true.
        if (profile == null || !MuteManager.hasBypass(profile.getId()))
            throw new CommandException(args[0] + " does not have chat bypass. Usage: " + func_71518_a(sender));

        MuteManager.removeBypass(profile.getId());
        String by = Moderation.senderName(sender);
        sender.func_145747_a(Moderation.styled("Chat", "Removed chat bypass from " + profile.getName() + "."));
        Moderation.notifyStaff(server, sender, "Chat",
                by + " removed chat bypass from " + profile.getName() + ".", func_71517_b());

        // The lookup by UUID gives null when the player is offline; the sender is skipped so
        // someone removing their own bypass does not also get the player notice.
        EntityPlayerMP online = server.func_184103_al().func_177451_a(profile.getId());
        if (online != null && online != sender.func_174793_f())
            online.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + "Chat"
                    + TextFormatting.GOLD + "] " + TextFormatting.YELLOW + "Your chat bypass has been removed."));
    }

    @Nullable
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Only names currently holding a bypass are offered, and only for the first argument.
        return args.length == 1
                ? CommandBase.func_175762_a(args, MuteManager.getBypassNames())
                : Collections.emptyList();
    }

    /** Blocks muted players from public chat and private-message commands. */
    public static class MuteEventHandler {

        /**
         * Lower-case names matched against a command's name and aliases; both are lower-cased
         * before the lookup, so "MSG" and "msg" match alike.
         */
        private static final Set<String> MSG_COMMANDS = new HashSet<>(Arrays.asList(
                "tell", "w", "msg", "whisper", "m", "t", "r", "reply", "pm"));

        /** Each player's last private-message partner, whom a reply goes to. */
        private static final Map<UUID, UUID> LAST_PARTNER = new ConcurrentHashMap<>();

        /**
         * Runs at highest priority, ahead of lower-priority listeners such as the spy relay. The
         * individual mute is checked first and returns early, so a muted player sees only the mute
         * notice even while chat is globally muted.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void onServerChat(ServerChatEvent event) {
            EntityPlayerMP sender = event.getPlayer();
            if (sender == null) return;

            if (MuteManager.isMuted(sender)) {
                event.setCanceled(true);
                // getMute may give null here, in which case the notice falls back to a fixed
                // reason and "Permanent".
                MuteManager.MuteEntry mute = MuteManager.getMute(sender.func_110124_au());
                String reason = mute != null ? mute.reason : "Banned by an operator.";
                String time = mute != null ? mute.timeLeftText() : "Permanent";
                sender.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + "Mute"
                        + TextFormatting.GOLD + "] " + TextFormatting.RED + "You are muted! "
                        + TextFormatting.GRAY + "Reason: " + TextFormatting.YELLOW + reason
                        + TextFormatting.DARK_GRAY + " (" + TextFormatting.RED + time + TextFormatting.DARK_GRAY + ")"));
                return;
            }

            if (MuteManager.isChatMuted()) {
                // During a global chat mute, chat still passes when VanishManager.isPublicChat is
                // true or the sender holds a bypass; otherwise it is cancelled with a notice.
                if (VanishManager.isPublicChat() || MuteManager.hasBypass(sender.func_110124_au())) return;
                event.setCanceled(true);
                sender.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED
                        + "Chat" + TextFormatting.GOLD + "] "
                        + TextFormatting.RED + "Public chat is currently muted."));
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void onCommand(CommandEvent event) {
            if (!(event.getSender() instanceof EntityPlayerMP)) return;
            EntityPlayerMP player = (EntityPlayerMP) event.getSender();
            ICommand command = event.getCommand();
            if (command == null) return;

            // A command counts as a private message if it is a CommandMessage or its name or any
            // alias is in MSG_COMMANDS, e.g. a command named "pm" or aliased "whisper". It counts
            // as an emote if it is a CommandEmote or is named "me".
            String name = command.func_71517_b().toLowerCase(Locale.ROOT);
            boolean isMsg = command instanceof CommandMessage || isMsgCommand(name, command.func_71514_a());
            boolean isEmote = command instanceof CommandEmote || name.equals("me");

            // A muted player is blocked from both kinds, and the notice names which one was
            // attempted.
            if (MuteManager.isMuted(player) && (isMsg || isEmote)) {
                event.setCanceled(true);
                MuteManager.MuteEntry mute = MuteManager.getMute(player.func_110124_au());
                String reason = mute != null ? mute.reason : "Banned by an operator.";
                String time = mute != null ? mute.timeLeftText() : "Permanent";
                player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED
                        + "Mute" + TextFormatting.GOLD + "] " + TextFormatting.RED + "You cannot "
                        + (isMsg ? "send private messages" : "use /me") + " while muted! "
                        + TextFormatting.GRAY + "Reason: " + TextFormatting.YELLOW + reason
                        + TextFormatting.DARK_GRAY + " (" + TextFormatting.RED + time + TextFormatting.DARK_GRAY + ")"));
                return;
            }

            // During a global chat mute only emotes are stopped here; private messages still go
            // through, and bypass holders may still emote.
            if (MuteManager.isChatMuted() && isEmote
                    && !MuteManager.hasBypass(player.func_110124_au())) {
                event.setCanceled(true);
                player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[" + TextFormatting.RED + "Chat"
                        + TextFormatting.GOLD + "] "
                        + TextFormatting.RED + "Public chat is currently muted."));
            }
        }

        /**
         * ChatSpy: when a player sends a private message, every player with chat-spy enabled
         * also receives a copy. Runs at LOW priority and skips messages that were cancelled
         * by another handler (for example the mute checks above).
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        public void onPrivateMessageSpy(CommandEvent event) {
            // Skipping cancelled events keeps messages blocked by the mute checks out of the spy
            // feed.
            if (event.isCanceled() || !(event.getSender() instanceof EntityPlayerMP)) return;
            EntityPlayerMP sender = (EntityPlayerMP) event.getSender();
            ICommand command = event.getCommand();
            if (command == null) return;

            String name = command.func_71517_b().toLowerCase(Locale.ROOT);
            boolean isMsg = command instanceof CommandMessage || isMsgCommand(name, command.func_71514_a());
            if (!isMsg) return;

            String[] args = event.getParameters();
            // A reply names no target, only words, and goes to the sender's last partner. Any other
            // message command requires a target plus at least one word. A bare "/msg name" is not relayed.
            boolean isReply = name.equals("r") || name.equals("reply");
            if (args == null || args.length < (isReply ? 1 : 2)) return;

            MinecraftServer server = sender.field_71133_b;
            if (server == null) return;

            // For a reply the target comes from LAST_PARTNER, e.g. after A messages B, B's "/r hi"
            // resolves to A while A is online. Other commands resolve args[0] through
            // DisguiseManager.resolveForCommand.
            UUID partner = isReply ? LAST_PARTNER.get(sender.func_110124_au()) : null;
            EntityPlayerMP target = !isReply ? DisguiseManager.resolveForCommand(server.func_184103_al(), args[0], true)
                    : partner == null ? null : server.func_184103_al().func_177451_a(partner);
            // Messages with no online target found, or sent to oneself, are neither relayed nor
            // recorded as a partnership.
            if (target == null || target == sender) return;
            // Both directions are stored, so either side's reply reaches the other.
            LAST_PARTNER.put(sender.func_110124_au(), target.func_110124_au());
            LAST_PARTNER.put(target.func_110124_au(), sender.func_110124_au());

            // The message text starts at index 0 for a reply and at index 1 otherwise, skipping
            // the target name; e.g. args [B, hello, there] give "hello there".
            String message = CommandBase.func_180529_a(args, isReply ? 0 : 1);
            ChatSpyManager.sendSpy(server, sender, target, message);
        }

        /**
         * True when the name, or any entry of a non-null alias list once lower-cased, is in
         * MSG_COMMANDS; a null alias list leaves the name as the only test.
         */
        private static boolean isMsgCommand(String name, List<String> aliases) {
            if (MSG_COMMANDS.contains(name)) return true;
            if (aliases != null) {
                for (String alias : aliases) {
                    if (MSG_COMMANDS.contains(alias.toLowerCase(Locale.ROOT))) return true;
                }
            }
            return false;
        }
    }

    /** Tracks which players have chat-spy enabled, persisted to a JSON file. */
    public static final class ChatSpyManager {

        private static final String FILE_NAME = "chatspy.json";

        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
        /**
         * In-memory spy state, read by isSpying and save and changed by toggle and load.
         */
        private static final Set<UUID> SPYING = ConcurrentHashMap.newKeySet();

        /**
         * Set by load; while it is null, save writes nothing, so toggles made before load live
         * only in memory.
         */
        private static File file;

        private ChatSpyManager() {}

        public static boolean isSpying(UUID uuid) {
            // A null UUID counts as not spying instead of being looked up.
            return uuid != null && SPYING.contains(uuid);
        }

        /** Flips chat-spy for the player; returns {@code true} when spying is now enabled. */
        public static boolean toggle(UUID uuid) {
            boolean now;
            if (SPYING.contains(uuid)) {
                SPYING.remove(uuid);
                now = false;
            } else {
                SPYING.add(uuid);
                now = true;
            }
            // Every toggle saves at once, so the file reflects each change rather than only
            // shutdown state.
            save();
            return now;
        }

        /**
         * Formats and delivers a single spy line to every player that has chat-spy enabled,
         * except the original sender and recipient. The console also receives a copy.
         */
        public static void sendSpy(MinecraftServer server, EntityPlayerMP sender, EntityPlayerMP target,
                                   String message) {
            ITextComponent spyMsg = new TextComponentString(
                    TextFormatting.GOLD + "[" + TextFormatting.RED + "Spy" + TextFormatting.GOLD + "] "
                    + TextFormatting.GRAY + "[" + sender.func_70005_c_() + " -> " + target.func_70005_c_() + "]: "
                    + TextFormatting.WHITE + message);
            // Only online players with spy enabled get the line, and the sender and target are
            // excluded even if they are spying.
            for (EntityPlayerMP viewer : server.func_184103_al().func_181057_v()) {
                if (isSpying(viewer.func_110124_au()) && viewer != sender && viewer != target)
                    viewer.func_145747_a(spyMsg);
            }
            server.func_145747_a(spyMsg);
        }

        public static void load(MinecraftServer server) {
            // Cleared first so entries from any earlier load or toggle do not survive; a missing
            // file leaves the set empty.
            SPYING.clear();
            file = DataFolder.file(server, FILE_NAME);
            if (!file.isFile()) return;
            try {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                JsonArray arr = new JsonParser().parse(json).getAsJsonArray();
                // A parse error, such as a non-array root or a malformed UUID, is logged and ends
                // the load; entries added before the bad one stay in the set.
                for (JsonElement el : arr) SPYING.add(UUID.fromString(el.getAsString()));
                EvtaRel.LOGGER.info("Loaded " + SPYING.size() + " active chat spy user(s).");
            } catch (Throwable t) {
                EvtaRel.LOGGER.warn("Could not read " + FILE_NAME, t);
            }
        }

        private static void save() {
            if (file == null) return;
            try {
                JsonArray arr = new JsonArray();
                for (UUID uuid : SPYING) arr.add(uuid.toString());
                // The array is written to a sibling ".tmp" file and then moved over the real file,
                // so the real file is replaced only after the write has finished. Failures are
                // logged rather than thrown and leave the in-memory set as it was.
                File tmp = new File(file.getParentFile(), FILE_NAME + ".tmp");
                Files.write(tmp.toPath(), GSON.toJson(arr).getBytes(StandardCharsets.UTF_8));
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Throwable t) {
                EvtaRel.LOGGER.warn("Could not write " + FILE_NAME, t);
            }
        }
    }
}
