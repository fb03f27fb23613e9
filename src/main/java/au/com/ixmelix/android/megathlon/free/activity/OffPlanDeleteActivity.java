/*
 * Lists the off-plan activities of the event date, each with a checkbox, and deletes the checked
 * ones. One BaseModel per activity holds its id and a delete flag set by its checkbox. Any change
 * on any model rescans them all, enabling the delete button only while at least one is flagged.
 * The positive action deletes each flagged id, shows a message and closes.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.OffPlanActivityUtils;
import au.com.ixmelix.android.triathlon.free.domain.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for deleting training session.
 * 
 */
public class OffPlanDeleteActivity extends AbstractOffPlanActivity {
    private final String DELETE = "delete";
    
    /**
     * One model per listed activity, in display order. Both the change listeners and
     * onPositiveAction scan the whole list.
     */
    private List<BaseModel> models = new ArrayList<BaseModel>();
    private NegativePositiveActionBar actionBar;
    private LinearLayout dayContentsLayout;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        actionBar = (NegativePositiveActionBar) findViewById(
                R.id.negative_positive_action_bar_id);
        actionBar.setPositiveActionEnabled(false);
        actionBar.setPositiveActionCaption(R.string.delete_training_activities);
        
        dayContentsLayout = (LinearLayout) findViewById(R.id.day_contents);

        // The same date is passed as start and end, so only that day's activities are fetched.
        // With none, no rows are built and the button stays disabled.
        List<Activity> activities = offPlanActivityDao.findByReferenceDates(getEventDate(), getEventDate());
        for (final Activity activity : activities) {
            final BaseModel model = new BaseModel();
            // Keeps the id so onPositiveAction can delete by it without holding the Activity.
            model.setId(activity.getId());
            model.addChangeListener(new ModelChangeListener() {
                @Override
                public void onChange(ModelChangeEvent event) {
                    boolean anySelection = false;
                    for (BaseModel model : models) {
                        // The default false covers models whose checkbox was never clicked.
                        Boolean delete = model.get(DELETE, false);
                        if (delete) {
                            anySelection = true;
                        }
                    }
                    actionBar.setPositiveActionEnabled(anySelection);
                }
            });

            // The model is added before its checkbox exists, so any click's rescan already
            // includes it.
            models.add(model);
            
            CheckBox checkBox = new CheckBox(this);
            checkBox.setOnClickListener(new CheckBoxBindingListener(model, DELETE));
            View activityDescriptionText = OffPlanActivityUtils.createDescriptionView(this, activity);
            LinearLayout checkLayout = new LinearLayout(this);
            checkLayout.setOrientation(LinearLayout.HORIZONTAL);
            checkLayout.setGravity(Gravity.CENTER_VERTICAL);
            checkLayout.addView(checkBox);
            checkLayout.addView(activityDescriptionText);
            dayContentsLayout.addView(checkLayout);
        }
    }
    
    @Override
    public void onPositiveAction(final View view) {
        for (BaseModel model : models) {
            Boolean delete = model.get(DELETE, false);
            if (delete) {
                // Cast back from the activity id stored in onCreate.
                Integer id = (Integer) model.getId();
                offPlanActivityDao.deleteActivity(id);
            }
        }
            
        Toast.makeText(
                this, R.string.training_session_no_plan_activity_deleted, Toast.LENGTH_SHORT).show();
        
        finish();
    }
    
    @Override
    protected void contentView() {
        setContentView(R.layout.week_day_delete_activity_screen);
    }
}
