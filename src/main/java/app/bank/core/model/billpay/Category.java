/*
 * A payment category with its subcategories; equality depends only on categoryId.
 */
package app.bank.core.model.billpay;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable, Named {

    public String categoryId;
    public String name;
    public List<Subcategory> subcategories;

    @Override
    public boolean equals(Object o) {
        // Compares Identifiers built from each side's categoryId, so two categories with the same
        // id are equal whatever their names or subcategories.
        return (o instanceof Category) && getId().equals((((Category) (o)).getId()));
    }

    @Override
    public Identifier getId() {
        return new Identifier(categoryId);
    }

    @Override
    public String getName() {
        return name;
    }
}
