/* Stand-in for Minecraft 1.12.2's NetHandlerPlayServer (host class): packets to the player are printed as
 * "[name] >> packet"; typed lines become chat or commands as in vanilla. */
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.common.ForgeHooks;

public class NetHandlerPlayServer {
    public final NetworkManager field_147371_a;
    public EntityPlayerMP field_147369_b;
    private final MinecraftServer server;

    public NetHandlerPlayServer(MinecraftServer server, NetworkManager networkManager, EntityPlayerMP player) {
        this.server = server;
        this.field_147371_a = networkManager;
        this.field_147369_b = player;
        player.field_71135_a = this;
    }

    /** sendPacket */
    public void func_147359_a(Packet<?> packet) {
        server.print("[" + field_147369_b.func_70005_c_() + "] >> " + packet);
    }

    /** disconnect */
    public void func_194028_b(ITextComponent reason) {
        // The player is logged out at once, where Minecraft first sends a disconnect packet and
        // closes the connection.
        server.print("[" + field_147369_b.func_70005_c_() + "] disconnected: "
                + MinecraftServer.render(reason).replace("\n", " | "));
        server.func_184103_al().playerLoggedOut(field_147369_b);
    }

    /** processChatMessage: a command when it starts with "/", chat otherwise. */
    public void processChatMessage(String message) {
        // Minecraft's illegal-character and spam checks are skipped here.
        if (message.startsWith("/")) {
            server.func_71187_D().func_71556_a(field_147369_b, message);
            return;
        }
        ITextComponent component = new TextComponentTranslation("chat.type.text", field_147369_b.func_145748_c_(),
                ForgeHooks.newChatWithLinks(message));
        component = ForgeHooks.onServerChatEvent(this, message, component);
        if (component != null) {
            server.func_184103_al().func_148544_a(component, false);
        }
    }
}
