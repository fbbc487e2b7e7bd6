package app.cards;

import app.res.Analytics;

/**
 * The panel of a card's controls.
 */
public final class CardControlPanel {

    private CardControlPanel() {
    }

    /**
     * Events raised by the panel's controls.
     */
    public static final class Events {

        private Events() {
        }

        /**
         * Logs the use of a control; the control's order is its analytics event id.
         */
        public static void onControlEvent(final Void event, final TitledCardControl<?> control) {
            Analytics.getReporter().logLevel(control.order);
        }
    }
}
