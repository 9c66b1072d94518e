package evtarel.command;

import evtarel.EvtaRel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.ForgeHooks;

/**
 * {@code /sudo <player | *> <message | /command [args]>} - every use is logged
 * to the server log and {@code logs/evtarel-sudo.log}, stamped with who used
 * it. A message is said in chat, a command is run as the target; {@code *} does
 * it for every online player.
 *
 * <p>The log line is also echoed to console as it happens, and appended to the
 * file synchronously.
 */
public class SudoCommand extends CommandBase {

    /** Requires operator level 4. */
    private static final int PERMISSION_LEVEL = 4;

    /**
     * Resolved against the server's directory in logUse, so the file lands in that directory's
     * logs folder, which is created on first write if absent.
     */
    private static final String LOG_FILE = "logs/evtarel-sudo.log";

    @Override
    public String func_71517_b() {
        return "sudo";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/sudo <player|*> <message | /command [args]>";
    }

    @Override
    public int func_82362_a() {
        return PERMISSION_LEVEL;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        // Checks the sender at the same level func_82362_a reports, passing this command's own
        // name.
        return sender.func_70003_b(PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // A target and at least one word of text are required; everything from args[1] on is
        // joined into the text.
        if (args.length < 2) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        String target = args[0];
        // Trimmed after joining, so leading spaces cannot hide a "/" from the command check below.
        String text = func_180529_a(args, 1).trim();

        // A bare "/" is not a command.
        if (text.isEmpty() || text.equals("/")) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        // Only a literal "*" means everyone. Any other string goes to the single-player lookup,
        // which throws if it matches no one.
        boolean all = target.equals("*");
        List<EntityPlayerMP> players = new ArrayList<EntityPlayerMP>();
        if (all) {
            // Copied into a local list, so players joining or leaving while the loop runs do not
            // change who is acted on.
            players.addAll(server.func_184103_al().func_181057_v());
            if (players.isEmpty()) {
                throw new CommandException("No players are currently online.");
            }
        } else {
            players.add(func_184888_a(server, sender, target));
        }

        // Decided once from the whole text, so every target gets the same kind of action. Text
        // starting with "/" is always run as a command, never said.
        boolean isCommand = text.startsWith("/");
        for (EntityPlayerMP player : players) {
            // Logged before acting and once per target: "*" with 5 players online writes 5 lines,
            // and a command that then fails is still recorded.
            logUse(server, sender, player, text);
            if (isCommand) {
                // Run as the player, not as the sender.
                server.func_71187_D().func_71556_a(player, text);
            } else {
                ITextComponent component = new TextComponentTranslation("chat.type.text",
                        player.func_145748_c_(), ForgeHooks.newChatWithLinks(text));
                // Passed through the server chat event as if the player had typed it. A null
                // result means a handler cancelled it, so nothing is broadcast.
                component = ForgeHooks.onServerChatEvent(player.field_71135_a, text, component);
                if (component != null) {
                    // Broadcast as a chat message, not a system message.
                    server.func_184103_al().func_148544_a(component, false);
                }
            }
        }

        if (all) {
            sender.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Made all online players ("
                    + players.size() + ") " + (isCommand ? "run: " : "say: ") + text));
        } else {
            // The single-target branch always holds exactly one player.
            EntityPlayerMP player = players.get(0);
            sender.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Made " + player.func_70005_c_()
                    + " " + (isCommand ? "run: " : "say: ") + text));
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
            @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            List<String> names = new ArrayList<String>();
            names.add("*");
            Collections.addAll(names, server.func_71213_z());
            return func_175762_a(args, names);
        }
        return Collections.emptyList();
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        return index == 0;
    }

    /**
     * Shared by every instance, so lines from overlapping uses are never interleaved in the file.
     */
    private static final Object LOG_LOCK = new Object();

    /**
     * Writes an "X used sudo on Y" line to the server log and to
     * {@code logs/evtarel-sudo.log}.
     *
     * <p>The console is named as {@code CONSOLE}, a player by name and UUID, and
     * any other sender by its class and name.
     *
     * <p>The file write is synchronous and the line carries its own timestamp.
     */
    private static void logUse(MinecraftServer server, ICommandSender sender, EntityPlayerMP target, String text) {
        String who;
        if (sender instanceof MinecraftServer) {
            who = "CONSOLE";
        } else if (sender.func_174793_f() instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) sender.func_174793_f();
            who = "player " + player.func_70005_c_() + " (" + player.func_110124_au() + ")";
        } else {
            who = sender.getClass().getSimpleName() + " '" + sender.func_70005_c_() + "'";
        }

        String line = who + " used /sudo on " + target.func_70005_c_()
                + " (" + target.func_110124_au() + ") -> "
                + (text.startsWith("/") ? "run: " : "say: ") + text;

        EvtaRel.LOGGER.info("[Sudo] " + line);

        // A new SimpleDateFormat is made on each call because instances are not thread-safe. The
        // time is in the server's default zone.
        String stamped = "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                + "] " + line + System.lineSeparator();
        synchronized (LOG_LOCK) {
            // Any failure here is only warned about, so a failed file write never stops the sudo.
            // The server log line above is already written by then.
            try {
                File file = new File(server.func_71238_n(), LOG_FILE);
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                // CREATE with APPEND creates the file on the first write and adds to its end
                // afterwards, never truncating it.
                Files.write(file.toPath(), stamped.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (Throwable t) {
                EvtaRel.LOGGER.warn("Could not write to " + LOG_FILE, t);
            }
        }
    }
}
