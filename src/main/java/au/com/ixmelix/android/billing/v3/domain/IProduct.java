/*
 * Describes a purchasable product record with id, SKU, name, description and reference id, plus a
 * list of attached purchases and a query for whether it has been purchased.
 */
package au.com.ixmelix.android.billing.v3.domain;

import java.util.List;

public interface IProduct {
    Integer getId();

    void setId(Integer id);

    String getSku();

    void setSku(String sku);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    void setReferenceId(Integer referenceId);

    Integer getReferenceId();

    void addPurchase(IPurchase purchase);

    boolean hasBeenPurchased();

    void setPurchases(List<IPurchase> purchases);

    List<IPurchase> getPurchases();
}
