// Stand-in for the GCM network manager (com.google.android.gms.gcm), which no registry here serves.
// Written from this project's calls (SmartTextControllerService); only the members it calls.
package com.google.android.gms.gcm;

/** A task that runs once, at the start of its execution window. */
public class OneoffTask extends Task {

    final long windowStartSeconds;

    OneoffTask(Builder builder) {
        super(builder);
        windowStartSeconds = builder.windowStartSeconds;
    }

    @Override
    long firstDelayMillis() {
        return windowStartSeconds * 1000L;
    }

    @Override
    long periodMillis() {
        return 0L;
    }

    public static class Builder extends Task.Builder<Builder> {
        long windowStartSeconds;

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStartSeconds = windowStartSeconds;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
