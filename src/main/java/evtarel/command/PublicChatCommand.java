/*
 * Provides an op-only command, publicchat with alias pc, that joins all arguments into one message
 * and broadcasts it. Non-player senders get an announcement line. A player's message is passed
 * through Forge's server chat event while VanishManager's public-chat flag is raised, then
 * broadcast only if the event hands back a component. A finally block clears the flag, so a
 * handler that throws cannot leave it on.
 */
package evtarel.command;

import evtarel.vanish.VanishManager;

import java.util.Collections;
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
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.common.ForgeHooks;

/**
 * /pc <message> - op-only. Sends a chat message that everyone sees, delivered
 * publicly even when the sender is vanished.
 */
public class PublicChatCommand extends CommandBase {
    /**
     * Level 4 is both the reported required level and the level checked explicitly in
     * func_184882_a.
     */
    private static final int PERMISSION_LEVEL = 4;

    @Override
    public String func_71517_b() {
        return "publicchat";
    }

    @Override
    public List<String> func_71514_a() {
        return Collections.singletonList("pc");
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/pc <message>";
    }

    @Override
    public int func_82362_a() {
        return PERMISSION_LEVEL;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        // Ops only.
        return sender.func_70003_b(PERMISSION_LEVEL, func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // Joining from index 0 takes every argument; trimming sends a message of only spaces into
        // the usage error below.
        String text = CommandBase.func_180529_a(args, 0).trim();
        if (text.isEmpty()) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        // Console / command block has no player to vanish; just announce normally.
        if (!(sender.func_174793_f() instanceof EntityPlayerMP)) {
            server.func_184103_al().func_148539_a(new TextComponentTranslation(
                    "chat.type.announcement", sender.func_145748_c_(), ForgeHooks.newChatWithLinks(text)));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender.func_174793_f();
        ITextComponent component = new TextComponentTranslation("chat.type.text",
                player.func_145748_c_(), ForgeHooks.newChatWithLinks(text));

        // Mark the chat event as a public-chat send while it is dispatched.
        VanishManager.setPublicChat(true);
        try {
            // Listeners may replace the component or cancel the event, in which case null comes
            // back and nothing is sent.
            component = ForgeHooks.onServerChatEvent(player.field_71135_a, text, component);
        } finally {
            VanishManager.setPublicChat(false);
        }

        if (component != null) {
            server.func_184103_al().func_148544_a(component, false);
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
            @Nullable BlockPos targetPos) {
        // Completions come from func_71213_z, the same names KnownPlayers puts first in its list.
        return args.length >= 1 ? CommandBase.func_71530_a(args, server.func_71213_z()) : Collections.emptyList();
    }
}
