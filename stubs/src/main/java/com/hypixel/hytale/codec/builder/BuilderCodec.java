package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Stand-in for the Hytale server: builds an object from keyed text values, field by field. */
public final class BuilderCodec<T> {
    private final Supplier<T> factory;
    private final List<Field<T, ?>> fields;

    private BuilderCodec(Supplier<T> factory, List<Field<T, ?>> fields) {
        this.factory = factory;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> factory) {
        return new Builder<>(factory);
    }

    /** A new object with every field whose key is present set; absent keys leave the default. */
    public T decode(Map<String, String> values) {
        T target = factory.get();
        fields.forEach(field -> field.decode(target, values));
        return target;
    }

    private record Field<T, F>(KeyedCodec<F> keyedCodec, BiConsumer<T, F> setter) {
        void decode(T target, Map<String, String> values) {
            String text = values.get(keyedCodec.key());
            if (text != null) setter.accept(target, keyedCodec.codec().decode(text));
        }
    }

    public static final class Builder<T> {
        private final Supplier<T> factory;
        private final List<Field<T, ?>> fields = new ArrayList<>();

        private Builder(Supplier<T> factory) {
            this.factory = factory;
        }

        /**
         * This stub ignores the getter, so it can only decode, while the server's BuilderCodec
         * also uses getters to encode values back out.
         */
        public <F> FieldBuilder<T, F> append(KeyedCodec<F> keyedCodec, BiConsumer<T, F> setter, Function<T, F> getter) {
            return new FieldBuilder<>(this, new Field<>(keyedCodec, setter));
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(factory, List.copyOf(fields));
        }
    }

    public static final class FieldBuilder<T, F> {
        private final Builder<T> builder;
        private final Field<T, F> field;

        private FieldBuilder(Builder<T> builder, Field<T, F> field) {
            this.builder = builder;
            this.field = field;
        }

        public Builder<T> add() {
            builder.fields.add(field);
            return builder;
        }
    }
}
