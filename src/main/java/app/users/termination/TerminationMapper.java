/*
 * Translates termination types between SAMI names and internal names. fromSami and toSami are
 * inverses over the same three values, with "UntilCanceled" shared by both sides.
 */
package app.users.termination;
import app.util.StringUtils;


public class TerminationMapper {

  public static String fromSami(final String terminationType) {
    if (terminationType.equals("UntilEndDate")) {
      return "UntilButNotAfterDate";
    }

    if (terminationType.equals("UntilTotalPayments")) {
      return "UntilTotalTransfersMade";
    }

    if (terminationType.equals("UntilCanceled")) {
      return "UntilCanceled";
    }

    // Matching is exact and case-sensitive. Any other value throws IllegalArgumentException, and
    // null throws NullPointerException from equals.
    throw new IllegalArgumentException(StringUtils.concat("Unsupported termination type provided by SAMI: ", terminationType));

  }

  public static String toSami(final String terminationType) {
    if (terminationType.equals("UntilButNotAfterDate")) {
      return "UntilEndDate";
    }

    if (terminationType.equals("UntilTotalTransfersMade")) {
      return "UntilTotalPayments";
    }

    if (terminationType.equals("UntilCanceled")) {
      return "UntilCanceled";
    }

    throw new IllegalArgumentException(StringUtils.concat("Unsupported termination type provided internally: ", terminationType));
  }

}
