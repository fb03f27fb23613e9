/*
 * Local store product holding its identifiers and the purchases attached to it. Whether it counts
 * as bought depends only on that list being non-empty.
 */
package au.com.ixmelix.android.billing.v3.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the local store, holding the purchases attached to it.
 */
public class Product implements IProduct, Comparable<IProduct> {

    private Integer id;
    private String sku;
    private String name;
    private String description;
    private Integer referenceId;

    /**
     * Starts empty rather than null, so purchases can be added at once.
     */
    private List<IPurchase> purchases = new ArrayList<IPurchase>();

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setReferenceId(Integer referenceId) {
        this.referenceId = referenceId;
    }

    @Override
    public Integer getReferenceId() {
        return referenceId;
    }

    @Override
    public void addPurchase(IPurchase purchase) {
        // Adds to whatever list is current, including one handed to setPurchases; a fixed-size or
        // unmodifiable list would throw here.
        purchases.add(purchase);
    }

    @Override
    public boolean hasBeenPurchased() {
        // Any attached purchase counts, whatever its state; a null list set through setPurchases
        // makes this throw NullPointerException.
        return !purchases.isEmpty();
    }

    @Override
    public void setPurchases(List<IPurchase> purchases) {
        // Keeps the caller's list itself, so later changes made through either reference are
        // shared.
        this.purchases = purchases;
    }

    @Override
    public List<IPurchase> getPurchases() {
        return purchases;
    }

    /**
     * Orders products by name.
     */
    @Override
    public int compareTo(IProduct another) {
        // A null name on this product throws NullPointerException; String comparison is
        // case-sensitive by character code, so "apple" sorts after "Zebra".
        return name.compareTo(another.getName());
    }

}
