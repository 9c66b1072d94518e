/*
 * Changes how a disguised player's name is presented. After vanilla builds the display name, the
 * returned component's style is rewritten. Clicking it suggests a /msg to the disguise profile's
 * name, shift-click inserts that name, and hovering shows an entity tooltip built from the
 * disguise profile. getName is answered with the disguise name only when DisguiseManager detects a
 * disguise-aware mod as the caller; every other caller gets the vanilla name.
 */
package evtarel.mixin.entity;

import com.mojang.authlib.GameProfile;

import evtarel.disguise.DisguiseManager;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityPlayer.class)
public abstract class MixinEntityPlayer {
    /** Points the display name's click, insertion and hover data at the
     *  disguise profile. */
    @Inject(method = "getDisplayName", at = @At("RETURN"))
    private void evtarel$disguiseNameExtras(CallbackInfoReturnable<ITextComponent> cir) {
        GameProfile disguised = DisguiseManager.getDisguise(((EntityPlayer) (Object) this).func_110124_au());
        // A null lookup means this player has no disguise, and the display name stays as vanilla
        // built it.
        if (disguised == null) return;

        ITextComponent name = cir.getReturnValue();
        if (name == null) return;

        String realName = disguised.getName();
        // The style taken from the returned component is edited in place, so the caller receives
        // the same component with the new click, insertion and hover data.
        Style style = name.func_150256_b();
        style.func_150241_a(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + realName + " "));
        style.func_179989_a(realName);

        // Hover content shows the disguise profile as the entity
        NBTTagCompound entityTag = new NBTTagCompound();
        // The hover tag holds the disguise profile's id, a player entity type and the disguise
        // name, serialized as text for SHOW_ENTITY.
        entityTag.func_74778_a("id", disguised.getId().toString());
        entityTag.func_74778_a("type", "minecraft:player");
        entityTag.func_74778_a("name", realName);
        style.func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_ENTITY,
                new TextComponentString(entityTag.toString())));
    }

    /** Returns the disguise name to callers from disguise-aware mods. */
    @Inject(method = "getName", at = @At("HEAD"), cancellable = true)
    private void evtarel$disguiseNameForMods(CallbackInfoReturnable<String> cir) {
        // When no disguise exists, the lookup and the caller check are skipped entirely.
        if (!DisguiseManager.hasAny()) return;

        GameProfile disguised = DisguiseManager.getDisguise(((EntityPlayer) (Object) this).func_110124_au());
        // Both conditions must hold. A disguised player queried by any other caller still returns
        // the vanilla name.
        if (disguised != null && DisguiseManager.isCalledFromDisguiseAwareMod()) {
            cir.setReturnValue(disguised.getName());
        }
    }
}
