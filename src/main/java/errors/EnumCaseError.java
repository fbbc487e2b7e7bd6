package errors;

import app.util.StringUtils;

/**
 * Thrown when a switch on an enum does not handle the given value.
 */
public class EnumCaseError extends AssertionError {

    /**
     * value must not be null. As an Error, this escapes catch (Exception) blocks.
     */
    public EnumCaseError(Enum value) {
        super(StringUtils.newBuilder("missing case in switch on enum value. unhandled value: ")
                .append(value.name())
                .append(". enum class: ")
                .append(value.getDeclaringClass().getCanonicalName())
                .toString());
    }

}
