/*
 * Carries the display settings of one loan form step: its type, length limit, enabled, read-only,
 * visibility and hidden flags, and the step types it depends on. A Builder supplies the defaults
 * and the required steps, and build() copies them into a FieldConfig whose mutable flags are
 * public so they can be rewritten in place after construction.
 */
package app.loans.state;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldConfig
{

    public final int stepType;
    public       int maxLength;
    public       boolean enabled;
    public final boolean readOnly;
    public       boolean visible;
    public       boolean hidden;

    /**
     * Step types that must have a value before this step is shown.
     */
    public final   Set<Integer> requiredSteps;

    private FieldConfig( Builder builder ) {
        this.stepType = builder.stepType;
        this.maxLength = builder.maxLength;
        this.enabled = builder.enabled;
        this.readOnly = builder.readOnly;
        this.visible = builder.readOnly;
        this.hidden = builder.hidden;
        // The set is the builder's own instance, so steps added to the builder after build() also
        // appear here.
        this.requiredSteps = builder.elements;
    }

    public static class Builder
    {
        public final   int         stepType;
        public         int         maxLength;
        public         boolean     enabled;
        public         boolean     readOnly;
        public         boolean     hidden;
        public final   Set<Integer> elements;

        /**
         * Set the step type that the config displays
         */
        public Builder( int stepType ) {
            this.stepType = stepType;
            // Starts at -1; updateSteps later keeps the larger of this and an offset, and
            // NoteLengthValidator treats zero or below as no length limit.
            this.maxLength = -1;

            this.elements = new HashSet<>();
            this.enabled = true;
            // Steps are read-only by default; clear readOnly on the builder before build() to
            // change that.
            this.readOnly = true;
            this.hidden = false;
        }

        public Builder requireSteps( Integer... steps ) {
            // The steps go into a set, so a step listed twice counts once.
            List<Integer> list = Arrays.asList( steps );
            this.elements.addAll( list );
            return this;
        }

        public FieldConfig build() {
            return new FieldConfig( this );
        }
    }
}
