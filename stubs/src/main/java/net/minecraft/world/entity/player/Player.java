// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /** The menu open on this side, or null when none is. */
    @Nullable public AbstractContainerMenu containerMenu;
    private boolean shiftKeyDown;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }

    public abstract boolean hasPermissions(int level);
    public abstract boolean isCreative();
    public abstract void sendSystemMessage(Component message);
    public abstract void displayClientMessage(Component message, boolean overlay);

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    public ItemStack getItemInHand(InteractionHand hand) {
        // The hand is ignored, while the real one returns the offhand stack for the offhand.
        return inventory.getSelected();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(inventory.selected, stack);
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) { return openMenu(provider, buf -> {}); }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    public void closeContainer() { containerMenu = null; }

    /** The first non-air block along the line of sight within reach, in steps of 1/20 block. */
    public HitResult pick(double reach, float partialTicks, boolean hitFluids) {
        // This samples the ray every 0.05 blocks and ignores partialTicks and hitFluids, while the
        // real one traces block shapes exactly through the level's clip and can hit fluids.
        Vec3 eye = getEyePosition();
        Vec3 dir = getViewVector();
        BlockPos last = null;
        for (double d = 0; d <= reach; d += 0.05) {
            Vec3 p = eye.add(dir.x * d, dir.y * d, dir.z * d);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (pos.equals(last)) continue;
            last = pos;
            if (!level().getBlockState(pos).isAir()) {
                // The hit face is always UP here, while the real trace reports the face the ray
                // entered.
                return new BlockHitResult(p, Direction.UP, pos, false);
            }
        }
        Vec3 end = eye.add(dir.x * reach, dir.y * reach, dir.z * reach);
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end.x, end.y, end.z));
    }
}
