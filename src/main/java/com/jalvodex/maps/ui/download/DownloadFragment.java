/*
 * Lists downloads through DownloadFileAdapter and lets the user delete one after confirming.
 * Tapping a row stores its position and shows SimpleDialogFragment, and this fragment receives the
 * answer as NoticeDialogListener. OK removes the download from DownloadManager and the row from
 * the adapter, while Cancel changes nothing. onAttach must set mContext before onActivityCreated
 * uses it.
 */
package com.jalvodex.maps.ui.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.jalvodex.maps.R;
import com.jalvodex.maps.ui.dialog.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment to display the downloads screen
 */


public class DownloadFragment extends ListFragment implements SimpleDialogFragment.NoticeDialogListener {
    public static final String DOWNLOAD_IDS_ARRAY_KEY = "ids";
    private DownloadFileAdapter mAdapter;
    private Context mContext;
    private DownloadManager mDownloadManager;
    /**
     * -1 until a row is tapped. It is set before the dialog appears, so the button callbacks know
     * the row.
     */
    private int clickedItem=-1;


    public static DownloadFragment newInstance(long[] downloadsIds) {
        DownloadFragment f = new DownloadFragment();

        Bundle args = new Bundle();
        // The arguments hold a list under DOWNLOAD_IDS_ARRAY_KEY, which onActivityCreated reads
        // back and passes to the adapter.
        args.putSerializable(DOWNLOAD_IDS_ARRAY_KEY, new ArrayList<>());
        f.setArguments(args);

        return f;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Initialize class members from our arguments and setup the downloads list adapter.
     *
     * @param savedInstanceState object we initialize our state from
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((Activity)mContext).setTitle(R.string.title_download);
        mDownloadManager=(DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        //ids загрузки всех файлов
        ArrayList<Long> downloadIds=new ArrayList<>();

        List downloadsIds = (List)getArguments().getSerializable(DOWNLOAD_IDS_ARRAY_KEY);

        // create an adapter
        setListAdapter(mAdapter = new DownloadFileAdapter(mContext, downloadsIds));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                clickedItem=position;
                SimpleDialogFragment d = SimpleDialogFragment.newInstance(getString(R.string.action_delete_download));
                // The child fragment manager makes this fragment the dialog's parent, so its
                // buttons call back here rather than into the activity.
                d.show(getChildFragmentManager(), "SimpleDialogFragment");
            }
        });
    }

    @Override
    public void onPositiveButtonClick() {
        // The id is read before removeItem, because removing shifts every later position down by
        // one. DownloadManager.remove cancels the download and deletes its file, and
        // notifyDataSetChanged redraws the list.
        Long id=(Long)mAdapter.getItem(clickedItem);
        mDownloadManager.remove(id);
        mAdapter.removeItem(clickedItem);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Cancel leaves both the download and the list as they were.
     */
    @Override
    public void onNegativeButtonClick() {

    }
}
