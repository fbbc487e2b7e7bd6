/*
 * Defines an entity with an id and a name that can be put in a Parcel, with an immutable
 * implementation. The creator reads the id and then the name, matching writeToParcel. Equality and
 * hashing both use only the id, so two entities with the same id but different names are equal and
 * hash alike.
 */
package app.cards2;

import android.os.Parcel;
import android.os.Parcelable;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;
import app.parcel.TypedParcelableCreator;

public interface NamedEntity extends Parcelable, Named {

    static final class NamedEntityImpl implements NamedEntity {

        public static final Parcelable.Creator<NamedEntity.NamedEntityImpl> CREATOR = new TypedParcelableCreator<NamedEntity.NamedEntityImpl>(NamedEntity.NamedEntityImpl.class) {
            @Override
            public NamedEntity.NamedEntityImpl createFromParcel(Parcel source, ClassLoader loader) {
                Identifier id = (Identifier) source.readValue(loader);

                String name = (String) source.readValue(loader);

                return new NamedEntity.NamedEntityImpl(id, name);
            }
        };

        public final Identifier id;

        public final String name;

        public NamedEntityImpl(Identifier pId, String pName) {
            id = pId;
            name = pName;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            else if (!(obj instanceof NamedEntity.NamedEntityImpl)) {
                return false;
            }

            NamedEntity.NamedEntityImpl other = (NamedEntity.NamedEntityImpl) obj;
            // The name is ignored here; any object that is not a NamedEntityImpl gives false.
            return id.equals(other.id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public Identifier getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int hashCode() {
            // Hashes the id alone so it stays consistent with equals.
            return id.hashCode();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeValue(id);
            out.writeValue(name);
        }

        @Override
        public String toString() {
            // Needs a non-null name; the result is the name itself.
            return name.toString();
        }
    }

}
