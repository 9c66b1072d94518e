/*
 * Exposes the tracker's private table from entity id to tracking entry, so other code can find an
 * entity's EntityTrackerEntry by its id.
 */
package evtarel.mixin.entity;

import net.minecraft.entity.EntityTracker;
import net.minecraft.entity.EntityTrackerEntry;
import net.minecraft.util.IntHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EntityTracker.class)
public interface AccessorEntityTracker {
    @Accessor("trackedEntityHashTable")
    IntHashMap<EntityTrackerEntry> evtarel$getTrackedEntityHashTable();
}
