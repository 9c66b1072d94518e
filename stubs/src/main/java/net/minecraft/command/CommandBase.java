/* Stand-in for Minecraft 1.12.2's CommandBase (host class): defaults and the static helpers commands call. */
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

public abstract class CommandBase implements ICommand {

    /** getRequiredPermissionLevel */
    public int func_82362_a() {
        return 4;
    }

    @Override
    public List<String> func_71514_a() {
        return Collections.emptyList();
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        return Collections.emptyList();
    }

    @Override
    public boolean func_82358_a(String[] args, int index) {
        return false;
    }

    /** parseInt, bounded */
    public static int func_175764_a(String input, int min, int max) throws NumberInvalidException {
        int value;
        try {
            value = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", input);
        }
        if (value < min) {
            throw new NumberInvalidException("commands.generic.num.tooSmall", value, min);
        }
        if (value > max) {
            throw new NumberInvalidException("commands.generic.num.tooBig", value, max);
        }
        return value;
    }

    /** getCommandSenderAsPlayer */
    public static EntityPlayerMP func_71521_c(ICommandSender sender) throws PlayerNotFoundException {
        if (sender instanceof EntityPlayerMP) {
            return (EntityPlayerMP) sender;
        }
        // Vanilla throws the commands.generic.player.unspecified key here instead of this plain
        // text.
        throw new PlayerNotFoundException("You must specify which player you wish to perform this action on.");
    }

    /** getPlayer: an online player by name or UUID (selectors are not supported by the stand-in) */
    public static EntityPlayerMP func_184888_a(MinecraftServer server, ICommandSender sender, String target)
            throws PlayerNotFoundException {
        EntityPlayerMP player = server.func_184103_al().func_152612_a(target);
        if (player == null) {
            try {
                player = server.func_184103_al().func_177451_a(java.util.UUID.fromString(target));
            } catch (IllegalArgumentException ignored) {
                // not a UUID
            }
        }
        if (player == null) {
            throw new PlayerNotFoundException("commands.generic.player.notFound", target);
        }
        return player;
    }

    /** buildString */
    public static String func_180529_a(String[] args, int startPos) {
        return String.join(" ", Arrays.copyOfRange(args, startPos, args.length));
    }

    /** getListOfStringsMatchingLastWord */
    public static List<String> func_71530_a(String[] args, String... possibilities) {
        return func_175762_a(args, Arrays.asList(possibilities));
    }

    /** getListOfStringsMatchingLastWord */
    public static List<String> func_175762_a(String[] args, Collection<?> possibilities) {
        // Like vanilla, prefixes match ignoring case, but vanilla also retries on a
        // ResourceLocation's path when nothing matched: "zom" finds "minecraft:zombie" there, not
        // here.
        String last = args[args.length - 1];
        List<String> out = new ArrayList<>();
        for (Object o : possibilities) {
            String s = String.valueOf(o);
            if (s.regionMatches(true, 0, last, 0, last.length())) {
                out.add(s);
            }
        }
        return out;
    }

    @Override
    public int compareTo(ICommand other) {
        return func_71517_b().compareTo(other.func_71517_b());
    }
}
