package app.sami.task;

import api.response.BaseResponse;
import form.screen.AnswerPayload;
import app.service.request.config.RequestConfig;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * Base class for sami network calls
 *
 * @param <T> extension of {@link BaseResponse}
 */
public abstract class SamiCall<T extends BaseResponse> implements Callable<T>, Serializable
{
  /**
   * Final so a call keeps one identity; ResultDispatcher passes it to the listener to tell results
   * apart.
   */
  public final int requestCode;
  public int timeout = 108;
  public String name;
  public RequestConfig params;

  /**
   * @param requestCode request code associated with this call
   */
  public SamiCall(int requestCode)
  {
    this.requestCode = requestCode;
  }

  /**
   * Template method pattern for building network call
   *
   * @param params request configurations, either set on this call, or built using <code>AnswerPayload.Builder</code>
   * @return a <code>T</code> object corresponding to the type of request
   * @throws IOException
   * @throws InvalidKeyException
   * @throws InvalidKeySpecException
   * @throws ParseException
   * @throws JSONException
   */
  public abstract T perform(RequestConfig params) throws IOException, InvalidKeyException, InvalidKeySpecException, ParseException, JSONException;

  /**
   * Runs processing to be done after the request has been performed, and a response has been received
   *
   * @param resp the response
   * @throws IOException
   * @throws InvalidAlgorithmParameterException
   * @throws InvalidKeyException
   * @throws KeyStoreException
   * @throws NoSuchAlgorithmException
   * @throws UnrecoverableKeyException
   * @throws CertificateException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws NoSuchPaddingException
   * @throws JSONException
   */
  public void onResultReady(T resp) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException
  {
  }

  /**
   * Run the request
   *
   * @return the T response
   * @throws IOException
   * @throws InvalidKeyException
   * @throws InvalidKeySpecException
   * @throws ParseException
   * @throws JSONException
   */
  @Override
  public T call() throws IOException, InvalidKeyException, InvalidKeySpecException, ParseException, JSONException
  {
    // perform never receives null from call(): without params set, a fresh default config is built
    // on every run and is not stored back into params.
    if (this.params == null)
    {
      return perform(new AnswerPayload.Builder().build());
    }
    else
    {
      return perform(this.params);
    }
  }

}
