/*
 * Maps fixed string keys (training plan and phase names, activity types, test purchase
 * identifiers, tool names) to Android string resource ids, so stored or coded names can be shown
 * in the user's language. The map is filled once in the static initializer and only read
 * afterwards. Lookups differ in how they treat an unknown key: getString returns the key itself,
 * getInteger returns null, and getOrFail throws. getByUnit adds a "_kms" or "_miles" suffix to
 * choose the description that matches the user's distance unit. If neither variant is mapped, it
 * falls back to the text as given.
 */
package au.com.ixmelix.android.triathlon.free.activity.resources;

import android.content.Context;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;

import java.util.HashMap;
import java.util.Map;

public class StringResources {

    /**
     * The map is private and only written inside the static initializer, so every caller reads the
     * same fixed set of entries.
     */
    private static Map<String, Integer> map = new HashMap<>();

    static {
        // Only phase 1 has race focus variants. A lookup such as getString for
        // "phase_2_race_focus" finds no entry and returns the raw key.
        map.put("phase_1", R.string.phase_1);
        map.put("phase_1_recovery", R.string.phase_1_recovery);
        map.put("phase_1_race_focus", R.string.phase_1_race_focus);
        map.put("phase_1_race_focus_recovery", R.string.phase_1_race_focus_recovery);
        map.put("phase_1_event_week", R.string.phase_1_event_week);

        map.put("phase_2", R.string.phase_2);
        map.put("phase_2_recovery", R.string.phase_2_recovery);
        map.put("phase_2_event_week", R.string.phase_2_event_week);

        map.put("phase_3", R.string.phase_3);
        map.put("phase_3_recovery", R.string.phase_3_recovery);
        map.put("phase_3_event_week", R.string.phase_3_event_week);

        map.put("heart_rate_zones_calculator", R.string.heart_rate_zones_calculator);
        map.put("heart_rate_zones_calculator_description", R.string.heart_rate_zones_calculator_description);

        map.put("backup_import", R.string.backup_import);
        map.put("backup_import_description", R.string.backup_import_description);

        map.put("race_checklist", R.string.race_checklist);
        map.put("race_checklist_description", R.string.race_checklist_description);

        map.put("plan_exporter", R.string.plan_exporter);
        map.put("plan_exporter_description", R.string.plan_exporter_description);

        map.put("training_fatigue_calculator", R.string.training_fatigue_calculator);
        map.put("training_fatigue_calculator_description", R.string.training_fatigue_calculator_description);

        map.put("running_shoes", R.string.running_shoes);
        map.put("running_shoes_description", R.string.running_shoes_description);

        // The blank template description exists only in unit-specific forms, so it must be reached
        // through getByUnit. A plain getString for "blank_template_description" returns the key
        // unchanged.
        map.put("blank_template", R.string.blank_template);
        map.put("blank_template_description_kms", R.string.blank_template_description_kms);
        map.put("blank_template_description_miles", R.string.blank_template_description_miles);

        // These two names have no description entries, so getByUnit given their description keys
        // returns the text as passed.
        map.put("half_sprint_triathlon", R.string.half_sprint_triathlon);
        map.put("sprint_triathlon", R.string.sprint_triathlon);

        // Each plan follows the pattern name, name_description_kms, name_description_miles. For
        // example, getByUnit with unit "KMS" and text "half_sprint_easy_description" builds
        // "half_sprint_easy_description_kms" and finds it here.
        map.put("half_sprint_easy", R.string.half_sprint_easy);
        map.put("half_sprint_easy_description_kms", R.string.half_sprint_easy_description_kms);
        map.put("half_sprint_easy_description_miles", R.string.half_sprint_easy_description_miles);

        map.put("half_sprint_intermediate", R.string.half_sprint_intermediate);
        map.put("half_sprint_intermediate_description_kms", R.string.half_sprint_intermediate_description_kms);
        map.put("half_sprint_intermediate_description_miles", R.string.half_sprint_intermediate_description_miles);

        map.put("half_sprint_advanced", R.string.half_sprint_advanced);
        map.put("half_sprint_advanced_description_kms", R.string.half_sprint_advanced_description_kms);
        map.put("half_sprint_advanced_description_miles", R.string.half_sprint_advanced_description_miles);

        map.put("sprint_triathlon_easy", R.string.sprint_triathlon_easy);
        map.put("sprint_triathlon_easy_description_kms", R.string.sprint_triathlon_easy_description_kms);
        map.put("sprint_triathlon_easy_description_miles", R.string.sprint_triathlon_easy_description_miles);

        map.put("sprint_triathlon_intermediate", R.string.sprint_triathlon_intermediate);
        map.put("sprint_triathlon_intermediate_description_kms", R.string.sprint_triathlon_intermediate_description_kms);
        map.put("sprint_triathlon_intermediate_description_miles", R.string.sprint_triathlon_intermediate_description_miles);

        map.put("sprint_triathlon_advanced", R.string.sprint_triathlon_advanced);
        map.put("sprint_triathlon_advanced_description_kms", R.string.sprint_triathlon_advanced_description_kms);
        map.put("sprint_triathlon_advanced_description_miles", R.string.sprint_triathlon_advanced_description_miles);

        map.put("olympic_triathlon_easy", R.string.olympic_triathlon_easy);
        map.put("olympic_triathlon_easy_description_kms", R.string.olympic_triathlon_easy_description_kms);
        map.put("olympic_triathlon_easy_description_miles", R.string.olympic_triathlon_easy_description_miles);

        map.put("olympic_triathlon_intermediate", R.string.olympic_triathlon_intermediate);
        map.put("olympic_triathlon_intermediate_description_kms", R.string.olympic_triathlon_intermediate_description_kms);
        map.put("olympic_triathlon_intermediate_description_miles", R.string.olympic_triathlon_intermediate_description_miles);

        map.put("olympic_triathlon_advanced", R.string.olympic_triathlon_advanced);
        map.put("olympic_triathlon_advanced_description_kms", R.string.olympic_triathlon_advanced_description_kms);
        map.put("olympic_triathlon_advanced_description_miles", R.string.olympic_triathlon_advanced_description_miles);

        map.put("half_ironman_easy", R.string.half_ironman_easy);
        map.put("half_ironman_easy_description_kms", R.string.half_ironman_easy_description_kms);
        map.put("half_ironman_easy_description_miles", R.string.half_ironman_easy_description_miles);

        map.put("half_ironman_intermediate", R.string.half_ironman_intermediate);
        map.put("half_ironman_intermediate_description_kms", R.string.half_ironman_intermediate_description_kms);
        map.put("half_ironman_intermediate_description_miles", R.string.half_ironman_intermediate_description_miles);

        map.put("half_ironman_advanced", R.string.half_ironman_advanced);
        map.put("half_ironman_advanced_description_kms", R.string.half_ironman_advanced_description_kms);
        map.put("half_ironman_advanced_description_miles", R.string.half_ironman_advanced_description_miles);

        map.put("ironman_easy", R.string.ironman_easy);
        map.put("ironman_easy_description_kms", R.string.ironman_easy_description_kms);
        map.put("ironman_easy_description_miles", R.string.ironman_easy_description_miles);

        map.put("ironman_intermediate", R.string.ironman_intermediate);
        map.put("ironman_intermediate_description_kms", R.string.ironman_intermediate_description_kms);
        map.put("ironman_intermediate_description_miles", R.string.ironman_intermediate_description_miles);

        map.put("ironman_advanced", R.string.ironman_advanced);
        map.put("ironman_advanced_description_kms", R.string.ironman_advanced_description_kms);
        map.put("ironman_advanced_description_miles", R.string.ironman_advanced_description_miles);

        // Aquathlon and duathlon plans have only easy and advanced levels. Intermediate keys for
        // them are not mapped and fall back to the raw key.
        map.put("sprint_aquathlon_easy", R.string.sprint_aquathlon_easy);
        map.put("sprint_aquathlon_easy_description_kms", R.string.sprint_aquathlon_easy_description_kms);
        map.put("sprint_aquathlon_easy_description_miles", R.string.sprint_aquathlon_easy_description_miles);

        map.put("sprint_aquathlon_advanced", R.string.sprint_aquathlon_advanced);
        map.put("sprint_aquathlon_advanced_description_kms", R.string.sprint_aquathlon_advanced_description_kms);
        map.put("sprint_aquathlon_advanced_description_miles", R.string.sprint_aquathlon_advanced_description_miles);

        map.put("olympic_aquathlon_easy", R.string.olympic_aquathlon_easy);
        map.put("olympic_aquathlon_easy_description_kms", R.string.olympic_aquathlon_easy_description_kms);
        map.put("olympic_aquathlon_easy_description_miles", R.string.olympic_aquathlon_easy_description_miles);

        map.put("olympic_aquathlon_advanced", R.string.olympic_aquathlon_advanced);
        map.put("olympic_aquathlon_advanced_description_kms", R.string.olympic_aquathlon_advanced_description_kms);
        map.put("olympic_aquathlon_advanced_description_miles", R.string.olympic_aquathlon_advanced_description_miles);

        map.put("sprint_duathlon_easy", R.string.sprint_duathlon_easy);
        map.put("sprint_duathlon_easy_description_kms", R.string.sprint_duathlon_easy_description_kms);
        map.put("sprint_duathlon_easy_description_miles", R.string.sprint_duathlon_easy_description_miles);

        map.put("sprint_duathlon_advanced", R.string.sprint_duathlon_advanced);
        map.put("sprint_duathlon_advanced_description_kms", R.string.sprint_duathlon_advanced_description_kms);
        map.put("sprint_duathlon_advanced_description_miles", R.string.sprint_duathlon_advanced_description_miles);

        map.put("olympic_duathlon_easy", R.string.olympic_duathlon_easy);
        map.put("olympic_duathlon_easy_description_kms", R.string.olympic_duathlon_easy_description_kms);
        map.put("olympic_duathlon_easy_description_miles", R.string.olympic_duathlon_easy_description_miles);

        map.put("olympic_duathlon_advanced", R.string.olympic_duathlon_advanced);
        map.put("olympic_duathlon_advanced_description_kms", R.string.olympic_duathlon_advanced_description_kms);
        map.put("olympic_duathlon_advanced_description_miles", R.string.olympic_duathlon_advanced_description_miles);

        map.put("half_sprint_off_season_easy", R.string.half_sprint_off_season_easy);
        map.put("half_sprint_off_season_easy_description_kms", R.string.half_sprint_off_season_easy_description_kms);
        map.put("half_sprint_off_season_easy_description_miles", R.string.half_sprint_off_season_easy_description_miles);

        // These keys contain dots, but their resource names use underscores. This map is the only
        // link between them, so the keys must match exactly.
        map.put("android.test.purchased", R.string.android_test_purchased);
        map.put("android.test.canceled", R.string.android_test_canceled);
        map.put("android.test.refunded", R.string.android_test_refunded);
        map.put("android.test.item_unavailable", R.string.android_test_item_unavailable);

        // Keys are matched exactly and are case-sensitive. "Bike" resolves, but "bike" or "Bike "
        // is returned unchanged by getString.
        map.put("Bike", R.string.cycling);
        map.put("Run", R.string.running);
        map.put("Swim", R.string.swimming);
        map.put("Weights", R.string.weights);
        map.put("Others", R.string.others);
        map.put("Injury", R.string.injury);

        // Keys may contain spaces. They must match the stored text character for character.
        map.put("Transition 1", R.string.transition_1);
        map.put("Transition 2", R.string.transition_2);

        map.put("No training", R.string.no_training_day);
        map.put("Triathlon Day", R.string.triathlon_day);

        // These two keys name body metric types and resolve the same way as activity names.
        map.put("Weight", R.string.weight);
        map.put("Sleep Hours", R.string.sleep_hours);

        map.put("weight_tracker", R.string.weight_tracker);
        map.put("weight_tracker_description", R.string.weight_tracker_description);
    }

    /**
     * The unit is compared with the name of MeasurementUnitEnum.KMS. Any other value, miles or
     * not, gets the "_miles" suffix, and a null unit throws NullPointerException from equals. For
     * example, unit "KMS" with text "ironman_easy_description" yields the localized
     * "ironman_easy_description_kms". Text "Bike" yields "Bike_kms", which is unmapped, so "Bike"
     * is returned without translation.
     */
    public static String getByUnit(Context context, String unit, String text) {
        String textUnitKey = text + (unit.equals(MeasurementUnitEnum.KMS.name()) ? "_kms" : "_miles");

        // The first lookup only tests whether the key is mapped. getString then repeats the lookup
        // to resolve the text.
        if (getInteger(textUnitKey) != null) {
            return getString(context, textUnitKey);
        } else {
            // The fallback returns the text itself, not getString(text), so even a key mapped
            // without a suffix is left untranslated here.
            return text;
        }
    }

    /**
     * Retrieve the string from <i>strings.xml</i> resource file. In case the resource is not found, return the name itself.
     */
    public static String getString(Context context, String name) {
        Integer resource = map.get(name);
        if (resource == null) {
            return name;
        } else {
            // The resource is resolved through the given context, so the result follows that
            // context's current locale.
            return context.getString(resource);
        }
    }

    /**
     * Retrieve the resource id from <i>strings.xml</i> resource file, or null if not mapped.
     */
    public static Integer getInteger(String name) {
        // The result is null for unmapped keys. A caller that unboxes it to int will then throw
        // NullPointerException.
        return map.get(name);
    }

    /**
     * Retrieve the resource id from <i>strings.xml</i> resource file. In case the resource is not found, raise an exception.
     */
    public static int getOrFail(String name) {
        Integer resource = map.get(name);
        if (resource == null) {
            // IllegalAccessError is an Error, not an Exception, so a catch of Exception around
            // this call does not intercept it.
            throw new IllegalAccessError(String.format("Resource name [%s] could not be found.", name));
        } else {
            // The mapped Integer is unboxed to the int return type. It is never null here because
            // of the check above.
            return resource;
        }
    }
}
