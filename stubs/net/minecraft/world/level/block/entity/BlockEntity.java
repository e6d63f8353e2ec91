// Stand-in for Minecraft's BlockEntity: keeps the tag it is loaded with.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private CompoundTag data;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public void loadWithComponents(ValueInput input) {
        this.data = ((TagValueInput) input).tag();
        System.out.println("[world] block entity " + state + " at " + pos + " loaded " + data);
    }

    /** Marks the data for saving; the stand-in saves nothing. */
    public void setChanged() {
    }
}
