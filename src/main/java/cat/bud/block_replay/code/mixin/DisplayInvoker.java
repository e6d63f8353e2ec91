/*
 * Mixin invoker exposing Display's setBrightnessOverride; cast any Display entity to this
 * interface to set its brightness.
 */
package cat.bud.block_replay.code.mixin;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface DisplayInvoker {
    @Invoker("setBrightnessOverride")
    void blockReplay$setBrightnessOverride(Brightness brightness);
}
