// Stand-in for the GCM network manager (com.google.android.gms.gcm), which no registry here serves.
// Written from this project's calls (SmartTextControllerService); only the members it calls.
package com.google.android.gms.gcm;

/** A task that runs every period seconds, the first run one period after it is scheduled. */
public class PeriodicTask extends Task {

    final long periodSeconds;

    PeriodicTask(Builder builder) {
        super(builder);
        periodSeconds = builder.periodSeconds;
    }

    @Override
    long firstDelayMillis() {
        return periodMillis();
    }

    @Override
    long periodMillis() {
        return periodSeconds * 1000L;
    }

    public static class Builder extends Task.Builder<Builder> {
        long periodSeconds;

        public Builder setPeriod(long seconds) {
            periodSeconds = seconds;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
