/*
 * Describes a stored purchase: its own id, the id of the product it belongs to, its SKU, item and
 * product types, creation date, an integer state and a developer payload string.
 */
package au.com.ixmelix.android.billing.v3.domain;

import java.util.Date;

public interface IPurchase {
    Integer getId();

    void setId(Integer id);

    Integer getProductId();

    void setProductId(Integer productId);

    String getItemType();

    void setItemType(String itemType);

    String getSku();

    void setSku(String sku);

    Date getCreated();

    void setCreated(Date created);

    String getProductType();

    void setProductType(String productType);

    Integer getState();

    void setState(Integer state);

    String getDeveloperPayload();

    void setDeveloperPayload(String developerPayload);
}
