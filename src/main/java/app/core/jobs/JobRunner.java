package app.core.jobs;

/**
 * Runner of the data store's background jobs.
 */
public interface JobRunner {

    class Default implements JobRunner {
    }
}
