// Stand-in for Minecraft's MutableComponent: a text with the components appended to it. A
// translation key is looked up in Language (a missing key shows as itself) and each %s takes the
// next argument.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(text);
        } else {
            String format = Language.getOrDefault(key);
            int next = 0;
            int at = 0;
            for (int i = format.indexOf("%s"); i >= 0; i = format.indexOf("%s", at)) {
                out.append(format, at, i);
                Object arg = next < args.length ? args[next++] : "";
                out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
                at = i + 2;
            }
            out.append(format.substring(at));
        }
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
