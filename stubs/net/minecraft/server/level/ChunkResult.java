// Stand-in for Minecraft's ChunkResult: the outcome of a chunk future, a chunk or an error message.
package net.minecraft.server.level;

public interface ChunkResult<T> {
    static <T> ChunkResult<T> success(T value) {
        return new Outcome<>(value, null);
    }

    static <T> ChunkResult<T> error(String error) {
        return new Outcome<>(null, error);
    }

    boolean isSuccess();

    T orElse(T other);

    record Outcome<T>(T value, String error) implements ChunkResult<T> {
        @Override
        public boolean isSuccess() {
            return error == null;
        }

        @Override
        public T orElse(T other) {
            return error == null ? value : other;
        }
    }
}
