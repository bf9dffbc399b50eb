// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** SNBT reader; bad text throws IllegalArgumentException (the game throws CommandSyntaxException). */
public class TagParser {
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readStruct();
        p.skipWs();
        if (p.pos < p.s.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private IllegalArgumentException error(String msg) {
        return new IllegalArgumentException(msg + " at position " + pos + ": " + s.substring(Math.max(0, pos - 10), Math.min(s.length(), pos + 10)));
    }

    private void skipWs() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private boolean canRead() { return pos < s.length(); }
    private char peek() { return s.charAt(pos); }

    private void expect(char c) {
        skipWs();
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean hasSeparator() {
        skipWs();
        if (canRead() && peek() == ',') { pos++; skipWs(); return true; }
        return false;
    }

    private static boolean unquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquoted() {
        int start = pos;
        while (canRead() && unquotedChar(peek())) pos++;
        return s.substring(start, pos);
    }

    private String readQuoted() {
        char quote = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = s.charAt(pos++);
            if (escaped) {
                if (c != quote && c != '\\') throw error("Invalid escape sequence '" + c + "' in quoted string");
                sb.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() {
        skipWs();
        if (!canRead()) throw error("Expected key");
        String key = peek() == '"' || peek() == '\'' ? readQuoted() : readUnquoted();
        if (key.isEmpty()) throw error("Expected key");
        return key;
    }

    private Tag readValue() {
        skipWs();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readStruct();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        String word = readUnquoted();
        if (word.isEmpty()) throw error("Expected value");
        return type(word);
    }

    private static Tag type(String w) {
        try {
            if (FLOAT.matcher(w).matches()) return FloatTag.valueOf(Float.parseFloat(w.substring(0, w.length() - 1)));
            if (BYTE.matcher(w).matches()) return ByteTag.valueOf(Byte.parseByte(w.substring(0, w.length() - 1)));
            if (LONG.matcher(w).matches()) return LongTag.valueOf(Long.parseLong(w.substring(0, w.length() - 1)));
            if (SHORT.matcher(w).matches()) return ShortTag.valueOf(Short.parseShort(w.substring(0, w.length() - 1)));
            if (INT.matcher(w).matches()) return IntTag.valueOf(Integer.parseInt(w));
            if (DOUBLE.matcher(w).matches()) return DoubleTag.valueOf(Double.parseDouble(w.substring(0, w.length() - 1)));
            if (DOUBLE_NS.matcher(w).matches()) return DoubleTag.valueOf(Double.parseDouble(w));
            if ("true".equalsIgnoreCase(w)) return ByteTag.valueOf(true);
            if ("false".equalsIgnoreCase(w)) return ByteTag.valueOf(false);
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, like the game
        }
        return StringTag.valueOf(w);
    }

    private CompoundTag readStruct() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWs();
        while (canRead() && peek() != '}') {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
            if (!hasSeparator()) break;
            if (!canRead()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private Tag readListOrArray() {
        // Any other character before ';' falls through to list parsing and then fails at ';' as
        // "Expected ']'", while the game reports an invalid array type.
        if (pos + 2 < s.length() && s.charAt(pos + 2) == ';' && "BIL".indexOf(s.charAt(pos + 1)) >= 0) {
            char kind = s.charAt(pos + 1);
            pos += 3;
            List<Tag> items = readItems(kind == 'B' ? Tag.TAG_BYTE : kind == 'I' ? Tag.TAG_INT : Tag.TAG_LONG);
            if (kind == 'B') {
                byte[] a = new byte[items.size()];
                for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsByte();
                return new ByteArrayTag(a);
            }
            if (kind == 'I') {
                int[] a = new int[items.size()];
                for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsInt();
                return new IntArrayTag(a);
            }
            long[] a = new long[items.size()];
            for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsLong();
            return new LongArrayTag(a);
        }
        pos++;
        ListTag list = new ListTag();
        // Mixed types are caught only after every item has been read, so an error in a later item
        // is reported first; the game stops at the first mismatching item.
        for (Tag t : readItems(-1)) {
            if (!list.isEmpty() && t.getId() != list.getElementType()) throw error("Can't insert mixed types into a list");
            list.add(t);
        }
        return list;
    }

    /** Values up to the closing ']'; each must have the given type unless it is -1. */
    private List<Tag> readItems(int type) {
        List<Tag> items = new ArrayList<>();
        skipWs();
        while (canRead() && peek() != ']') {
            Tag t = readValue();
            if (type != -1 && t.getId() != type) throw error("Can't insert " + t + " into an array of type " + type);
            items.add(t);
            if (!hasSeparator()) break;
            if (!canRead()) throw error("Expected value");
        }
        expect(']');
        return items;
    }
}
