package cat.bud.block_replay.code.command;

import cat.bud.block_replay.code.ModMain;
import cat.bud.block_replay.code.util.SeedValidator;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Tells the caller whether the level's seed is the one the replay files were recorded on.
 */
public final class ReplaySeedCommand {
    private ReplaySeedCommand() {
    }

    public static int seed(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.getLevel();
        long required = ModMain.getInstance().getConfig().requiredSeed;
        if (!SeedValidator.validate(level, required)) {
            source.sendFailure(Component.translatable("text.blockreplay-mod.seed.mismatch", level.getSeed(), required));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.seed.match", level.getSeed(), required), false);
        return 1;
    }
}
