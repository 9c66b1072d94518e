/* Stand-in for Minecraft 1.12.2's /list (host command). */
package net.minecraft.command.server;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;

public class CommandListPlayers extends CommandBase {
    @Override
    public String func_71517_b() {
        return "list";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/list";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) {
        // Arguments are ignored: vanilla's "/list uuids", which adds each player's UUID, has no
        // effect here.
        String[] names = server.func_71213_z();
        sender.func_145747_a(new TextComponentTranslation("commands.players.list", names.length, server.func_71275_y()));
        sender.func_145747_a(new TextComponentString(String.join(", ", names)));
    }
}
