package com.jalvodex.maps.ui.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvodex.maps.R;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter to extract viewProgress details for a download.
 * 
 */
public class DownloadFileAdapter extends BaseAdapter {

    /**
     * Each row is one running download. mIds and observerList are kept at matching positions.
     */
    private final Context mContext;
    private final List<DownloadObserver> observerList;
    private final DownloadManager mDownloadManager;
    private List<Long> mIds;


    /**
     * Initialize our adapter.
     * 
     * @param context activity context
     * @param ids list of download ids
     */
    public DownloadFileAdapter(Context context, List<Long> ids) {
        super();
        mContext = context;
        mIds=new ArrayList<>();
        for (long id : ids) {
            mIds.add(id);
        }

        observerList = new ArrayList<>();
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // get a cursor for the list of running downloads
            DownloadManager.Query query = new DownloadManager.Query();

            // Only downloads in STATUS_RUNNING are listed. Pending, paused and finished ones never
            // appear.
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING);

            Cursor cursor = mDownloadManager.query(query);

            // mIds is rebuilt from the query, so the rows follow the cursor order of the running
            // downloads.
            mIds=new ArrayList<>();

            try {
                // if the cursor returns matching downloads, initialize our file observers and session adapter
                if (cursor.moveToFirst()) {
                    do {

                        String filePath= cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // COLUMN_LOCAL_URI holds a file URI string. It is turned into a File to
                        // give FileObserver a plain path.
                        File f = new File(URI.create(filePath));

                        // create an observer
                        DownloadObserver observer = new DownloadObserver(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)), f.getAbsolutePath());
                        // The id is added in the same iteration as its observer, so position N in
                        // both lists is the same download.
                        mIds.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                        // start watching
                        observer.startWatching();

                        // add observer to viewProgress list
                        observerList.add(observer);
                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is closed even if building an observer throws.
                if (null != cursor) {
                    cursor.close();
                }
            }

    }

    /**
     * Obtain the number of downloads we are attempting to track.
     * 
     * @return the number of downloads
     */
    public int getCount() {
        return (mIds == null) ? 0 : mIds.size();
    }

    /**
     * Obtain the id of an downloads we are attempting to track by position.
     * 
     * @param position index of id to obtain
     * @return id, if one exists, or 0 if position is invalid
     */
    public Object getItem(int position) {
        if (position < mIds.size()) {
            return mIds.get(position);
        }
        return 0;
    }

    /**
     * Obtain the row id of a downloads we are attempting to track by position.
     * 
     * @param position index of id to obtain
     * @return always 0
     */
    public long getItemId(int position) {
        // Every row reports id 0, so callers identify downloads by position, not by row id.
        return 0;
    }

    /**
     * An observer class to continually update the progress of a download.
     * 
     *
     */
    public class DownloadObserver extends FileObserver {

        /**
         * The observer is an inner class so it can query through the adapter's DownloadManager.
         */
        private final long mId;
        private View mView;

        /**
         * Initialize our observer.
         * 
         * @param id identifier of the download we are monitoring.
         * @param path path to the file being written to
         */
        public DownloadObserver(long id, String path) {
            super(path);
            mId = id;
        }

        /**
         * Listen for modification events on the our target file and use them as a trigger to query DownloadManager for viewProgress
         * details.
         */
        @Override
        public void onEvent(int event, String path) {

            // Обновляем прогресс
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mId);

            Cursor cursor = mDownloadManager.query(query);

            if (cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                // The sizes are doubles so the division below is floating point. For example,
                // 2,500,000 of 10,000,000 bytes gives a progress of 25.
                final double downloaded = cursor.getDouble(sizeIndex);
                final double totalBytes = cursor.getDouble(totalIndex);

                // The view stays null until getView attaches a row to this observer.
                if (getView() != null) {
                    final ProgressBar pbDownload = getView().findViewById(R.id.pbDownload);
                    // The update is posted to the view's thread because views may only be changed
                    // from the UI thread.
                    pbDownload.post(new Runnable() {
                        @Override
                        public void run() {
                            pbDownload.setProgress((int) (downloaded / totalBytes * 100));
                        }
                    });
                }

            }

            cursor.close();
        }

        /**
         * Get a reference to the view this observer updates.
         * 
         * @return view with the progress bar
         */
        public View getView() {
            return mView;
        }

        /**
         * Set the reference to view to update while we monitor this download.
         * 
         * @param v reference to view
         */
        public void setView(View v) {
            mView = v;
        }
    }

    /**
     * Obtain the view for one of the items in the download list.
     * 
     * @param position index of item to retrieve.
     * @param convertView object to push view into
     * @param parent parent view group
     * @return the inflated item view
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, and the observer is
        // then pointed at that new row.
        rowView = inflater.inflate(R.layout.view_download_progress, null);
        long id = mIds.get(position);
        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(id);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor.moveToFirst()) {
            int filenameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);

            // get the file name and display it in the txtFileName control
            String filename = cursor.getString(filenameIndex);

            // set the text to the filename
            ((TextView)rowView.findViewById(R.id.txtFileName)).setText(filename);
            // The observer is only given the view when the query finds the download.
            observerList.get(position).setView(rowView);
        }
        if (null != cursor) {
            cursor.close();
        }

        return rowView;
    }

    /**
     * Both lists lose the same index so that they stay aligned.
     */
    public void removeItem(int position) {
        observerList.remove(position);
        mIds.remove(position);
    }
}
