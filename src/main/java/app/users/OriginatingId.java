/*
 * An originating identifier with a name and two switches that say whether it may be used for ACH
 * and for wires. PaymentGroups filters lists of these by those switches.
 */
package app.users;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

import java.util.Objects;

public class OriginatingId implements Named {

    public Identifier originatingId;
    public String name;
    public boolean achUseEnabled = false;
    public boolean wireUseEnabled = false;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Accepts subclasses too. this.name and this.originatingId must be non-null, since equals
        // is called on them.
        if (!OriginatingId.class.isAssignableFrom( obj.getClass() ) ) {
            return false;
        }
        final OriginatingId other = (OriginatingId) obj;
        if (!this.name.equals(other.name)) {
            return false;
        } else if (!this.originatingId.equals(other.originatingId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects share a hash.
        return Objects.hash(name, originatingId);
    }

    @Override
    public Identifier getId() {
        return originatingId;
    }

    @Override
    public String getName() {
        return name;
    }
}
