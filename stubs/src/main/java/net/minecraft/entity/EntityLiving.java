/* Stand-in for Minecraft 1.12.2's EntityLiving (host class): a mob with AI flags, drop chances and a target. */
package net.minecraft.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.World;

public abstract class EntityLiving extends EntityLivingBase {
    private boolean noAI;
    private boolean persistenceRequired;
    private EntityLivingBase attackTarget;
    private final Map<EntityEquipmentSlot, Float> dropChances = new EnumMap<>(EntityEquipmentSlot.class);

    protected EntityLiving(World world) {
        super(world);
    }

    @Override
    public String describe() {
        return super.describe() + " | target " + (attackTarget == null ? "none" : attackTarget.func_70005_c_())
                + (persistenceRequired ? " | persistent" : "") + (noAI ? " | no AI" : "");
    }

    /** setNoAI */
    public void func_94061_f(boolean disable) {
        noAI = disable;
    }

    /** enablePersistence */
    public void func_110163_bv() {
        persistenceRequired = true;
    }

    /** setDropChance */
    public void func_184642_a(EntityEquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** setAttackTarget */
    public void func_70624_b(@Nullable EntityLivingBase target) {
        attackTarget = target;
    }

    /** getAttackTarget */
    @Nullable
    public EntityLivingBase func_70638_az() {
        return attackTarget;
    }

    /** onInitialSpawn */
    @Nullable
    public IEntityLivingData func_180482_a(DifficultyInstance difficulty, @Nullable IEntityLivingData data) {
        // Returns the data untouched here, while vanilla also adds a random follow-range bonus and
        // may make the mob left-handed.
        return data;
    }

    /** getSlotForItemStack */
    public static EntityEquipmentSlot func_184640_d(ItemStack stack) {
        EntityEquipmentSlot armour = stack.func_77973_b().armourSlot();
        return armour != null ? armour : EntityEquipmentSlot.MAINHAND;
    }
}
