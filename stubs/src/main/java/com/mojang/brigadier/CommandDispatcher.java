// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // For a literal registered before, this returns the merged node already in the tree;
        // Brigadier returns the newly built one.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        CommandNode<S> node = parse(root, new StringReader(input), source, arguments, errors);
        if (node == null) {
            throw errors.size() == 1 ? errors.get(0) : new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Walks the tree below {@code node}, whose own token was just read; returns the node to run, or null. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source,
                                 Map<String, Object> arguments, List<CommandSyntaxException> errors) {
        if (!reader.canRead()) {
            return node.getCommand() != null ? node : null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                errors.add(new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data"));
                return null;
            }
            reader.skip();
            if (!reader.canRead()) {
                return null;
            }
        }
        int start = reader.getCursor();
        CommandNode<S> child = node.getChild(reader.getRemaining().split(" ", -1)[0]);
        // A denied matching literal falls through to the argument children here; in Brigadier it
        // hides them and parsing fails.
        if (child instanceof LiteralCommandNode<S> literal && literal.canUse(source)) {
            literal.parse(reader, arguments);
            return parse(literal, reader, source, arguments, errors);
        }
        for (CommandNode<S> argument : node.getChildren()) {
            if (argument instanceof LiteralCommandNode || !argument.canUse(source)) {
                continue;
            }
            Map<String, Object> saved = new HashMap<>(arguments);
            try {
                argument.parse(reader, arguments);
                CommandNode<S> found = parse(argument, reader, source, arguments, errors);
                if (found != null) {
                    return found;
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
            }
            reader.setCursor(start);
            arguments.clear();
            arguments.putAll(saved);
        }
        return null;
    }
}
