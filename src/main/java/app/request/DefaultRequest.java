package app.request;

import app.service.request.config.RequestConfig;

/**
 * Default request without any customization being done on it.
 */
public class DefaultRequest extends BaseRequest {

    /**
     * Default constructor. Creates a request as specified by the request config.
     *
     * @param requestConfig The configuration for the request that is being done.
     */
    public DefaultRequest( final RequestConfig requestConfig ) {
        // This adds nothing beyond BaseRequest. Everything comes from the given configuration.
        super(requestConfig);
    }
}
