/*
 * Lets the signed-in user pick a gender from two rows. onCreateView binds the rows, labels each
 * one, keeps its title view and attaches a click listener that calls updateGender, then calls
 * updateSelection to mark the current choice. updateGender shows a progress view and sends the
 * change through the User object. On success it reads the user again and redraws the marks; on
 * error it hides the progress view and shows a toast. The selected row is disabled, so only the
 * other row can be clicked.
 */
package com.galvavel.seetao.ui.me;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.ui.widgets.ProgressView;

public class GenderEditPageFragment extends PageFragment {

    @InjectView(R.id.male)
    View mMale;

    @InjectView(R.id.female)
    View mFemale;

    /**
     * Title views found inside the rows. They are set in onCreateView and read by updateSelection,
     * so they must be set first.
     */
    private TextView maleLabel;
    private TextView femaleLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_me_gender_edit, container, false);
        ButterKnife.inject(this, rootView);

        // Searches only inside the male row, because both rows use the same title id
        // list_item_title.
        TextView labelView = (TextView) ButterKnife.findById(mMale, R.id.list_item_title);
        labelView.setText(R.string.male);
        mMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1: male
                updateGender(User.GENDER_MALE);
            }
        });
        maleLabel = labelView;

        labelView = (TextView) ButterKnife.findById(mFemale, R.id.list_item_title);
        labelView.setText(R.string.female);
        mFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2: female
                updateGender(User.GENDER_FEMALE);
            }
        });
        femaleLabel = labelView;

        // Runs after both labels are stored, because markSelected and markUnselected use them.
        updateSelection();

        return rootView;
    }

    /**
     * Reads the gender from AccountManager's current user. A value other than the three handled
     * constants matches no case and leaves both rows unchanged.
     */
    void updateSelection() {

        User user = AccountManager.getInstance().getUser();
        switch (user.gender) {
            case User.GENDER_UNKNOWN:
                markUnselected(maleLabel, mMale);
                markUnselected(femaleLabel, mFemale);
                break;

            case User.GENDER_MALE:
                markSelected(maleLabel, mMale);
                markUnselected(femaleLabel, mFemale);
                break;

            case User.GENDER_FEMALE:
                markSelected(femaleLabel, mFemale);
                markUnselected(maleLabel, mMale);
                break;
        }
    }

    /**
     * Disabling the chosen row stops a repeat request for the gender already set; the check icon
     * goes in the right-hand drawable slot.
     */
    void markSelected(TextView labelView, View container) {
        container.setEnabled(false);
        labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_pink, 0);
    }

    /**
     * Re-enables the row and clears all four compound drawables.
     */
    void markUnselected(TextView labelView, View container) {
        container.setEnabled(true);
        labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    void updateGender(int gender) {
        User user = AccountManager.getInstance().getUser();
        // Captured so both callbacks hide the progress view and show toasts on the activity that
        // was current when the request started.
        final FragmentActivity activity = getActivity();
        ProgressView.show(activity, true);
        user.updateUserGender(gender, new User.UserProfileUpdateListener() {
            @Override
            public void onSuccess(User newUser) {
                ProgressView.hide(activity);
                // Reads the user again from AccountManager instead of using newUser.
                updateSelection();
            }

            @Override
            public void onError(int errorCode) {
                ProgressView.hide(activity);

                // A token-expiry error gets its own message; every other code gets the generic
                // failure text.
                if (AccountManager.getInstance().isTokenExpired(errorCode)) {
                    Toast.makeText(activity, R.string.error_token_expired, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.failure_to_update_user_gender, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
