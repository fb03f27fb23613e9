/*
 * Picks a random display color from a fixed list of thirteen color resources, resolving the chosen
 * resource id to a color value through the supplied Context. The list is filled once in the
 * constructor, and numberOfColors caches its size as the bound for the random index.
 */
package au.com.ixmelix.android.common.color;

import android.content.Context;

import au.com.ixmelix.android.common.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public final class ColorRandomPicker {

    private Context context;
    private int numberOfColors = 0;

    private List<Integer> colors = new ArrayList<Integer>();

    public ColorRandomPicker(Context context) {
        colors.add(R.color.blue);
        colors.add(R.color.black);
        colors.add(R.color.red);
        colors.add(R.color.green);
        colors.add(R.color.orange);
        colors.add(R.color.light_blue);
        colors.add(R.color.brown);
        colors.add(R.color.grey);
        colors.add(R.color.violet);
        colors.add(R.color.white);
        colors.add(R.color.yellow);
        colors.add(R.color.light_green);
        colors.add(R.color.turquoise);

        numberOfColors = colors.size();

        this.context = context;
    }

    public int pick() {
        // A new generator seeded with the current time in milliseconds is made on every call, and
        // nextInt(13) yields an index from 0 to 12.
        Random generator = new Random(new Date().getTime());
        return context.getResources().getColor(colors.get(generator.nextInt(numberOfColors)));
    }

    /**
     * Compares resolved color values, not resource ids, and keeps calling pick until the result
     * differs from differentTo.
     */
    public int pick(int differentTo) {
        int color = 0;
        do {
            color = pick();
        } while (color == differentTo);
        return color;
    }

}
