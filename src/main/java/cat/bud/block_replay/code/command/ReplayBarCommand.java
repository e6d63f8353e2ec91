/*
 * Handles /replay bar on and off by writing the flag into the shared PlaybackSettings and
 * confirming with a translated message. No engine is needed, so the setting applies whether or not
 * a replay is running.
 */
package cat.bud.block_replay.code.command;

import cat.bud.block_replay.code.ModMain;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public final class ReplayBarCommand {
    private ReplayBarCommand() {
    }

    public static int bar(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        ModMain.getInstance().getPlaybackSettings().setBarEnabled(enabled);
        String key = enabled ? "text.blockreplay-mod.bar.on" : "text.blockreplay-mod.bar.off";
        // The false flag sends the confirmation only to the caller instead of broadcasting it to
        // other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable(key), false);
        return 1;
    }
}
