/*
 * Adds a category and sub-category to the shared Product and orders training programs by the
 * difficulty word in their description. compareTo maps each description to a level through
 * getProductLevel and compares those levels. Any pair that is not both TRAINING_PROGRAM compares
 * as equal.
 */
package au.com.ixmelix.android.megathlon.free.billing;

import au.com.ixmelix.android.billing.v3.domain.IProduct;
import au.com.ixmelix.android.billing.v3.domain.Product;

public class MegathlonProduct extends Product {

    public enum Category {
        TRAINING_PROGRAM, TOOL;
    }

    public enum SubCategory {
        SPRINT_AQUATHLON, OLYMPIC_AQUATHLON, SPRINT_DUATHLON, OLYMPIC_DUATHLON, BLANK_TEMPLATE, HALF_SPRINT_TRIATHLON, SPRINT_TRIATHLON, OLYMPIC_TRIATHLON, HALF_IRONMAN, IRONMAN, TOOL;
    }

    private Category category;
    private SubCategory subCategory;

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public SubCategory getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(SubCategory subCategory) {
        this.subCategory = subCategory;
    }

    public boolean hasBeenPurchased() {
        return super.hasBeenPurchased();
    }

    @Override
    public int compareTo(IProduct another) {
        // The argument must be a MegathlonProduct, and both categories must be non-null, or the
        // cast or the equals call fails.
        MegathlonProduct anotherProduct = (MegathlonProduct) another;

        int compareTo = 0;
        if (category.equals(Category.TRAINING_PROGRAM)
                && anotherProduct.category.equals(Category.TRAINING_PROGRAM)) {

            Integer thisProductLevel = getProductLevel(getDescription());
            Integer anotherProductLevel = anotherProduct.getProductLevel(another.getDescription());

            compareTo = thisProductLevel.compareTo(anotherProductLevel);
        }

        return compareTo;
    }

    /**
     * Checks words in order, so the first match wins: "easy" gives 10, "intermediate" 20,
     * "advanced" 30 and anything else 0. For example, "intermediate to advanced" gives 20 and
     * sorts before a description that only says advanced.
     */
    private Integer getProductLevel(String description) {
        return description.contains("easy") ? 10 : description.contains("intermediate") ? 20
                : description.contains("advanced") ? 30 : 0;
    }

    @Override
    public String toString() {
        return String
                .format("MegathlonProduct [id=%s, sku=%s, category=%s, subCategory=%s, referenceId=%s]",
                        getId(), getSku(), getCategory(), getSubCategory(), getReferenceId());
    }

}
