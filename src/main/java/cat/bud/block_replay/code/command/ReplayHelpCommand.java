/*
 * Prints the /replay help as a sequence of translated chat lines sent only to the caller. It sends
 * a header, then setup, playback and info sections separated by blank lines, then four example
 * lines. Each command entry is a single line combining a usage key and a description key, so all
 * wording lives in the language files and only the order and grouping are set here. The order of
 * the sendSuccess calls is the order of the lines shown.
 */
package cat.bud.block_replay.code.command;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ReplayHelpCommand {
    private ReplayHelpCommand() {
    }

    public static int help(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.help.header"), false);
        // An empty component sends a blank spacer line between sections.
        source.sendSuccess(() -> Component.empty(), false);
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.help.section.setup"), false);
        sendEntry(source, "text.blockreplay-mod.help.area.in.usage", "text.blockreplay-mod.help.area.in.desc");
        sendEntry(source, "text.blockreplay-mod.help.area.out.usage", "text.blockreplay-mod.help.area.out.desc");
        sendEntry(source, "text.blockreplay-mod.help.area.clear.usage", "text.blockreplay-mod.help.area.clear.desc");
        sendEntry(source, "text.blockreplay-mod.help.time.start.usage", "text.blockreplay-mod.help.time.start.desc");
        sendEntry(source, "text.blockreplay-mod.help.time.end.usage", "text.blockreplay-mod.help.time.end.desc");
        sendEntry(source, "text.blockreplay-mod.help.time.clear.usage", "text.blockreplay-mod.help.time.clear.desc");
        source.sendSuccess(() -> Component.empty(), false);
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.help.section.playback"), false);
        // The playback entries follow the subcommands ReplayCommand registers, including the bar
        // toggle.
        sendEntry(source, "text.blockreplay-mod.help.play.usage", "text.blockreplay-mod.help.play.desc");
        sendEntry(source, "text.blockreplay-mod.help.pause.usage", "text.blockreplay-mod.help.pause.desc");
        sendEntry(source, "text.blockreplay-mod.help.resume.usage", "text.blockreplay-mod.help.resume.desc");
        sendEntry(source, "text.blockreplay-mod.help.stop.usage", "text.blockreplay-mod.help.stop.desc");
        sendEntry(source, "text.blockreplay-mod.help.speed.usage", "text.blockreplay-mod.help.speed.desc");
        sendEntry(source, "text.blockreplay-mod.help.rewind.usage", "text.blockreplay-mod.help.rewind.desc");
        sendEntry(source, "text.blockreplay-mod.help.forward.usage", "text.blockreplay-mod.help.forward.desc");
        sendEntry(source, "text.blockreplay-mod.help.sound.usage", "text.blockreplay-mod.help.sound.desc");
        sendEntry(source, "text.blockreplay-mod.help.glow.usage", "text.blockreplay-mod.help.glow.desc");
        sendEntry(source, "text.blockreplay-mod.help.bar.usage", "text.blockreplay-mod.help.bar.desc");
        source.sendSuccess(() -> Component.empty(), false);
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.help.section.info"), false);
        sendEntry(source, "text.blockreplay-mod.help.status.usage", "text.blockreplay-mod.help.status.desc");
        sendEntry(source, "text.blockreplay-mod.help.help.usage", "text.blockreplay-mod.help.help.desc");
        source.sendSuccess(() -> Component.empty(), false);
        // The example keys are numbered 1 to 4; showing another example needs both a new key and
        // another line here.
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.help.example.header"), false);
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.help.example.1"), false);
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.help.example.2"), false);
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.help.example.3"), false);
        source.sendSuccess(() -> Component.translatable("text.blockreplay-mod.help.example.4"), false);
        // Always returns 1, since showing help cannot fail.
        return 1;
    }

    /**
     * Builds one line in the form "usage - description"; the separator is a literal, not a
     * translated string.
     */
    private static void sendEntry(CommandSourceStack source, String usageKey, String descKey) {
        // The component is built inside the supplier, so it is created only when the source
        // accepts the feedback.
        source.sendSuccess(() -> {
            MutableComponent usage = Component.translatable(usageKey);
            MutableComponent desc = Component.translatable(descKey);
            return usage.append(Component.literal(" - ")).append(desc);
        }, false);
    }
}
