/*
 * Wraps a converted control result with its id, its display order and a title taken from string
 * resources. TitledCardControlConverter looks up the string resource whose name is the control's
 * displayTextKey and uses the control's eventType as the order. It passes the raw value to the
 * delegate converter. A missing resource throws IllegalArgumentException before the delegate is
 * called.
 */
package app.cards;

import app.alias.ResourceProvider;
import app.cards.controls2.CardControl;
import e.g.f.l.ids.Identifier;
import app.res.Analytics;
import app.value.convert.ThrowingConverter;

import java.io.Serializable;

public final class TitledCardControl<T extends CardResult>
        implements Serializable {

    public final CharSequence title;
    public final Identifier type;
    /**
     * Set from the control's eventType by the converter.
     */
    public final int order;
    public final T control;

    public TitledCardControl(
            Identifier type,
            int order,
            CharSequence title,
            boolean readOnly,
            T value
    ) {
        this.type = type;
        this.order = order;
        this.title = title;
        this.control = value;
    }


    public static final class TitledCardControlConverter<
            A extends CardControl.CardControlValue,
            B extends CardResult
            >
            implements ThrowingConverter<CardControl<A>, TitledCardControl<B>, Throwable> {

        public final ThrowingConverter<A, B, Throwable> delegate;

        public TitledCardControlConverter(ThrowingConverter<A, B, Throwable> delegate) {
            this.delegate = delegate;
        }

        @Override
        public TitledCardControl<B> convert(CardControl<A> in) {
            // Convert the card alias into the cards display title.
            ResourceProvider r = ResourceProvider.instance;
            String alias = in.displayTextKey;
            // Looks the resource up by name; a result of 0 is treated as not found.
            int aliasId = Analytics.getResourceId(r.context, "string", alias);
            if (aliasId == 0) {
                throw new IllegalArgumentException("alias not found - " + alias);
            }
            String title = r.getText(aliasId);

            return new TitledCardControl<>(
                    in.id,
                    in.eventType,
                    title,
                    in.readOnly,
                    delegate.convert(in.value)
            );
        }
    }

}
