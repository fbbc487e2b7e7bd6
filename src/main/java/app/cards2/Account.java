/*
 * Defines a named account that can travel in an Android Parcel, with a mutable implementation
 * holding id, name, number, nickname and a linked entity. Writing and reading must use the same
 * field order: id, name, account number, nickname, linked entity. Changing one side without the
 * other shifts every later value. The parcel creator rebuilds instances through the reading
 * constructor with the class loader it is given.
 */
package app.cards2;

import android.os.Parcel;
import android.os.Parcelable;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;
import app.parcel.TypedParcelableCreator;

public interface Account extends Parcelable, Named {

    static final class AccountImpl implements Account {

        public static final Parcelable.Creator<Account.AccountImpl> CREATOR = new TypedParcelableCreator<Account.AccountImpl>(Account.AccountImpl.class) {
            @Override
            public Account.AccountImpl createFromParcel(Parcel source, ClassLoader loader) {
                return new Account.AccountImpl(source, loader);
            }
        };

        public String accountNumber;

        public Identifier id;

        public NamedEntity linkedEntity;

        public String name;

        public String nickname;

        /**
         * Empty constructor for building an account field by field.
         */
        public AccountImpl() {

        }

        public AccountImpl(Parcel pSource, ClassLoader pLoader) {
            // Mirrors writeToParcel exactly; each readValue cast assumes the value written at that
            // position.
            id = (Identifier) pSource.readValue(pLoader);

            name = (String) pSource.readValue(pLoader);

            accountNumber = (String) pSource.readValue(pLoader);

            nickname = (String) pSource.readValue(pLoader);

            linkedEntity = (NamedEntity) pSource.readValue(pLoader);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getAccountNumber() {
            return accountNumber;
        }

        @Override
        public Identifier getId() {
            return id;
        }

        @Override
        public void setId(Identifier id) {
            this.id = id;
        }

        @Override
        public NamedEntity getLinkedEntity() {
            return linkedEntity;
        }

        /**
         * The display name is the plain name; the nickname is not used here.
         */
        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getNickname() {
            return nickname;
        }

        public void setNickname(String pName) {
            nickname = pName;
        }

        @Override
        public void writeToParcel(Parcel pDest, int pFlags) {
            // The linked entity is itself Parcelable, so writeValue nests it and the reading
            // constructor restores it with the same loader.
            pDest.writeValue(id);

            pDest.writeValue(name);

            pDest.writeValue(accountNumber);

            pDest.writeValue(nickname);

            pDest.writeValue(linkedEntity);
        }
    }

    NamedEntity getLinkedEntity();

    String getAccountNumber();

    @Override
    Identifier getId();

    void setId(Identifier pId);

    String getDisplayName();

    String getNickname();
}
