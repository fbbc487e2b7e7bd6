package app.ui.image;

import androidx.core.util.Pair;

import rx.functions.Func1;

/**
 * Maps a pair of drawable key and state configuration to its key.
 */
public final class FieldExtractor implements Func1<Pair<String, int[]>, String> {

    public static final FieldExtractor INSTANCE = new FieldExtractor();

    private FieldExtractor() {

    }

    @Override
    public String call(Pair<String, int[]> val) {
        return val.first;
    }

}
