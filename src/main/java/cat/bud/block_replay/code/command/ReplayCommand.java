/*
 * Builds the /replay command tree with Brigadier and routes each subcommand to a static handler in
 * a sibling class. The tree is added through the Fabric command registration event, so it reaches
 * each dispatcher when that event fires rather than at call time. The permission check sits on the
 * root literal, so every subcommand requires gamemaster level.
 */
package cat.bud.block_replay.code.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;

public final class ReplayCommand {
    private ReplayCommand() {
    }

    /**
     * Only subscribes to the event; ModMain calls it once during initialization, before any
     * dispatcher is built.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, commandBuildContext, commandSelection) -> {
            // Argument types validate input before a handler runs. Area in and out take six
            // integers in the fixed order x1 y1 z1 x2 y2 z2, and only the last node executes, so
            // an input with fewer coordinates is rejected as incomplete. Time start and end use a
            // greedy string, so the date may contain spaces and takes the rest of the line. Speed
            // is bounded to 0.25 through 10000, and rewind and forward seconds to at least 1. For
            // example, "/replay speed 0.1" fails parsing and ReplayControlCommand.speed never
            // runs.
            dispatcher.register(Commands.literal("replay")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(Commands.literal("help").executes(ReplayHelpCommand::help))
                    .then(Commands.literal("area")
                            .then(Commands.literal("in")
                                    .then(Commands.argument("x1", IntegerArgumentType.integer())
                                    .then(Commands.argument("y1", IntegerArgumentType.integer())
                                    .then(Commands.argument("z1", IntegerArgumentType.integer())
                                    .then(Commands.argument("x2", IntegerArgumentType.integer())
                                    .then(Commands.argument("y2", IntegerArgumentType.integer())
                                    .then(Commands.argument("z2", IntegerArgumentType.integer()).executes(ReplayAreaCommand::areaIn))))))))
                            .then(Commands.literal("out")
                                    .then(Commands.argument("x1", IntegerArgumentType.integer())
                                    .then(Commands.argument("y1", IntegerArgumentType.integer())
                                    .then(Commands.argument("z1", IntegerArgumentType.integer())
                                    .then(Commands.argument("x2", IntegerArgumentType.integer())
                                    .then(Commands.argument("y2", IntegerArgumentType.integer())
                                    .then(Commands.argument("z2", IntegerArgumentType.integer()).executes(ReplayAreaCommand::areaOut))))))))
                            .then(Commands.literal("clear").executes(ReplayAreaCommand::areaClear)))
                    .then(Commands.literal("time")
                            .then(Commands.literal("start")
                                    .then(Commands.argument("date", StringArgumentType.greedyString()).executes(ReplayTimeCommand::timeStart)))
                            .then(Commands.literal("end")
                                    .then(Commands.argument("date", StringArgumentType.greedyString()).executes(ReplayTimeCommand::timeEnd)))
                            .then(Commands.literal("clear").executes(ReplayTimeCommand::timeClear)))
                    .then(Commands.literal("seed").executes(ReplaySeedCommand::seed))
                    .then(Commands.literal("play").executes(ReplayPlayCommand::play))
                    .then(Commands.literal("status").executes(ReplayStatusCommand::status))
                    .then(Commands.literal("bar")
                            .then(Commands.literal("on").executes(ctx -> {
                                // This block-bodied lambda behaves the same as the expression
                                // lambda used for off.
                                return ReplayBarCommand.bar(ctx, true);
                            }))
                            .then(Commands.literal("off").executes(ctx -> ReplayBarCommand.bar(ctx, false))))
                    .then(Commands.literal("pause").executes(ReplayControlCommand::pause))
                    .then(Commands.literal("resume").executes(ReplayControlCommand::resume))
                    .then(Commands.literal("stop").executes(ReplayControlCommand::stop))
                    .then(Commands.literal("speed")
                            .then(Commands.argument("multiplier", FloatArgumentType.floatArg(0.25f, 10000.0f)).executes(ReplayControlCommand::speed)))
                    .then(Commands.literal("rewind")
                            .then(Commands.argument("seconds", IntegerArgumentType.integer(1)).executes(ReplayControlCommand::rewind)))
                    .then(Commands.literal("forward")
                            .then(Commands.argument("seconds", IntegerArgumentType.integer(1)).executes(ReplayControlCommand::forward)))
                    .then(Commands.literal("sound")
                            .then(Commands.literal("on").executes(ctx -> ReplayControlCommand.sound(ctx, true)))
                            .then(Commands.literal("off").executes(ctx -> ReplayControlCommand.sound(ctx, false))))
                    .then(Commands.literal("glow")
                            .then(Commands.literal("on").executes(ctx -> ReplayControlCommand.glow(ctx, true)))
                            .then(Commands.literal("off").executes(ctx -> ReplayControlCommand.glow(ctx, false)))));
        });
    }
}
