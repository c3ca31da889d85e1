/*
 * Shows a scan result as a list of TV programs: programs playing now under one section heading,
 * then upcoming programs under another. newInstance passes the ScanPreview in the arguments as
 * Gson JSON, and onCreate decodes it. The inner ListAdapter then reads it directly and maps each
 * adapter position to a section heading or to an entry of playingPrograms or previewPrograms.
 * setupListView adds a top header or spacer and a footer spacer to the list, then installs the
 * adapter. Program rows open their url when tapped.
 */
package com.galvavel.seetao.ui.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.ScanPreview;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.utils.TimeUtils;

public class ScanResultPreviewFragment extends PageFragment {
    private static final String KEY_PREVIEW = "KeyPreview";
    private static final String KEY_SHOW_HEADER = "KeyShowHeader";

    /**
     * One Gson instance serves both newInstance and onCreate, so the preview JSON is written and
     * read with the same mapping.
     */
    private static final Gson gson = new Gson();

    /**
     * getItemViewType returns VIEW_TYPE_HEADER for a section heading row and VIEW_TYPE_ITEM for a
     * program row.
     */
    static final int VIEW_TYPE_HEADER = 0;
    static final int VIEW_TYPE_ITEM = 1;
    static final int VIEW_TYPE_FOOTER = 2;

    @InjectView(R.id.list_view)
    ListView mListView;

    private ScanPreview preview;
    private boolean showHeader;

    public static ScanResultPreviewFragment newInstance(ScanPreview preview) {
        return newInstance(preview, true);
    }

    /**
     * Stores the preview as a JSON string in the arguments bundle, so onCreate rebuilds it rather
     * than keeping a live reference. showHeader chooses between a status header and a plain 50dp
     * spacer at the top of the list.
     */
    public static ScanResultPreviewFragment newInstance(ScanPreview preview, boolean showHeader) {
        ScanResultPreviewFragment fragment = new ScanResultPreviewFragment();

        Bundle args = new Bundle();
        args.putString(KEY_PREVIEW, gson.toJson(preview));
        args.putBoolean(KEY_SHOW_HEADER, showHeader);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstance; a fragment created any other way has no bundle
        // and fails here. If KEY_SHOW_HEADER is missing, the header is shown.
        Bundle bundle = getArguments();
        String previewJson = bundle.getString(KEY_PREVIEW);
        preview = gson.fromJson(previewJson, ScanPreview.class);
        showHeader = bundle.getBoolean(KEY_SHOW_HEADER, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_preview, container, false);

        ButterKnife.inject(this, v);
        setupListView();

        return v;
    }

    void setupListView() {
        Activity context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);

        // The top of the list is either a header whose layout depends on whether anything is
        // playing now, or, when showHeader is false, an empty spacer of 50dp converted to pixels
        // for the screen density.
        if (showHeader) {
            if (preview.hasPlayingPrograms()) {
                View header = inflater.inflate(R.layout.header_scan_preview_playing, mListView, false);
                mListView.addHeaderView(header);
            } else {
                View header = inflater.inflate(R.layout.header_scan_preview_no_playing, mListView, false);
                mListView.addHeaderView(header);
            }
        } else {
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            mListView.addHeaderView(ViewHelper.createSpacerView(context, height));
        }

        // A 20dp spacer follows the last row.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        mListView.addFooterView(ViewHelper.createSpacerView(getActivity(), height));

        mListView.setAdapter(new ListAdapter());
    }

    class ListAdapter extends BaseAdapter {

        /**
         * Each non-empty section adds one heading row plus one row per program. For example, 2
         * playing and 3 upcoming programs give (1 + 2) + (1 + 3) = 7 rows, and an empty preview
         * gives 0.
         */
        @Override
        public int getCount() {
            ScanPreview preview = ScanResultPreviewFragment.this.preview;

            int count = 0;
            if (preview.hasPlayingPrograms()) {
                count += 1 + preview.getPlayingProgramsCount();
            }
            if (preview.hasPreviewPrograms()) {
                count += 1 + preview.getPreviewProgramsCount();
            }

            return count;
        }

        /**
         * getView builds rows straight from the preview, so no item object is exposed.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Position 0 is always a heading. A second heading exists only when both sections are
         * present, at playing count + 1; with 2 playing programs it sits at position 3. Every
         * other position is a program row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else {
                ScanPreview preview = ScanResultPreviewFragment.this.preview;
                if (!preview.hasPlayingPrograms()
                        || !preview.hasPreviewPrograms()
                        || position != preview.getPlayingProgramsCount() + 1) {
                    return VIEW_TYPE_ITEM;
                } else {
                    return VIEW_TYPE_HEADER;
                }
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ScanPreview preview = ScanResultPreviewFragment.this.preview;
            final int playingProgramsCount = preview.getPlayingProgramsCount();

            // Heading rows reuse the TextView the list passes back when there is one; otherwise
            // createTextView builds a new one.
            if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                TextView header = (TextView) view;
                if (header == null) {
                    header = createTextView(parent.getContext());
                }

                boolean hasPlayingPrograms = preview.hasPlayingPrograms();
                // The first heading uses the playing text only when there are playing programs; a
                // lone upcoming section and the second heading both use will_play.
                if (position == 0 && hasPlayingPrograms) {
                    header.setText(R.string.is_playing_with_the_colon);
                } else {
                    header.setText(R.string.will_play);
                }

                // Only the second heading gets 42dp of top padding, to set it apart from the
                // playing section. Every other heading resets top to 0, since a recycled view may
                // still carry the larger padding. Left padding is kept, and right and bottom are
                // set to 0.
                int top = 0;
                if (position == playingProgramsCount + 1) {
                    top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
                }
                header.setPadding(header.getPaddingLeft(), top, 0, 0);

                return header;
            } else {
                // A new row is inflated with its ViewHolder stored as the tag; recycled rows take
                // the holder back from the tag.
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_scan_preview, parent, false);
                    ViewHolder holder = new ViewHolder();
                    ButterKnife.inject(holder, view);
                    view.setTag(holder);
                }
                ViewHolder holder = (ViewHolder) view.getTag();

                boolean isPlaying = false;
                final ScanPreview.ProgramPreview programPreview;
                // Maps the position to a list index. With 2 playing programs, positions 1 and 2
                // give playing indexes 0 and 1, and positions 4 to 6 skip both headings to give
                // upcoming indexes 4 - 2 - 2 = 0 through 2. With no playing programs, the upcoming
                // index is position - 1.
                if (!preview.hasPlayingPrograms() || position > playingProgramsCount) {
                    int index = preview.hasPlayingPrograms() ? position - playingProgramsCount - 2 : position - 1;
                    programPreview = preview.previewPrograms.get(index);
                } else {
                    isPlaying = true;
                    programPreview = preview.playingPrograms.get(position - 1);
                }

                holder.tvName.setText(programPreview.tvName);
                holder.programName.setText(programPreview.programTitle);

                // Playing rows show a fixed label in light blue; upcoming rows show the formatted
                // time in white.
                if (isPlaying) {
                    holder.time.setText(R.string.is_playing);
                    holder.time.setTextColor(getResources().getColor(R.color.light_blue));
                } else {
                    // The time is multiplied by a long literal 1000, so the product is computed as
                    // a long and cannot overflow int.
                    holder.time.setText(TimeUtils.formatAccurateTime(parent.getContext(), programPreview.time * 1000L));
                    holder.time.setTextColor(Color.WHITE);
                }

                // The border's selected state marks playing rows apart from upcoming ones.
                holder.border.setSelected(isPlaying);

                // A fresh listener is set on each bind, so a recycled row opens the program it now
                // shows. A null or empty url makes the tap do nothing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (programPreview.url != null && programPreview.url.length() > 0) {
                            Navigation.handleUriWithTitle(getActivity(), programPreview.url, programPreview.tvLogo);
                        }
                    }
                });

                return view;
            }
        }

        /**
         * Builds a heading with large white text and 30dp of left padding; getView keeps that left
         * padding when it resets the top.
         */
        TextView createTextView(Context context) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_large));
            textView.setTextColor(Color.WHITE);

            int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            textView.setPadding(paddingLeft, 0, 0, 0);

            return textView;
        }
    }

    /**
     * Holds the views of one program row, filled by ButterKnife when the row is first inflated, so
     * later binds need no view lookups.
     */
    public static class ViewHolder {
        @InjectView(R.id.tv_name)
        TextView tvName;

        @InjectView(R.id.program_name)
        TextView programName;

        @InjectView(R.id.time)
        TextView time;

        @InjectView(R.id.border)
        View border;
    }

}
