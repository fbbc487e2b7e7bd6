package app.service.request.config;

import java.util.Map;

/**
 * Configuration for requests.
 */
@SuppressWarnings("UnusedDeclaration")
public interface RequestConfig {

    /***
     * Gets the timeout that is used for the server requests.
     *
     * @return The timeout.
     */
    int getTimeout();

    /**
     * Gets the parameters of the requests.
     *
     * @return The parameters.
     */
    Map<String, String> getParams();
}
