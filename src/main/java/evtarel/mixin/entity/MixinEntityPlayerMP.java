/*
 * Applies vanish and disguise rules to a server player. In onDeath, a vanished player's three
 * death broadcasts are rerouted to the player and staff only. In onDeath and the stat and
 * kill-score methods, vanished players see no objectives, and score names pass through
 * DisguiseManager. Hooks on the tick, on container open and close, and on isSpectator maintain
 * VanishManager's sound-actor stack and silent scopes, each entered at HEAD or at window id
 * allocation and exited at RETURN. Potion metadata and tracking visibility suspend those scopes
 * while they run.
 */
package evtarel.mixin.entity;

import evtarel.disguise.DisguiseManager;
import evtarel.vanish.VanishManager;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.scoreboard.IScoreCriteria;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.text.ITextComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityPlayerMP.class)
public abstract class MixinEntityPlayerMP {
    /** A vanished player's death message only goes to the player and staff. */
    @Redirect(method = "onDeath",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/management/PlayerList;sendMessage(Lnet/minecraft/util/text/ITextComponent;)V"))
    private void evtarel$deathMessageAll(PlayerList playerList, ITextComponent message) {
        EntityPlayerMP player = (EntityPlayerMP) (Object) this;
        if (VanishManager.isVanished(player)) {
            VanishManager.sendToSelfAndStaff(player, message);
        } else {
            // A player who is not vanished keeps vanilla delivery through the PlayerList.
            playerList.func_148539_a(message);
        }
    }

    /**
     * The team-only death message gets the same rule: a vanished player's message goes to self and
     * staff instead of to teammates.
     */
    @Redirect(method = "onDeath",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/management/PlayerList;sendMessageToAllTeamMembers(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/util/text/ITextComponent;)V"))
    private void evtarel$deathMessageOwnTeam(PlayerList playerList, EntityPlayer player, ITextComponent message) {
        // Vanish is checked on this instance rather than on the player argument passed to the
        // redirected call.
        EntityPlayerMP self = (EntityPlayerMP) (Object) this;
        if (VanishManager.isVanished(self)) {
            VanishManager.sendToSelfAndStaff(self, message);
        } else {
            playerList.func_177453_a(player, message);
        }
    }

    /**
     * The third broadcast path in onDeath, which sends to other teams or to all players, follows
     * the same vanish rule.
     */
    @Redirect(method = "onDeath",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/management/PlayerList;sendMessageToTeamOrAllPlayers(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/util/text/ITextComponent;)V"))
    private void evtarel$deathMessageOtherTeams(PlayerList playerList, EntityPlayer player, ITextComponent message) {
        EntityPlayerMP self = (EntityPlayerMP) (Object) this;
        if (VanishManager.isVanished(self)) {
            VanishManager.sendToSelfAndStaff(self, message);
        } else {
            playerList.func_177452_b(player, message);
        }
    }

    /**
     * While vanished, the player's score updates see no objectives, so no
     * score is changed.
     */
    @Redirect(method = {"onDeath", "addStat(Lnet/minecraft/stats/StatBase;I)V", "awardKillScore",
                    "awardTeamKillScores", "takeStat", "updateScorePoints"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/scoreboard/Scoreboard;getObjectivesFromCriteria(Lnet/minecraft/scoreboard/IScoreCriteria;)Ljava/util/Collection;"))
    private Collection<ScoreObjective> evtarel$noObjectivesWhileVanished(Scoreboard scoreboard, IScoreCriteria criteria) {
        // The empty list leaves the caller's loop over objectives with nothing to visit, so no
        // score is created or changed for a vanished player.
        if (VanishManager.isVanished((EntityPlayerMP) (Object) this)) {
            return new ArrayList<ScoreObjective>();
        }
        return scoreboard.func_96520_a(criteria);
    }

    /** Scores are looked up under the name given by the disguise manager. */
    @ModifyArg(method = {"onDeath", "addStat(Lnet/minecraft/stats/StatBase;I)V", "awardKillScore",
                    "awardTeamKillScores", "takeStat", "updateScorePoints"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/scoreboard/Scoreboard;getOrCreateScore(Ljava/lang/String;Lnet/minecraft/scoreboard/ScoreObjective;)Lnet/minecraft/scoreboard/Score;"),
            index = 0)
    private String evtarel$scoreUnderDisguiseName(String playerName) {
        // With no disguises at all, the name passes through unchanged and the lookup is skipped.
        if (!DisguiseManager.hasAny()) return playerName;
        return DisguiseManager.toScoreName(((EntityPlayerMP) (Object) this).field_71133_b, playerName);
    }

    /**
     * Marks the player as the current sound actor for the duration of its
     * tick; a vanished player also stops preventing entity spawning.
     */
    @Inject(method = "onUpdateEntity", at = @At("HEAD"))
    private void evtarel$beginOwnTick(CallbackInfo ci) {
        EntityPlayerMP player = (EntityPlayerMP) (Object) this;
        // This pairs with popSoundActor in endOwnTick at RETURN, so sound-actor queries made
        // during this player's tick see this player.
        VanishManager.pushSoundActor(player);
        if (VanishManager.isVanished(player)) {
            // This is applied on each tick while the player is vanished. Once the player is no
            // longer vanished, this hook leaves the field alone.
            player.field_70156_m = false;
        }
    }

    @Inject(method = "onUpdateEntity", at = @At("RETURN"))
    private void evtarel$endOwnTick(CallbackInfo ci) {
        VanishManager.popSoundActor();
    }

    /** A player inside a silent container scope reports as spectator. */
    @Inject(method = "isSpectator", at = @At("HEAD"), cancellable = true)
    private void evtarel$spectatorWhileUsingContainer(CallbackInfoReturnable<Boolean> cir) {
        // This is overridden only inside a silent container scope. Outside one, the vanilla
        // game-mode answer is returned.
        if (VanishManager.isSilentContainerUser((EntityPlayerMP) (Object) this)) {
            cir.setReturnValue(true);
        }
    }

    /** Opening a vanilla container runs in a silent scope from the window id
     *  allocation to the method's return. */
    @Inject(method = {"displayGUIChest", "displayGui", "displayVillagerTradeGui", "openGuiHorseInventory"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/player/EntityPlayerMP;getNextWindowId()V"))
    private void evtarel$beginSilentOpen(CallbackInfo ci) {
        // The scope starts at the getNextWindowId call, but endSilentOpen runs at every RETURN. A
        // method that returns before allocating a window id therefore reaches the exit without
        // having entered this scope.
        VanishManager.enterSilentScope(VanishManager.SCOPE_OPEN, (EntityPlayerMP) (Object) this);
    }

    @Inject(method = {"displayGUIChest", "displayGui", "displayVillagerTradeGui", "openGuiHorseInventory"},
            at = @At("RETURN"))
    private void evtarel$endSilentOpen(CallbackInfo ci) {
        VanishManager.exitSilentScope(VanishManager.SCOPE_OPEN);
    }

    /**
     * SCOPE_CLOSE covers closing, including a close that happens while an open scope is active.
     */
    @Inject(method = "closeContainer", at = @At("HEAD"))
    private void evtarel$beginSilentClose(CallbackInfo ci) {
        // Closing uses its own scope kind, so exiting it at RETURN leaves an enclosing SCOPE_OPEN
        // in place.
        VanishManager.enterSilentScope(VanishManager.SCOPE_CLOSE, (EntityPlayerMP) (Object) this);
    }

    @Inject(method = "closeContainer", at = @At("RETURN"))
    private void evtarel$endSilentClose(CallbackInfo ci) {
        VanishManager.exitSilentScope(VanishManager.SCOPE_CLOSE);
    }

    /** Potion metadata is computed with silent scopes suspended. */
    @Inject(method = "updatePotionMetadata", at = @At("HEAD"))
    private void evtarel$realGameModeForInvisibility(CallbackInfo ci) {
        // Scopes are suspended so the spectator override above does not apply while potion
        // metadata is recomputed, and invisibility follows the real game mode. resumeSilentScopes
        // at RETURN restores them.
        VanishManager.suspendSilentScopes();
    }

    @Inject(method = "updatePotionMetadata", at = @At("RETURN"))
    private void evtarel$realGameModeForInvisibilityEnd(CallbackInfo ci) {
        VanishManager.resumeSilentScopes();
    }

    /** Tracking visibility is computed with silent scopes suspended. */
    @Inject(method = "isSpectatedByPlayer", at = @At("HEAD"))
    private void evtarel$realGameModeForTracking(CallbackInfoReturnable<Boolean> cir) {
        // The same suspension applies to isSpectatedByPlayer, so a player inside a silent
        // container scope is not treated as a spectator when deciding who may track them.
        VanishManager.suspendSilentScopes();
    }

    @Inject(method = "isSpectatedByPlayer", at = @At("RETURN"))
    private void evtarel$realGameModeForTrackingEnd(CallbackInfoReturnable<Boolean> cir) {
        VanishManager.resumeSilentScopes();
    }
}
