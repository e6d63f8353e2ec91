package cat.bud.block_replay.code.command;

import cat.bud.block_replay.code.ModMain;
import cat.bud.block_replay.code.data.ReplayFiles;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Date;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets the caller's time range from "yyyy-MM-dd" or "yyyy-MM-dd HH:mm", read in the server's
 * default zone. A date alone starts at the beginning of its day and, as an end, covers the whole
 * day.
 */
public final class ReplayTimeCommand {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm")
            .withResolverStyle(ResolverStyle.STRICT);

    private ReplayTimeCommand() {
    }

    public static int timeStart(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return set(ctx, true);
    }

    public static int timeEnd(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return set(ctx, false);
    }

    public static int timeClear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ReplaySession session = ModMain.getInstance().getOrCreateSession(ctx.getSource().getPlayerOrException().getUUID());
        session.setStart(null);
        session.setEnd(null);
        ctx.getSource().sendSuccess(() -> Component.translatable("text.blockreplay-mod.time.clear"), false);
        return 1;
    }

    private static int set(CommandContext<CommandSourceStack> ctx, boolean start) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        String text = StringArgumentType.getString(ctx, "date").trim();
        Date date = parse(text, start);
        if (date == null) {
            // A refused date leaves the session as it was.
            source.sendFailure(Component.translatable("text.blockreplay-mod.time.invalid", text));
            return 0;
        }
        ReplaySession session = ModMain.getInstance().getOrCreateSession(source.getPlayerOrException().getUUID());
        if (start) {
            session.setStart(date);
        } else {
            session.setEnd(date);
        }
        String key = start ? "text.blockreplay-mod.time.start" : "text.blockreplay-mod.time.end";
        source.sendSuccess(() -> Component.translatable(key, format(date)), false);
        return 1;
    }

    @Nullable
    private static Date parse(String text, boolean start) {
        ZoneId zone = ZoneId.systemDefault();
        try {
            return Date.from(LocalDateTime.parse(text, DATE_TIME).atZone(zone).toInstant());
        } catch (DateTimeParseException ignored) {
        }
        try {
            Date day = Date.from(LocalDate.parse(text).atStartOfDay(zone).toInstant());
            return start ? day : ReplayFiles.dayEnd(day);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    @NotNull
    public static String format(@NotNull Date date) {
        return DATE_TIME.format(date.toInstant().atZone(ZoneId.systemDefault()));
    }
}
