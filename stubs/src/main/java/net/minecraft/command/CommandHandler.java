/* Stand-in for Minecraft 1.12.2's CommandHandler / ServerCommandManager (host class): dispatch with
 * permissions, aliases, Forge's CommandEvent, usage and error messages, and tab completion. */
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

public class CommandHandler {
    private final Map<String, ICommand> commandMap = new TreeMap<>();
    private final MinecraftServer server;

    public CommandHandler(MinecraftServer server) {
        this.server = server;
    }

    /** registerCommand */
    public ICommand func_71560_a(ICommand command) {
        commandMap.put(command.func_71517_b(), command);
        for (String alias : command.func_71514_a()) {
            ICommand existing = commandMap.get(alias);
            if (existing == null || !existing.func_71517_b().equals(alias)) {
                commandMap.put(alias, command);
            }
        }
        return command;
    }

    /** executeCommand */
    public int func_71556_a(ICommandSender sender, String rawCommand) {
        rawCommand = rawCommand.trim();
        if (rawCommand.startsWith("/")) {
            rawCommand = rawCommand.substring(1);
        }
        String[] parts = rawCommand.split(" ");
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        ICommand command = commandMap.get(parts[0]);
        if (command == null) {
            sender.func_145747_a(red(new TextComponentTranslation("commands.generic.notFound")));
            return 0;
        }
        if (!command.func_184882_a(server, sender)) {
            sender.func_145747_a(red(new TextComponentTranslation("commands.generic.permission")));
            return 0;
        }
        // Vanilla expands a target selector at the command's username index and runs the command
        // once per match; here the selector is passed on as text.
        CommandEvent event = new CommandEvent(command, sender, args);
        // Vanilla Forge rethrows an unchecked exception set on a cancelled event; this stub does
        // not.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return 1;
        }
        try {
            command.func_184881_a(server, sender, event.getParameters());
            return 1;
        } catch (WrongUsageException e) {
            sender.func_145747_a(red(new TextComponentTranslation("commands.generic.usage",
                    new TextComponentTranslation(e.getMessage(), e.func_74844_a()))));
        } catch (CommandException e) {
            sender.func_145747_a(red(new TextComponentTranslation(e.getMessage(), e.func_74844_a())));
        } catch (RuntimeException e) {
            sender.func_145747_a(red(new TextComponentTranslation("An unexpected error occurred trying to execute that command")));
            MinecraftServer.LOGGER.error("Couldn't process command: " + rawCommand, e);
        }
        return 0;
    }

    private static TextComponentTranslation red(TextComponentTranslation message) {
        message.func_150256_b().func_150238_a(TextFormatting.RED);
        return message;
    }

    /** getTabCompletions */
    public List<String> func_180524_a(ICommandSender sender, String input) {
        String[] parts = input.split(" ", -1);
        if (parts.length == 1) {
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, ICommand> e : commandMap.entrySet()) {
                if (CommandBase.func_71530_a(parts, e.getKey()).size() == 1 && e.getValue().func_184882_a(server, sender)) {
                    names.add(e.getKey());
                }
            }
            return names;
        }
        ICommand command = commandMap.get(parts[0]);
        if (command == null || !command.func_184882_a(server, sender)) {
            return Collections.emptyList();
        }
        // targetPos is always null here; vanilla passes the block the player looks at.
        return command.func_184883_a(server, sender, Arrays.copyOfRange(parts, 1, parts.length), null);
    }
}
