/*
 * Mutable key made of an account id, type and suffix. Equality and hashing use only the id and the
 * suffix, so two keys that differ only in type are equal and land in the same hash bucket.
 */
package app.model;

public final class AccountKey {
  public String accountId;
  public String accountType;
  public String accountSuffix;

  public AccountKey(String accountId, String accountType, String accountSuffix) {
    this.accountId = accountId;
    this.accountType = accountType;
    this.accountSuffix = accountSuffix;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    if (o instanceof AccountKey) {
      AccountKey other = (AccountKey) o;
      // accountId must be non-null on this key, or this call throws NullPointerException.
      if (!this.accountId.equals(other.accountId)) {
        return false;
      }
      // Two null suffixes count as equal; a null suffix never equals a non-null one.
      if (this.accountSuffix != null) {
        return this.accountSuffix.equals(other.accountSuffix);
      } else if (other.accountSuffix != null) {
        return false;
      }

      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Example: id "A" with a null suffix hashes to "A".hashCode() * 31 + 0, and the type never
    // enters the sum, which keeps hashCode consistent with equals.
    int result = this.accountId.hashCode() * 31;
    result += this.accountSuffix != null ? this.accountSuffix.hashCode() : 0;
    return result;
  }
}
