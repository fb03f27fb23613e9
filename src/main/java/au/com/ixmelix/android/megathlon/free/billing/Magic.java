/*
 * Returns one string made by joining six fixed parts in order, first through sixth, with no
 * separator; the class cannot be instantiated.
 */
package au.com.ixmelix.android.megathlon.free.billing;

public final class Magic {

    private Magic() {
    }

    public static String getMagic() {
        String first = "YOUR_LICENSE_KEY_PART_1";

        String second = "YOUR_LICENSE_KEY_PART_2";

        String third = "YOUR_LICENSE_KEY_PART_3";

        String fourth = "YOUR_LICENSE_KEY_PART_4";

        String fifth = "YOUR_LICENSE_KEY_PART_5";

        String sixth = "YOUR_LICENSE_KEY_PART_6";

        return first + second + third + fourth + fifth + sixth;
    }

}
