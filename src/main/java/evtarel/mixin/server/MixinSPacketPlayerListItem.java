package evtarel.mixin.server;

import com.mojang.authlib.GameProfile;

import evtarel.disguise.DisguiseManager;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.SPacketPlayerListItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(SPacketPlayerListItem.class)
public abstract class MixinSPacketPlayerListItem
{
    /**
     * Builds each tab-list entry from the profile other clients are shown, so a disguise's name
     * and a skin's textures reach the clients when {@code DisguiseManager.refresh} re-sends it.
     */
    @Redirect(method = "<init>",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/entity/player/EntityPlayerMP;getGameProfile()Lcom/mojang/authlib/GameProfile;"))
    private GameProfile evtarel$shownProfile(EntityPlayerMP player)
    {
        return DisguiseManager.getClientProfile(player);
    }
}
