package app.ui.image;

import d.h.m.b_2;

import h.o.o;

/**
 * Maps a pair of drawable key and state configuration to its key.
 */
public final class FieldExtractor implements o<b_2<String, int[]>, String> {

    public static final FieldExtractor INSTANCE = new FieldExtractor();

    private FieldExtractor() {

    }

    @Override
    public String a(b_2<String, int[]> val) {
        return val.a;
    }

}
