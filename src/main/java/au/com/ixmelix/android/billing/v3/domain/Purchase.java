/*
 * Plain mutable record of one stored purchase, with a getter and setter per field and no checks.
 * Nothing here ties productId to the Product the purchase is added to.
 */
package au.com.ixmelix.android.billing.v3.domain;

import java.util.Date;

/**
 * One purchase row of the local store, linked to its product through productId.
 */
public class Purchase implements IPurchase {

    /**
     * Boxed, so it is null until set.
     */
    private Integer id;
    private Integer productId;
    private String itemType;
    private String sku;
    /**
     * Held by reference, as the setter stores the given Date object itself.
     */
    private Date created;
    private String productType;
    /**
     * Boxed and unchecked, so it may be null; unboxing it into an int would then throw
     * NullPointerException.
     */
    private Integer state;
    private String developerPayload;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getProductId() {
        return productId;
    }

    @Override
    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    @Override
    public String getItemType() {
        return itemType;
    }

    @Override
    public void setItemType(String itemType) {
        this.itemType = itemType;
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
    public Date getCreated() {
        return created;
    }

    @Override
    public void setCreated(Date created) {
        // Changing the passed Date object afterwards changes this purchase's creation time too,
        // since no copy is taken.
        this.created = created;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    @Override
    public void setProductType(String productType) {
        this.productType = productType;
    }

    @Override
    public Integer getState() {
        return state;
    }

    @Override
    public void setState(Integer state) {
        this.state = state;
    }

    @Override
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

}
