// Stand-in for the GCM network manager (com.google.android.gms.gcm), which no registry here serves.
// Written from this project's calls (SmartTextControllerService); only the members it calls.
package com.google.android.gms.gcm;

import android.os.Bundle;

/** A task for {@link GcmNetworkManager}: the service that runs it, its tag and its extras. */
public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;

    final String serviceName;
    final String tag;
    final boolean updateCurrent;
    final Bundle extras;

    Task(Builder<?> builder) {
        serviceName = builder.serviceName;
        tag = builder.tag;
        updateCurrent = builder.updateCurrent;
        extras = builder.extras != null ? builder.extras : new Bundle();
    }

    /** Delay in milliseconds before the first run. */
    abstract long firstDelayMillis();

    /** Period in milliseconds between runs, 0 for a task that runs once. */
    abstract long periodMillis();

    public abstract static class Builder<B extends Builder<B>> {
        String serviceName;
        String tag;
        boolean updateCurrent;
        Bundle extras;

        public B setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return self();
        }

        public B setTag(String tag) {
            this.tag = tag;
            return self();
        }

        public B setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return self();
        }

        /** This stand-in runs the task whatever the network state. */
        public B setRequiredNetwork(int networkState) {
            return self();
        }

        /** This stand-in runs the task whether or not the device charges. */
        public B setRequiresCharging(boolean requiresCharging) {
            return self();
        }

        /** Tasks live as long as the process: this stand-in keeps none across restarts. */
        public B setPersisted(boolean persisted) {
            return self();
        }

        public B setExtras(Bundle extras) {
            this.extras = extras;
            return self();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }
    }
}
