// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
package io.fotoapparat;

import android.content.Context;

import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.view.CameraRenderer;
import kotlin.jvm.functions.Function1;

/** Collects the settings of a {@link Fotoapparat}. */
public class FotoapparatBuilder {

    final Context context;
    CameraRenderer renderer;
    ScaleType scaleType = ScaleType.CenterCrop;
    /**
     * Unlike the library, which has default selectors, these start as null. Fotoapparat's
     * constructor invokes both, so each must be set before build.
     */
    Function1<Iterable<Resolution>, Resolution> photoResolution;
    Function1<Iterable<FocusMode>, FocusMode> focusMode;

    FotoapparatBuilder(Context context) {
        this.context = context;
    }

    public FotoapparatBuilder into(CameraRenderer renderer) {
        this.renderer = renderer;
        return this;
    }

    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public FotoapparatBuilder photoResolution(Function1<Iterable<Resolution>, Resolution> selector) {
        photoResolution = selector;
        return this;
    }

    public FotoapparatBuilder focusMode(Function1<Iterable<FocusMode>, FocusMode> selector) {
        focusMode = selector;
        return this;
    }

    public Fotoapparat build() {
        return new Fotoapparat(this);
    }
}
