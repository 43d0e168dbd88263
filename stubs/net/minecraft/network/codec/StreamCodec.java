// Stand-in for Minecraft's StreamCodec: an encoder and decoder pair for one value type.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
}
