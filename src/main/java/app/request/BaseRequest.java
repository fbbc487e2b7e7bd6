/*
 * Holds the one immutable config each request carries; the no-argument constructor builds it with
 * an AnswerPayload builder instead of taking one.
 */
package app.request;

import form.screen.AnswerPayload;
import app.service.request.config.RequestConfig;

/**
 * <p>Base request type.
 *
 */
public class BaseRequest {

  /** Request Config */
  public final RequestConfig config;


  // Constructors/s

  /** Default Constructor. */
  public BaseRequest() {
    this.config = new AnswerPayload.Builder().build();
  }

  public BaseRequest(RequestConfig config) {
    this.config = config;
  }
}
