/*
 * Shows a grid of saved story files and lets the user delete the selected ones. The host activity
 * passes the file list and a type as arguments and must implement SavedStoryFragmentListener;
 * onAttach reads both, and onCreateView hands them to SavedStoryAdapter. The adapter reports each
 * selection change through its listener, which keeps the delete button visible only while
 * something is selected. Pressing the button asks for confirmation, then deleteFiles removes the
 * selected files and notifies the host, and onImageDeleted rebinds the adapter to dataFiles and
 * redraws it.
 */
package com.teltezo.web.statussaver.whatswebstatussaver.savedStories;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.teltezo.web.statussaver.whatswebstatussaver.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class SavedStoryFragment extends Fragment {

    private ArrayList<String> dataFiles;
    private String type;
    private SavedStoryFragmentListener savedStoryFragmentListener;
    private SavedStoryAdapter savedStoryAdapter;
    private Button deleteButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = this.getArguments();
        // getArguments must not be null at this point, and this list is the same one later handed
        // to the adapter and indexed by deleteFiles.
        dataFiles = bundle.getStringArrayList("dataFiles");
        type = bundle.getString("type");
        // The host context must implement SavedStoryFragmentListener, or this cast throws
        // ClassCastException while attaching.
        savedStoryFragmentListener = (SavedStoryFragmentListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_story_fragment, container, false);
        // The layout's download button is reused as the delete button by relabeling it.
        deleteButton = view.findViewById(R.id.downloadButton);
        deleteButton.setText("Delete");
        deleteButton.setOnClickListener(deleteButtonClickListener);
        // The span count comes from the screen width, so the grid adapts to the device.
        int spanCount = calculateNoOfColumns(getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.recentStoriesRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false));
        savedStoryAdapter = new SavedStoryAdapter(getActivity(), dataFiles, type, new SavedStoryAdapter.SavedStoryListener() {
            @Override
            public void onItemSelected() {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the grid
                // does not shift when selection starts or ends.
                if (savedStoryAdapter.getSelectedFilesIndexes().size() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        recyclerView.setAdapter(savedStoryAdapter);
        return view;
    }

    /**
     * Fits as many 120 dp columns as the screen width allows, truncating the rest. For example,
     * 1080 px at density 3.0 is 360 dp, giving 3 columns, and 1440 px at density 3.5 is about 411
     * dp, which is still 3.
     */
    public int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int columnWidth = 120;
        int no_of_columns = (int) (dpWidth / columnWidth);
        Log.d("VALUE", displayMetrics.widthPixels + "   " + displayMetrics.density + "   " + no_of_columns);
        return no_of_columns;
    }

    public boolean getItemSelectStatus() {
        // Both selection accessors forward to the adapter, so they only work after onCreateView
        // has created it.
        return savedStoryAdapter.getSelectItems();
    }

    public void setItemSelectStatus(boolean status) {
        savedStoryAdapter.setSelectItems(status);
    }

    private View.OnClickListener deleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            processDeleteButtonClickListener();
        }
    };

    private void processDeleteButtonClickListener() {
        // Only the YES button deletes; CANCEL has no listener and just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFiles();
            }
        });
        builder.setNeutralButton("CANCEL", null);
        builder.setTitle("Delete");
        builder.setMessage("Selected items will be deleted...!!!");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Selected indexes are strings that index into dataFiles, and each entry is parsed as a URI
     * whose path is the file. A file that fails is counted and the remaining files are still
     * processed; the toast tells of any failures. The scan lets the media store drop the removed
     * file.
     */
    private void deleteFiles() {
        int failedFiles = 0;
        for (int i = 0; i < savedStoryAdapter.getSelectedFilesIndexes().size(); i++) {
            try {
                // A non-numeric index makes parseInt throw, and an out-of-range one makes get
                // throw; either lands in the catch and counts as one failed file.
                Uri uri = Uri.parse(dataFiles.get(Integer.parseInt(savedStoryAdapter.getSelectedFilesIndexes().get(i))));
                String path = uri.getPath();
                File file = new File(path);
                FileUtils.forceDelete(file);
                MediaScannerConnection.scanFile(getContext(), new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception er) {
                failedFiles++;
            }
        }
        // This runs once after the loop, so selection mode ends even when some deletions failed.
        setItemSelectStatus(false);
        Toast toast = Toast.makeText(getContext(), failedFiles == 0 ? "Files Deleted Successfully...!!!" : "Error Deleting " + failedFiles + " Files...!!!", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The host is notified even when every deletion failed.
        savedStoryFragmentListener.onItemDeleted();
    }

    public void onImageDeleted(ArrayList<String> updatedImages) {
        savedStoryAdapter.swapDataFiles(dataFiles);
        savedStoryAdapter.notifyDataSetChanged();
    }

    public interface SavedStoryFragmentListener {
        void onItemDeleted();
    }
}
