/*
 * Shows a detail page for one program: title, cover, category, air date, description, play and
 * collect controls, and a row per broadcasting channel. `start` serializes the program to JSON in
 * the fragment arguments and pushes the fragment. `onCreate` rebuilds the program from those
 * arguments, and `onCreateView` inflates the layout, injects the views and fills them through
 * `updateViews`. Because `updateViews` reads `program`, `onCreate` must have run first. Clicks go
 * to share, play and collect handlers, which each check `program` before acting.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.CollectionManager;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.widgets.ScanAnimateViewV3;
import com.galvavel.seetao.utils.AppUtils;
import com.galvavel.seetao.utils.TimeUtils;

public class ProgramIntroductionPageFragment extends PageFragment {

    /**
     * Argument key written by start and read back in onCreate; both must use this same constant.
     */
    private static final String KEY_PROGRAM_ARG = "KeyProgram";
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.play_button)
    View mPlayButton;
    @InjectView(R.id.collect_count)
    TextView mCollectCount;
    @InjectView(R.id.cover_image)
    ImageView mCoverImage;
    @InjectView(R.id.category)
    TextView mCategory;
    @InjectView(R.id.year)
    TextView mYear;
    @InjectView(R.id.description)
    TextView mDescription;
    @InjectView(R.id.channels)
    ViewGroup mChannels;
    private Program program;
    /**
     * One shared Gson instance serves both directions, so the program is written and parsed with
     * the same mapping.
     */
    private static final Gson gson = new Gson();

    /**
     * Passing the program as a JSON string keeps it in the argument Bundle, so a recreated
     * fragment can rebuild it from its arguments alone.
     */
    public static void start(Context context, Program program) {
        Bundle args = new Bundle();
        args.putString(KEY_PROGRAM_ARG, gson.toJson(program));
        ProgramIntroductionPageFragment fragment = new ProgramIntroductionPageFragment();
        fragment.setArguments(args);
        Navigation.pushFragment(context, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by start; without arguments getArguments() returns null
        // and this line throws.
        String programJson = getArguments().getString(KEY_PROGRAM_ARG);
        program = gson.fromJson(programJson, Program.class);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup v, Bundle b) {
        View view = i.inflate(R.layout.fragment_program_intro, v, false);
        // Injection must happen before updateViews, because that method writes to the injected
        // fields.
        ButterKnife.inject(this, view);
        updateViews();
        return view;
    }

    void updateViews() {
        // Local copy shadows the field so the rest of the method reads one fixed reference.
        Program program = this.program;
        mTitle.setText(program.title);
        ImageLoader.getInstance().displayImage(program.coverImageUrl, mCoverImage);

        // Text is formatted unconditionally and visibility is decided afterwards, so a null or
        // empty category is hidden rather than shown.
        mCategory.setText(String.format(getString(R.string.category_format), program.category));
        if (program.category == null || program.category.length() == 0) {
            mCategory.setVisibility(View.GONE);
        } else {
            mCategory.setVisibility(View.VISIBLE);
        }

        // Time.set(long) takes milliseconds, so playTime is expected in milliseconds here, unlike
        // channel.time below.
        Time playTime = new Time();
        playTime.set(program.playTime);
        // The year line appears only for the movie category, but its text is still filled for
        // every program.
        if (program.categoryId == Program.CATEGORY_MOVIE) {
            mYear.setVisibility(View.VISIBLE);
        } else {
            mYear.setVisibility(View.GONE);
        }
        // Time.month is zero-based, hence the +1: a March air date has month 2 and is shown as 3.
        mYear.setText(String.format(getString(R.string.year_format), playTime.year, playTime.month + 1));

        mDescription.setText(program.description);
        // The play button shows only when there is a URL, which matches the guard in
        // onPlayButtonClick.
        if (!TextUtils.isEmpty(program.playUrl)) {
            mPlayButton.setVisibility(View.VISIBLE);
        } else {
            mPlayButton.setVisibility(View.GONE);
        }

        mCollectCount.setText(AppUtils.formatCount(program.collectCount));
        // The selected state tells the collect view's background whether the current user has
        // already collected this program.
        mCollectCount.setSelected(program.isUserCollected);

        final Context context = getActivity();
        // One row is appended per channel in list order; a null or empty list hides the whole
        // container.
        if (program.channels != null && program.channels.size() > 0) {
            mChannels.setVisibility(View.VISIBLE);
            for (int i = 0, N = program.channels.size(); i < N; i++) {
                mChannels.addView(createChannelView(context, program.channels.get(i)));
            }
        } else {
            mChannels.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.share)
    public void onShareClick() {
        // The share, play and collect handlers each test program before using it.
        if (program != null) {
            Socialize.getInstance().shareProgram(getActivity(), program);
        }
    }

    @OnClick(R.id.play_button)
    public void onPlayButtonClick() {
        if (program != null && !TextUtils.isEmpty(program.playUrl)) {
            if (program.playUrl.toLowerCase().endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(program.playUrl);
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
            } else {
                Intent it = new Intent("android.intent.action.VIEW");
                it.setData(Uri.parse(program.playUrl));
                startActivity(it);
            }
        }
    }

    @OnClick(R.id.collect_count)
    public void onCollectClick() {
        if (program != null) {
            // The count view is passed in so the collection manager can update what it shows after
            // toggling.
            CollectionManager.getInstance(getActivity()).toggleCollection(mCollectCount, program, null);
        }
    }

    /**
     * Builds one horizontal channel row from left to right: indicator, logo, name, air time, and
     * an optional scan animation. The row is static and does not touch the fragment's fields.
     */
    static ViewGroup createChannelView(Context context, Program.Channel channel) {
        LinearLayout viewGroup = new LinearLayout(context);
        viewGroup.setClipChildren(false);
        viewGroup.setOrientation(LinearLayout.HORIZONTAL);
        final Resources res = context.getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        // Dimensions are converted from dp and truncated by the cast: at density 2.0, 20 dp gives
        // 40 px of indent and 6 dp gives 12 px between items.
        int indent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, dm);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                6, dm);

        ImageView indicator = new ImageView(context);
        LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Only the indicator receives the large indent; every later child is spaced by the small
        // margin.
        indicatorLp.leftMargin = indent;
        indicatorLp.gravity = Gravity.CENTER_VERTICAL;
        indicator.setLayoutParams(indicatorLp);
        indicator.setImageResource(R.drawable.ic_gray_indicator);
        viewGroup.addView(indicator);

        ImageView logo = new ImageView(context);
        int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                21, dm);
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(
                iconWidth,
                iconWidth
        );
        logoLp.leftMargin = margin;
        logoLp.gravity = Gravity.CENTER_VERTICAL;
        logo.setLayoutParams(logoLp);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The logo shows this drawable until ImageLoader replaces it with the image from logoUrl.
        logo.setImageResource(R.drawable.ic_gray_indicator);
        viewGroup.addView(logo);
        ImageLoader.getInstance().displayImage(channel.logoUrl, logo);

        TextView name = new TextView(context);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        nameLp.leftMargin = margin;
        nameLp.gravity = Gravity.CENTER_VERTICAL;
        name.setTextColor(res.getColor(R.color.black_text));
        // The size is given in pixels because getDimensionPixelSize has already converted the
        // dimen resource.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimensionPixelSize(R.dimen.text_size_small));
        name.setLayoutParams(nameLp);
        viewGroup.addView(name);
        name.setText(channel.name);

        TextView time = new TextView(context);
        LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        timeLp.leftMargin = margin;
        timeLp.gravity = Gravity.CENTER_VERTICAL;
        time.setTextColor(res.getColor(R.color.black_text));
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimensionPixelSize(R.dimen.text_size_small));
        time.setLayoutParams(timeLp);
        viewGroup.addView(time);
        // channel.time is in seconds and is turned into milliseconds; the long literal makes the
        // product a long, so 1500000000 seconds becomes 1500000000000 ms without int overflow.
        String timeText = TimeUtils.formatDateTime(context, channel.time * 1000L);
        // A broadcast that is not the first airing gets the repeat-show suffix appended to its
        // time.
        if (!channel.isFirstPlay) {
            timeText += context.getString(R.string.repeat_show);
        }
        time.setText(timeText);

        // The scan widget is added only when scanning is available; it then animates only while
        // the channel is currently playing.
        if (channel.isScanAvailable) {
            ScanAnimateViewV3 scan = new ScanAnimateViewV3(context);
            LinearLayout.LayoutParams scanLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            scanLp.leftMargin = margin;
            scanLp.gravity = Gravity.CENTER_VERTICAL;
            scan.setLayoutParams(scanLp);
            scan.setImages(R.drawable.ic_phone_pink_small, R.drawable.ic_phone_pink_small_bg);
            viewGroup.addView(scan);
            if (channel.isPlaying) {
                scan.startScanAnimation();
            } else {
                scan.stopScanAnimation();
            }
        }

        // Each row fills the container's width and gets a 15 dp top margin (30 px at density 2.0)
        // to separate it from the previous row.
        LinearLayout.LayoutParams vpLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        vpLp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15, dm);
        viewGroup.setLayoutParams(vpLp);
        return viewGroup;
    }
}
