// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.parameter;

/** An anti-banding mode that a camera may offer (Camera.Parameters' ANTIBANDING_* values). */
public enum AntiBandingMode {
    AUTO, HZ50, HZ60, NONE
}
