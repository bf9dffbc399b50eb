// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.locale.Language;

/** Either a literal text or a translation key (the other is null). */
public class MutableComponent implements Component {
    private final String text;
    private final String key;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override public String getString() { return key != null ? Language.getInstance().getOrDefault(key) : text; }
    @Override public MutableComponent copy() { return new MutableComponent(text, key); }
    @Override public String toString() { return getString(); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.text, text) && Objects.equals(m.key, key);
    }

    @Override public int hashCode() { return Objects.hash(text, key); }
}
