package app.login.credential;

import app.sami.task.SamiCall;

/**
 * Makes the login call for entered credentials.
 */
public interface LoginRequestFactory {

    SamiCall createRequest();
}
