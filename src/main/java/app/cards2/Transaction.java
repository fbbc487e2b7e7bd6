/*
 * Defines a transaction that can be put in a Parcel, with a mutable implementation holding id,
 * amount, account, category, date and description. Reading and writing share one order: id,
 * amount, account, category, date, description. The parcel creator is the only caller of the
 * private reading constructor.
 */
package app.cards2;

import android.os.Parcel;
import android.os.Parcelable;

import e.g.f.l.ids.Identifier;
import app.parcel.TypedParcelableCreator;

import java.math.BigDecimal;
import java.util.Date;

public interface Transaction extends Parcelable {

    static class TransactionImpl implements Transaction {

        public static final Parcelable.Creator<TransactionImpl> CREATOR = new TypedParcelableCreator<TransactionImpl>(TransactionImpl.class) {
            @Override
            public TransactionImpl createFromParcel(Parcel source, ClassLoader loader) {
                return new TransactionImpl(source, loader);
            }
        };

        public BigDecimal amount;

        public Account account;

        /**
         * A different Account type from the one in this package, carried as the transaction's
         * category.
         */
        public app.account.model.Account category;

        public CharSequence description;

        public Date date;

        public Identifier id;

        /**
         * Each cast assumes the value written at the same position, so reordering either side
         * breaks the round trip.
         */
        private TransactionImpl(Parcel pSource, ClassLoader pLoader) {
            id = (Identifier) pSource.readValue(pLoader);

            amount = (BigDecimal) pSource.readValue(pLoader);

            account = (Account) pSource.readValue(pLoader);

            category = (app.account.model.Account) pSource.readValue(pLoader);

            date = (Date) pSource.readValue(pLoader);

            description = (CharSequence) pSource.readValue(pLoader);
        }

        public TransactionImpl() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        public void setDate(Date pDate) {
            date = pDate;
        }

        public void setId(Identifier pId) {
            id = pId;
        }

        @Override
        public void writeToParcel(Parcel pDest, int pFlags) {
            // The account goes through writeValue as a Parcelable and is restored by its own
            // creator.
            pDest.writeValue(id);

            pDest.writeValue(amount);

            pDest.writeValue(account);

            pDest.writeValue(category);

            pDest.writeValue(date);

            pDest.writeValue(description);
        }
    }
}
