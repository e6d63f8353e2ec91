/*
 * Supplies a value computed lazily from a stored input: the first get applies the function and
 * caches the result, and later calls return the cache. A null result is cached as well, so every
 * get after it throws NullPointerException.
 */
package cat.bud.block_replay.code.data;

import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletableDelayed<I, R> implements Supplier<R> {

    private final @NotNull I init;
    private final @NotNull Function<@NotNull I, @Nullable R> function;

    private @Nullable R result;
    private boolean complete = false;

    public CompletableDelayed(final @NotNull I init, final @NotNull Function<I, R> function) {
        this.init = init;
        this.function = function;
    }

    @Override
    public @NotNull R get() {
        // complete is set only after apply returns, so a function that throws runs again on the
        // next get.
        if (!this.complete) {
            this.result = this.function.apply(this.init);
            this.complete = true;
        }
        if (this.result == null) {
            throw new NullPointerException("result");
        }
        return this.result;
    }

}
