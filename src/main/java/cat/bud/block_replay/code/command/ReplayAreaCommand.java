package cat.bud.block_replay.code.command;

import cat.bud.block_replay.code.ModMain;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * Adds boxes to the caller's session: in boxes are replayed, out boxes are left out. Replies go to
 * the caller alone.
 */
public final class ReplayAreaCommand {
    private ReplayAreaCommand() {
    }

    public static int areaIn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ReplaySession session = ModMain.getInstance().getOrCreateSession(ctx.getSource().getPlayerOrException().getUUID());
        return add(ctx, session.getInAreas(), "text.blockreplay-mod.area.in");
    }

    public static int areaOut(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ReplaySession session = ModMain.getInstance().getOrCreateSession(ctx.getSource().getPlayerOrException().getUUID());
        return add(ctx, session.getOutAreas(), "text.blockreplay-mod.area.out");
    }

    public static int areaClear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ReplaySession session = ModMain.getInstance().getOrCreateSession(ctx.getSource().getPlayerOrException().getUUID());
        session.getInAreas().clear();
        session.getOutAreas().clear();
        ctx.getSource().sendSuccess(() -> Component.translatable("text.blockreplay-mod.area.clear"), false);
        return 1;
    }

    /**
     * The two corners may come in any order; the box keeps the smaller value of each axis as its
     * min and the larger as its max.
     */
    private static int add(CommandContext<CommandSourceStack> ctx, List<ReplaySession.Area> areas, String key) {
        int x1 = IntegerArgumentType.getInteger(ctx, "x1");
        int y1 = IntegerArgumentType.getInteger(ctx, "y1");
        int z1 = IntegerArgumentType.getInteger(ctx, "z1");
        int x2 = IntegerArgumentType.getInteger(ctx, "x2");
        int y2 = IntegerArgumentType.getInteger(ctx, "y2");
        int z2 = IntegerArgumentType.getInteger(ctx, "z2");
        ReplaySession.Area area = new ReplaySession.Area(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
        areas.add(area);
        ctx.getSource().sendSuccess(() -> Component.translatable(key, area.minX(), area.minY(), area.minZ(), area.maxX(), area.maxY(), area.maxZ()), false);
        return 1;
    }
}
