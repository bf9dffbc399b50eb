// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;

public interface IConfigSpec {

    /** True when every value in {@code config} is present, of the right type, in range and commented. */
    boolean isCorrect(UnmodifiableCommentedConfig config);

    /** Puts defaults, clamped values and comments into {@code config}. */
    void correct(CommentedConfig config);

    /** Makes the values readable from {@code config}; null unloads them. */
    void acceptConfig(CommentedConfig config);
}
