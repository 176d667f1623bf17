package com.hypixel.hytale.codec;

/** Stand-in for the Hytale server: turns the text of a UI value into a typed value. */
public interface Codec<T> {
    Codec<String> STRING = text -> text;
    Codec<Integer> INTEGER = Integer::valueOf;
    Codec<Boolean> BOOLEAN = Boolean::valueOf;

    T decode(String text);
}
