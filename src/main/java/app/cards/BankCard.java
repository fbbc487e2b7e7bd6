/*
 * Holds one bank card for display and turns card data from the server into it. BankCardConverter
 * copies fields from CardInfo, converts the card's controls into titled display controls, and sets
 * the shared image server URL and placeholder, leaving the front and back images null.
 * CardImageFetch later posts the card's number, expiration, first holder and base image to that
 * server and decodes the returned picture. CardImageLoadTask runs it and stores the result in
 * frontImage and backImage.
 */
package app.cards;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.net.api.ApiClient;
import app.cards.controls2.CardControl;
import app.cards.controls2.CardInfo;
import e.g.f.l.ids.Identifier;
import app.res.SessionConfig;
import app.value.convert.CollectionConverter;
import app.value.convert.ThrowingConverter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class BankCard
        implements Serializable {

    public final List<String> holders;

    public final URL imageUrl;
    public final Identifier type;
    public final CardInfo details;
    public final List<TitledCardControl<?>> controls;

    public final String expiration;
    public final String title;
    public final String alias;

    /**
     * Null until an image has been loaded; CardSliderAdapter checks this for null to decide
     * whether to start a download on bind.
     */
    public Drawable frontImage;
    /**
     * Set together with frontImage as a LayerDrawable with the front image at the bottom and the
     * placeholder drawn over it, and shown instead of the front when the card is disabled.
     */
    public Drawable backImage;
    public Drawable placeholder;

    /**
     * Not final: it selects between frontImage and backImage and picks the slider hint text, and
     * CardToggleTransformer requests the opposite of its current value.
     */
    public boolean enabled;

    public BankCard(
            CardInfo details,
            URL imageUrl,
            Identifier type,
            String title,
            String expiration,
            List<String> holders,
            String alias,
            Drawable frontImage,
            Drawable backImage,
            Drawable placeholder,
            boolean readOnly,
            List<TitledCardControl<?>> controls,
            boolean enabled
    ) {

        this.details = details;
        this.imageUrl = imageUrl;
        this.type = type;
        this.title = title;
        this.expiration = expiration;
        this.holders = holders;
        this.alias = alias;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.placeholder = placeholder;
        this.controls = controls;
        this.enabled = enabled;

    }

    /**
     * One converter serves every card; placeholder and serverUrl are resolved once here and passed
     * to each BankCard it builds, so all cards share the same placeholder drawable.
     */
    public static class BankCardConverter
            implements ThrowingConverter<CardInfo, BankCard, IOException> {
        public final Drawable placeholder;
        public final URL serverUrl;

        /**
         * The URL parts are constants, so a MalformedURLException would be a programming error and
         * is rethrown as AssertionError. The address can be set with the system property
         * dortevik.cardimage.url.
         */
        public BankCardConverter(
                Drawable placeholder
        ) {
                this.placeholder = placeholder;

                try {
                        // If the system property is set, its value replaces the whole default
                        // address; the default URL is still built first because it is the argument
                        // to getProperty.
                        this.serverUrl = new URL(System.getProperty("dortevik.cardimage.url", new URL("https", "card-image-api.example", "imagepng").toString()));
                } catch (MalformedURLException e) {
                        throw new AssertionError(
                                "malformed cards image server url - " + e
                        );
                }
        }

        /**
         * Applies TitledCardControlConverter, which resolves each title, around
         * CardControlConverter, which picks the result type, to every control, and gathers the
         * results into a new ArrayList.
         */
        public final ThrowingConverter<List<CardControl>, List<TitledCardControl>, Throwable>
                controlsConverter =
                new CollectionConverter<>(
                        new TitledCardControl.TitledCardControlConverter<>(new CardControlConverter()),
                        ArrayList::new
                );

        @Override
        public BankCard convert(
                CardInfo cardDetails
        ) {
                // Both images start as null so the slider adapter starts a download on first bind.
                // The controls list is wrapped read-only, so it cannot be changed through the card
                // after conversion.
                return new BankCard(
                        cardDetails,
                        serverUrl,
                        cardDetails.id,
                        cardDetails.number,
                        cardDetails.numberEnding,
                        cardDetails.cardHolders,
                        cardDetails.expiration,
                        null,
                        null,
                        placeholder,
                        cardDetails.readOnly,
                        Collections.unmodifiableList(controlsConverter.convert((List) cardDetails.controls)),
                        cardDetails.enabled
                );
        }

        /**
         * Callable so it can run through Observable.fromCallable off the main thread; each call
         * opens a new connection to serverUrl and returns the decoded image or throws IOException.
         */
        public static final class CardImageFetch implements Callable<Drawable> {

                public final CardInfo input;
                public final URL serverUrl;

                public CardImageFetch(
                        CardInfo input,
                        URL serverUrl
                ) {
                        this.input = input;
                        this.serverUrl = serverUrl;
                }

                @Override
                public Drawable call() throws IOException {
                        byte[] message = null;

                        HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
                        // A chunk length of 0 asks HttpURLConnection for its default chunk size,
                        // so the body is streamed without a fixed content length.
                        connection.setChunkedStreamingMode(0);
                        connection.setRequestMethod("POST");
                        // The connect timeout is fixed at 5000 ms, while the read timeout comes
                        // from the session bundle; a value of 0 there means no read timeout.
                        connection.setConnectTimeout(5000);
                        SessionConfig sessionConfig = SessionConfig.getInstance();
                        connection.setReadTimeout(sessionConfig.getBundle().getInt("https_read_timeout"));
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        connection.connect();

                        ResourceProvider r = ResourceProvider.instance;
                        // The card's base image goes to the server as a URI string, with the text
                        // fields sent alongside it.
                        String imageFile = r.samiResources.getUri(input.image).toString();
                        Integer textColor = r
                                .getColor(R.string.alias_cards_overlay_text_color_txt);
                        // Formats the color as uppercase hex with at least six digits, e.g.
                        // 0x1A2B3C becomes #1A2B3C.
                        String formattedTextColor = String.format("#%06X", textColor);

                        Uri.Builder builder = new Uri.Builder();

                        // Only the first holder is sent, and the parameter is left out when the
                        // card has no holders.
                        if (!input.cardHolders.isEmpty()) {
                                builder.appendQueryParameter("card_holder", input.cardHolders.get(0));
                        }

                        // getQuery returns the parameters URL-encoded and joined with &, which is
                        // exactly the form body written below; 2000 by 1270 is the requested image
                        // size.
                        String content = builder
                                .appendQueryParameter("card_number", input.number)
                                .appendQueryParameter("card_expiration", input.expiration)
                                .appendQueryParameter("card_image_url", imageFile)
                                .appendQueryParameter("width", "2000")
                                .appendQueryParameter("height", "1270")
                                .appendQueryParameter("font_color", formattedTextColor)
                                .build()
                                .getQuery();

                        try (
                                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                        connection.getOutputStream()
                                )
                        ) {
                                bufferedOutputStream.write(
                                        content.getBytes(StandardCharsets.UTF_8)
                                );
                                bufferedOutputStream.flush();
                        } catch (IOException e) {
                                // Disconnects before rethrowing, so a failed write does not leave
                                // the connection open.
                                connection.disconnect();
                                throw e;
                        }

                        // Handle any error responses.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                // Reads the error body before disconnecting, then uses it as the
                                // IOException message so the caller sees the server's reason.
                                try {
                                        InputStream errorStream = connection.getErrorStream();
                                        message =
                                                ApiClient.readAll(errorStream);
                                } finally {
                                        connection.disconnect();
                                }

                                throw new IOException(new String(message, StandardCharsets.UTF_8));
                        }

                        Drawable image = null;
                        try {
                                // Decode the response stream into a drawable.
                                image = Drawable.createFromStream(connection.getInputStream(), null);
                        } finally {
                                //Make sure we disconnect the service connection.
                                connection.disconnect();
                        }

                        return image;
                }
        }


    }

}
