/*
 * Binds saved image or video paths into grid cells and keeps track of which positions the user has
 * picked. Outside selection mode, a tap opens the image slideshow or the video player. A long
 * press turns selection mode on; after that, taps and checkbox changes add or remove positions in
 * selectedFilesIndexes and report each change to the listener. Positions are stored as decimal
 * strings, so remove("3") removes by value, not by index. setSelectItems switches the mode and
 * clears the selection, and swapDataFiles replaces the list; both redraw every cell.
 */
package com.teltezo.web.statussaver.whatswebstatussaver.savedStories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltezo.web.statussaver.whatswebstatussaver.R;
import com.teltezo.web.statussaver.whatswebstatussaver.slideShowFragment.SlideShowFragment;
import com.teltezo.web.statussaver.whatswebstatussaver.videoShowFragment.VideoShowActivity;

import java.util.ArrayList;

public class SavedStoryAdapter extends RecyclerView.Adapter<SavedStoryAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> dataFiles;
    /**
     * Compared with matches, so only the exact text "image" or "video" takes those branches. Any
     * other value binds like a video and, on a tap, toggles selection.
     */
    private String dataType;
    /**
     * Positions in dataFiles as strings, such as "0" or "12"; the host reads them through
     * getSelectedFilesIndexes.
     */
    private ArrayList<String> selectedFilesIndexes;
    /**
     * When true, checkboxes show and taps toggle selection instead of opening the file.
     */
    private boolean selectItems;
    private SavedStoryListener savedStoryListener;

    public SavedStoryAdapter(Context context, ArrayList<String> dataFiles, String dataType, SavedStoryListener savedStoryListener) {
        this.context = context;
        this.dataFiles = dataFiles;
        this.dataType = dataType;
        this.selectItems = false;
        this.savedStoryListener = savedStoryListener;
        selectedFilesIndexes = new ArrayList<String>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_item_view, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Set first, because the holder's listeners were created once and read this field. The
        // setChecked calls below then act on the new position.
        holder.setPosition(position);

        if (dataType.matches("image")) {
            holder.playButtonImageView.setVisibility(View.GONE);
            // Images load straight from the path; for videos Glide draws the preview and the play
            // icon is shown.
            holder.imageView.setImageURI(Uri.parse(dataFiles.get(position)));
        } else {
            holder.playButtonImageView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(dataFiles.get(position))
                    .into(holder.imageView);
        }

        if (selectItems)
            holder.selectCheckBox.setVisibility(View.VISIBLE);
        else
            holder.selectCheckBox.setVisibility(View.GONE);

        // setChecked fires the checkbox listener, but the box is set to match the stored
        // selection, so the listener's contains checks make it add or remove nothing.
        if (selectedFilesIndexes.contains("" + position))
            holder.selectCheckBox.setChecked(true);
        else
            holder.selectCheckBox.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return dataFiles.size();
    }

    /**
     * Opens the file when not in selection mode; otherwise toggles this position.
     */
    private void processClickListener(int position, CheckBox checkBox) {

        if (dataType.matches("image") && !selectItems) {
            Bundle bundle = new Bundle();
            // The slideshow gets the whole list plus the start position, so the user can swipe
            // through every image.
            bundle.putStringArrayList("images", dataFiles);
            bundle.putBoolean("download_status", false);
            bundle.putInt("position", position);

            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            SlideShowFragment newFragment = new SlideShowFragment();
            newFragment.setArguments(bundle);
            newFragment.show(ft, "slideshow");
        } else if (dataType.matches("video") && !selectItems) {
            Intent intent = new Intent(context, VideoShowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("video", dataFiles.get(position));
            bundle.putBoolean("download_status", false);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            if (!selectedFilesIndexes.contains("" + position)) {
                selectedFilesIndexes.add("" + position);
                // The listener set on this box sees the position already stored, so it neither
                // adds it again nor reports it a second time.
                checkBox.setChecked(true);
                savedStoryListener.onItemSelected();
            } else {
                if (selectedFilesIndexes.contains("" + position)) {
                    selectedFilesIndexes.remove("" + position);
                    // Unchecking here likewise finds the position already removed, so the listener
                    // does nothing.
                    checkBox.setChecked(false);
                    savedStoryListener.onItemSelected();
                }
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView playButtonImageView;
        private CheckBox selectCheckBox;
        /**
         * Position of the item currently bound to this holder, set by onBindViewHolder.
         */
        private int position;

        private ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageItemView);
            playButtonImageView = itemView.findViewById(R.id.playButtonImageView);
            selectCheckBox = itemView.findViewById(R.id.selectedCheckbox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processClickListener(position, selectCheckBox);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press always turns selection mode on and selects the pressed item,
                    // even while already selecting. Redrawing every cell makes all checkboxes
                    // appear.
                    selectItems = true;
                    if (!selectedFilesIndexes.contains("" + position))
                        selectedFilesIndexes.add("" + position);
                    savedStoryListener.onItemSelected();
                    notifyDataSetChanged();
                    return true;
                }
            });

            // Runs when the user taps the checkbox itself, so those changes update the selection
            // and notify the listener too.
            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!selectedFilesIndexes.contains("" + position)) {
                            selectedFilesIndexes.add("" + position);
                            savedStoryListener.onItemSelected();
                        }
                    } else {
                        if (selectedFilesIndexes.contains("" + position)) {
                            selectedFilesIndexes.remove("" + position);
                            savedStoryListener.onItemSelected();
                        }
                    }
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public boolean getSelectItems() {
        return selectItems;
    }

    /**
     * The selection is cleared whether the mode is turned on or off, and the listener is told so
     * the host can hide its button.
     */
    public void setSelectItems(boolean selectItems) {
        this.selectItems = selectItems;
        selectedFilesIndexes.clear();
        savedStoryListener.onItemSelected();
        notifyDataSetChanged();
    }

    /**
     * Only the list reference changes; the stored selected positions are kept as they were.
     */
    public void swapDataFiles(ArrayList<String> dataFiles) {
        this.dataFiles = dataFiles;
        notifyDataSetChanged();
    }

    public interface SavedStoryListener {
        void onItemSelected();
    }

    public ArrayList<String> getSelectedFilesIndexes() {
        return selectedFilesIndexes;
    }
}
