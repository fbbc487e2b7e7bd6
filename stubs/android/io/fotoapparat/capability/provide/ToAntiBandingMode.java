// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.capability.provide;

import io.fotoapparat.parameter.AntiBandingMode;
import kotlin.jvm.functions.Function1;

/** Reads a Camera.Parameters anti-banding value as a mode; null for a value it does not know. */
public final class ToAntiBandingMode implements Function1<String, AntiBandingMode> {

    public static final ToAntiBandingMode INSTANCE = new ToAntiBandingMode();

    private ToAntiBandingMode() {
    }

    @Override
    public AntiBandingMode invoke(String value) {
        switch (value) {
            case "auto":
                return AntiBandingMode.AUTO;
            case "50hz":
                return AntiBandingMode.HZ50;
            case "60hz":
                return AntiBandingMode.HZ60;
            case "off":
                return AntiBandingMode.NONE;
            default:
                return null;
        }
    }
}
