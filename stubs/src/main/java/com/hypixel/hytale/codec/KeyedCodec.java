package com.hypixel.hytale.codec;

/** Stand-in for the Hytale server: a codec for the value under one key. */
public record KeyedCodec<T>(String key, Codec<T> codec) {
}
