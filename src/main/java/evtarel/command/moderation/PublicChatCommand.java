/*
 * Sends text into public chat as if the sender had typed it, or as an announcement when the sender
 * is not a player. For players it builds the standard chat line and passes it through Forge's
 * server chat event while VanishManager's public-chat flag is raised. It then broadcasts whatever
 * component the event leaves. A null result means a handler cancelled the message, and nothing is
 * sent.
 */
package evtarel.command.moderation;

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

/** Sends a message in public chat. */
public class PublicChatCommand extends CommandBase {

    /**
     * Used both as the reported required level and in the permission check, so the two stay in
     * step.
     */
    private static final int PERMISSION_LEVEL = 4;

    @Override public String func_71517_b() { return "publicchat"; }

    @Override public List<String> func_71514_a() { return Collections.singletonList("pc"); }

    @Override public String func_71518_a(ICommandSender sender) { return "/pc <message>"; }

    @Override public int func_82362_a() { return PERMISSION_LEVEL; }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(PERMISSION_LEVEL, this.func_71517_b());
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // All arguments are joined with spaces and trimmed, so input of only whitespace counts as
        // empty.
        String text = CommandBase.func_180529_a(args, 0).trim();
        if (text.isEmpty()) {
            throw new WrongUsageException(this.func_71518_a(sender));
        }

        if (!(sender.func_174793_f() instanceof EntityPlayerMP)) {
            // No player to attribute the message to - broadcast it as an announcement.
            server.func_184103_al().func_148539_a(new TextComponentTranslation(
                    "chat.type.announcement", sender.func_145748_c_(), ForgeHooks.newChatWithLinks(text)));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender.func_174793_f();
        ITextComponent component = new TextComponentTranslation(
                "chat.type.text", player.func_145748_c_(), ForgeHooks.newChatWithLinks(text));

        // Mark the message as public chat while the chat event runs.
        VanishManager.setPublicChat(true);
        try {
            component = ForgeHooks.onServerChatEvent(player.field_71135_a, text, component);
        } finally {
            // The finally block lowers the flag even if a handler throws, so it never stays raised
            // after the event.
            VanishManager.setPublicChat(false);
        }
        // onServerChatEvent returns null when the event is cancelled; returning here sends
        // nothing.
        if (component == null) return;
        // Passing false sends the line as a chat message rather than a system message.
        server.func_184103_al().func_148544_a(component, false);
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Every argument position completes online player names.
        return args.length >= 1 ? CommandBase.func_71530_a(args, server.func_71213_z()) : Collections.emptyList();
    }
}
