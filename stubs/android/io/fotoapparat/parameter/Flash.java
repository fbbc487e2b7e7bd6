// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.parameter;

/** A flash mode that a camera may offer (Camera.Parameters' FLASH_MODE_* values). */
public enum Flash {
    AUTO, OFF, ON, RED_EYE, TORCH
}
