/*
 * Shows the saved scan history as a list and lets the user reopen a record, open the preview
 * program list, or clear everything. onCreateView starts LoadHistoryAsyncTask, which queries the
 * DAO off the main thread; showRecords then stores the rows in records and refreshes
 * ScanHistoryAdapter, which reads that same list for its count and rows. A tapped row or the
 * preview button fetches a result through the shared Loader and pushes a result fragment via
 * Navigation. The loadingRecord and loadingPreview flags block repeat requests while one is in
 * flight, and clearing deletes all rows in the background before emptying records.
 */
package com.galvavel.seetao.ui.scan;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.db.ScanHistoryDao;
import com.galvavel.seetao.model.entities.ScanPreview;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.scan.ScanResult;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.widgets.AlertDialogView;
import com.galvavel.seetao.ui.widgets.ProgressView;

import java.util.ArrayList;

public class ScanHistoryPageFragment extends PageFragment {
    @InjectView(R.id.list_view)
    ListView mListView;
    @InjectView(R.id.preview_program_list)
    TextView  mPreviewProgramListView;

    /**
     * Shared by the adapter and the click handlers. It is null before the first load finishes and
     * after a successful clear, and the adapter reports both cases as zero rows.
     */
    ArrayList<ScanHistoryDao.ScanHistoryRecord> records;
    ScanHistoryDao dao;
    ScanHistoryAdapter adapter;
    private Loader loader;

    /**
     * True from openRecord until its listener answers. Item clicks are ignored and the delayed
     * progress runnable checks it, so both listener callbacks must reset it or the list stays
     * locked.
     */
    boolean loadingRecord = false;
    boolean loadingPreview = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the DAO and loader outlive view recreation,
        // unlike the adapter.
        dao = new ScanHistoryDao();
        loader = new Loader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_history, container, false);
        ButterKnife.inject(this, v);

        // A new adapter is made for each view before loadHistory runs, so showRecords normally
        // finds it non-null when the rows arrive.
        adapter = new ScanHistoryAdapter();
        setupList();
        loadHistory();
        return v;
    }

    void setupList() {
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // Header views take the first list positions
                final int position = p - mListView.getHeaderViewsCount();
                // With one header view, a tap at list position 3 maps to records index 2. A tap on
                // the header gives a negative index and is dropped, as is any tap while a record
                // is loading.
                if (records != null && records.size() > 0 && position >= 0 && position < records.size() && !loadingRecord) {
                    // soundId is stored as a string. Long.parseLong throws NumberFormatException
                    // if it is not a decimal number.
                    long shakeId = Long.parseLong(records.get(position).soundId);
                    openRecord(shakeId);
                }
            }
        });
    }

    void loadHistory() {
        LoadHistoryAsyncTask task = new LoadHistoryAsyncTask(dao);
        // The task runs through the DAO's static helper rather than being executed directly.
        ScanHistoryDao.executeTask(task);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter dropped, showRecords and the clear callback skip notifyDataSetChanged
        // when a task finishes after the view is gone.
        adapter = null;
    }

    void showRecords(ArrayList<ScanHistoryDao.ScanHistoryRecord> result) {
        records = result;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.clear)
    public void onClearClick() {
        // With nothing to delete, no confirmation dialog is shown.
        if (records == null || records.size() == 0) {
            return;
        }
        final Activity activity = getActivity();

        String content = activity.getString(R.string.clear_all_history_ok_or_not);
        AlertDialogView.showDeleteConfirm(activity, content, new AlertDialogView.OnDeleteCancelListener() {
            @Override
            public void onConfirm() {
                clearHistory();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    void clearHistory() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // deleteAll's result counts as success when it is zero or more. A negative value
                // makes onClearFinished leave the list unchanged and show no message.
                return dao.deleteAll() >= 0;
            }

            @Override
            protected void onPostExecute(Object result) {
                onClearFinished((Boolean)result);
            }

            protected void onClearFinished(Boolean result) {
                super.onPostExecute(result);
                FragmentActivity activity = getActivity();
                // The toast and the reset of records happen only on success and only while an
                // activity is attached.
                if (result && null != activity) {
                    Toast.makeText(activity, R.string.scan_result_history_clear_success, Toast.LENGTH_SHORT).show();
                    records = null;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        ScanHistoryDao.executeTask(task);
    }

    private void openRecord(long id) {
        // Set before the request starts so the item click guard rejects further taps at once.
        loadingRecord = true;

        String url = loader.getUrlBuilder().getScanResultUrl(id);
        final FragmentActivity activity = getActivity();

        // Show the progress only when loading takes longer than the delay
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadingRecord is read when the runnable fires, so a load that ends within 500 ms
                // never shows the overlay. isAlive and isStarted keep it off a fragment that was
                // left or stopped in the meantime.
                if (loadingRecord && isAlive() && isStarted()) {
                    ProgressView.show(activity);
                }
            }
        }, 500);

        // Disabling the list is a second guard beside loadingRecord, and both listener callbacks
        // re-enable it.
        mListView.setEnabled(false);

        loader.load(url, new Loader.Listener<ScanResult>() {
            @Override
            public void onResult(ScanResult result) {
                loadingRecord = false;
                ProgressView.hide(activity);
                // activity was captured when the load began, so navigation happens only if the
                // fragment was attached at that moment.
                if (activity != null) {
                    if (mListView != null) {
                        mListView.setEnabled(true);
                    }
                    PageFragment fragment = ScanResultFragment.newInstance(result, true);
                    Navigation.pushFragment(activity, fragment);
                }
            }

            @Override
            public void onError(int status) {
                loadingRecord = false;
                if (mListView != null) {
                    mListView.setEnabled(true);
                }
                ProgressView.hide(activity);
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }, ScanResult.class);
    }

    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        boolean result = true;

        // Back first dismisses a showing progress overlay and consumes the press; only when no
        // overlay is showing does the base behavior run.
        if (ProgressView.isShowing(activity)) {
            ProgressView.hide(activity);
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    @OnClick(R.id.preview_program_list)
    public void onClickShakeProgramList() {
        loadPreviewProgram();
    }

    void loadPreviewProgram() {
        // A tap during a preview load is ignored, so at most one preview request is pending.
        if (loadingPreview) {
            return;
        }
        loadingPreview = true;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms the button switches to its loading text only if the load is still
                // pending; onResult and onError both restore the normal text.
                if (isStarted() && mPreviewProgramListView != null && loadingPreview) {
                    mPreviewProgramListView.setEnabled(false);
                    mPreviewProgramListView.setText(R.string.load_in_progress);
                }
            }
        }, 500);

        String url = loader.getUrlBuilder().getScanPreviewUrl();

        loader.load(url, new Loader.Listener<ScanPreview>() {
            @Override
            public void onResult(ScanPreview preview) {
                loadingPreview = false;
                if (mPreviewProgramListView != null) {
                    mPreviewProgramListView.setEnabled(true);
                    mPreviewProgramListView.setText(R.string.shake_program_list);
                }
                // A null preview goes to onError with the loader's network error code, so the user
                // sees the same toast as for a failed request.
                if (null == preview) {
                    onError(Loader.networkErrorCode);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null && isAlive()) {
                        PageFragment fragment = ScanResultPreviewFragment.newInstance(preview, false);
                        Navigation.pushFragment(activity, fragment);
                    }
                }
            }

            @Override
            public void onError(int status) {
                loadingPreview = false;
                if (mPreviewProgramListView != null) {
                    mPreviewProgramListView.setEnabled(true);
                    mPreviewProgramListView.setText(R.string.shake_program_list);
                }
                FragmentActivity activity = getActivity();
                if (null != activity) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, ScanPreview.class);
    }

    static class ViewHolder {
        @InjectView(R.id.time)
        TextView mTimeView;
        @InjectView(R.id.program_title)
        TextView mTitleView;
        @InjectView(R.id.thumbnail)
        ImageView mThumbnail;
    }

    class ScanHistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list reports zero rows, so the list shows nothing before the first load and
            // after a clear.
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int index) {
            // Reads records without a null check, relying on callers to pass an index below
            // getCount.
            return records.get(index);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row already carries its holder in the tag, so inflation and injection
            // happen only for new rows.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.listitem_scan_history, parent, false);
                ViewHolder holder = new ViewHolder();
                ButterKnife.inject(holder, v);
                v.setTag(holder);
            }

            ViewHolder holder = (ViewHolder)v.getTag();
            ScanHistoryDao.ScanHistoryRecord record = records.get(i);
            ImageLoader.getInstance().displayImage(record.programImageUrl, holder.mThumbnail);

            Resources resources = parent.getResources();
            String timeformat = resources.getString(R.string.scan_result_history_play_time_format);
            // sceneTime is split into the quotient and remainder by 60; for example, 125 gives 2
            // and 5, which the format string places.
            holder.mTimeView.setText(String.format(timeformat, (record.sceneTime / 60), (record.sceneTime % 60)));

            String titleFormat = resources.getString(R.string.scan_result_history_program_title_format);
            holder.mTitleView.setText(String.format(titleFormat, record.programTitle));
            return v;
        }
    }

    /**
     * The task uses the raw AsyncTask type, so onPostExecute receives an Object and casts it back
     * to the record list.
     */
    class LoadHistoryAsyncTask extends AsyncTask {
        private ScanHistoryDao dao;

        public LoadHistoryAsyncTask(ScanHistoryDao dao) {
            this.dao = dao;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress overlay is shown on the main thread before the query starts, and
            // onRecordsLoaded hides it.
            ProgressView.show(getActivity());
        }

        @Override
        protected ArrayList<ScanHistoryDao.ScanHistoryRecord> doInBackground(Object... params) {
            return dao.queryAll();
        }

        @Override
        protected void onPostExecute(Object result) {
            onRecordsLoaded((ArrayList<ScanHistoryDao.ScanHistoryRecord>)result);
        }

        protected void onRecordsLoaded(ArrayList<ScanHistoryDao.ScanHistoryRecord> result) {
            super.onPostExecute(result);
            FragmentActivity activity = getActivity();
            // Without an attached activity, the rows are discarded and this task does not hide the
            // overlay.
            if (activity != null) {
                ProgressView.hide(activity);
                showRecords(result);
            }
        }
    }
}
