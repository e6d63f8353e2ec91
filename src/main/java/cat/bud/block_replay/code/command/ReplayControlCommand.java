/*
 * Handlers for the playback control subcommands. Pause, resume, stop, rewind and forward need the
 * current engine from ModMain; without one they send not_active and return 0, which Brigadier
 * treats as failure. Speed, sound and glow always succeed and write into the shared
 * PlaybackSettings, so they take effect even with no replay running and carry over to the next
 * one. Engine actions broadcast their confirmation to operators (true), while settings changes
 * reply only to the caller (false).
 */
package cat.bud.block_replay.code.command;

import cat.bud.block_replay.code.ModMain;
import cat.bud.block_replay.code.engine.PlaybackEngine;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public final class ReplayControlCommand {
    private ReplayControlCommand() {
    }

    /**
     * Calls pause without checking the engine's current state here.
     */
    public static int pause(CommandContext<CommandSourceStack> ctx) {
        PlaybackEngine engine = ModMain.getInstance().getPlaybackEngine();
        if (engine == null) {
            ctx.getSource().sendFailure(Component.translatable("text.blockreplay-mod.replay.not_active"));
            return 0;
        } else {
            engine.pause();
            ctx.getSource().sendSuccess(() -> Component.translatable("text.blockreplay-mod.replay.pause"), true);
            return 1;
        }
    }

    public static int resume(CommandContext<CommandSourceStack> ctx) {
        PlaybackEngine engine = ModMain.getInstance().getPlaybackEngine();
        if (engine == null) {
            ctx.getSource().sendFailure(Component.translatable("text.blockreplay-mod.replay.not_active"));
            return 0;
        } else {
            engine.resume();
            ctx.getSource().sendSuccess(() -> Component.translatable("text.blockreplay-mod.replay.resume"), true);
            return 1;
        }
    }

    public static int stop(CommandContext<CommandSourceStack> ctx) {
        PlaybackEngine engine = ModMain.getInstance().getPlaybackEngine();
        if (engine == null) {
            ctx.getSource().sendFailure(Component.translatable("text.blockreplay-mod.replay.not_active"));
            return 0;
        } else {
            engine.stop();
            // stop is called first, then setPlaybackEngine(null) runs cleanup on the same engine
            // and clears the reference, so the tick loop stops advancing it.
            ModMain.getInstance().setPlaybackEngine(null);
            ctx.getSource().sendSuccess(() -> Component.translatable("text.blockreplay-mod.replay.stop"), true);
            return 1;
        }
    }

    public static int speed(CommandContext<CommandSourceStack> ctx) {
        float multiplier = FloatArgumentType.getFloat(ctx, "multiplier");
        ModMain mod = ModMain.getInstance();
        mod.getPlaybackSettings().setSpeedMultiplier(multiplier);
        PlaybackEngine engine = mod.getPlaybackEngine();
        if (engine != null) {
            // With no engine the new multiplier is only stored; with one, its speed accumulator is
            // reset as well.
            engine.resetSpeedAccumulator();
        }
        ctx.getSource().sendSuccess(() -> {
            // The multiplier is shown with one decimal in the default locale; for example, 0.25
            // rounds half-up and displays as 0.3.
            return Component.translatable("text.blockreplay-mod.replay.speed", String.format("%.1f", multiplier));
        }, false);
        return 1;
    }

    public static int rewind(CommandContext<CommandSourceStack> ctx) {
        PlaybackEngine engine = ModMain.getInstance().getPlaybackEngine();
        if (engine == null) {
            ctx.getSource().sendFailure(Component.translatable("text.blockreplay-mod.replay.not_active"));
            return 0;
        } else {
            // Read only after the engine check; the argument bound guarantees at least 1.
            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
            engine.rewind(seconds);
            ctx.getSource().sendSuccess(() -> Component.translatable("text.blockreplay-mod.replay.rewind", seconds), true);
            return 1;
        }
    }

    public static int forward(CommandContext<CommandSourceStack> ctx) {
        PlaybackEngine engine = ModMain.getInstance().getPlaybackEngine();
        if (engine == null) {
            ctx.getSource().sendFailure(Component.translatable("text.blockreplay-mod.replay.not_active"));
            return 0;
        } else {
            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
            engine.forward(seconds);
            ctx.getSource().sendSuccess(() -> Component.translatable("text.blockreplay-mod.replay.forward", seconds), true);
            return 1;
        }
    }

    public static int sound(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        // Only the shared setting changes; no engine call is made.
        ModMain.getInstance().getPlaybackSettings().setSoundEnabled(enabled);
        String key = enabled ? "text.blockreplay-mod.replay.sound.on" : "text.blockreplay-mod.replay.sound.off";
        ctx.getSource().sendSuccess(() -> Component.translatable(key), false);
        return 1;
    }

    public static int glow(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        ModMain mod = ModMain.getInstance();
        mod.getPlaybackSettings().setGlowEnabled(enabled);
        PlaybackEngine engine = mod.getPlaybackEngine();
        // Turning glow off also calls cleanupGlow on the current engine; turning it on changes
        // only the setting.
        if (engine != null && !enabled) {
            engine.cleanupGlow();
        }
        String key = enabled ? "text.blockreplay-mod.replay.glow.on" : "text.blockreplay-mod.replay.glow.off";
        ctx.getSource().sendSuccess(() -> Component.translatable(key), false);
        return 1;
    }
}
