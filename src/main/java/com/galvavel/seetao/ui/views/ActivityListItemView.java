/*
 * List row view that shows one Activity. After the layout inflates, ButterKnife fills the
 * annotated child fields. bind then writes the image, the title, the view count, a time range or a
 * forever-valid label, and a status line into them. bind relies on inflation having finished,
 * because the fields are null until then.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.Activity;
import com.galvavel.seetao.utils.TimeUtils;

public class ActivityListItemView extends FrameLayout implements Binder<Activity> {
    @InjectView(R.id.image)
    ImageView mImageView;
    @InjectView(R.id.activity_title)
    TextView mTitle;
    @InjectView(R.id.activity_time)
    TextView mActivityTime;
    @InjectView(R.id.activity_day_to_end)
    TextView mDayToEnd;
    @InjectView(R.id.activity_pv)
    TextView mPv;

    private Activity activity;

    public ActivityListItemView(Context context) {
        super(context);
    }

    public ActivityListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so injecting here rather than in a
        // constructor lets every required lookup succeed.
        ButterKnife.inject(ActivityListItemView.this);
    }

    @Override
    public void bind(Activity activity) {

        this.activity = activity;

        // The image loads through the shared ImageLoader with the loader's own default display
        // options.
        ImageLoader.getInstance().displayImage(activity.imageUrl, mImageView);
        mTitle.setText(activity.title);
        mPv.setText(Integer.toString(activity.pv));

        Context context = getContext();
        if (activity.hasTimeLimit) {
            // Both times are multiplied by 1000L, so the product is computed in long arithmetic: a
            // start of 1,400,000,000 becomes 1,400,000,000,000, which would not fit in an int.
            final String time = String.format("%1$s - %2$s", TimeUtils.formatDateTime(context, activity.startTime * 1000L), TimeUtils.formatDateTime(context, activity.endTime * 1000L));
            mActivityTime.setText(time);
        } else {
            mActivityTime.setText(R.string.valid_forever);
            mPv.setSelected(true);
        }

        // This chain runs for every status, and each branch sets mPv's selected state. After bind,
        // mPv is selected only for statuses other than ended and not-started. The text measures
        // the distance to the start for not-started and to the end otherwise.
        if(activity.status == Activity.STATUS_ENDED){
            mDayToEnd.setText(R.string.status_ended);
            mPv.setSelected(false);
        } else if (activity.status == Activity.STATUS_NOT_STARTED){
            String timeDiff = String.format(context.getString(R.string.time_after_start), TimeUtils.formatTimeDistance(context, activity.startTime * 1000L));
            mDayToEnd.setText(timeDiff);
            mPv.setSelected(false);
        } else {
            String timeDiff = String.format(context.getString(R.string.time_after_end), TimeUtils.formatTimeDistance(context, activity.endTime * 1000L));
            mDayToEnd.setText(timeDiff);
            mPv.setSelected(true);
        }

    }
}
