/*
 * Binds a list of media paths to grid cells: images are shown straight from their URI, and videos
 * get a Glide thumbnail with a play icon. It also runs a multi-select mode. A long press turns the
 * mode on and selects that cell; after that, taps and checkbox changes toggle the cell's position
 * in selectedFilesIndexes, and each change is reported through RecentStoryListener.onItemSelected.
 * Outside selection mode a tap opens SlideShowFragment over the whole image list at the tapped
 * position, or VideoShowActivity for a single video. The owner enters or leaves the mode with
 * setSelectItems, which also clears the selection.
 */
package com.teltezo.web.statussaver.whatswebstatussaver.recentStories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class RecentStoryAdapter extends RecyclerView.Adapter<RecentStoryAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> dataFiles;
    private String dataType;

    private boolean selectItems;

    private RecentStoryListener recentStoryListener;
    /**
     * Holds positions as decimal strings such as "3", not file paths; because the entries are
     * Strings, remove("" + position) removes by value rather than by index.
     */
    private ArrayList<String> selectedFilesIndexes;

    public RecentStoryAdapter(@NonNull Context context, @NonNull ArrayList<String> dataFiles, @NonNull String dataType, @NonNull RecentStoryListener recentStoryListener)
    {
        this.context=context;
        this.dataFiles=dataFiles;
        this.dataType=dataType;

        selectItems=false;

        this.recentStoryListener=recentStoryListener;
        this.selectedFilesIndexes=new ArrayList<>();

    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_view,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The holder's listeners read this field, so it must be refreshed on every bind as views
        // are recycled.
        holder.setPosition(position);

        // matches with this literal pattern acts as exact equality, so only "image" takes this
        // branch and any other type is drawn as a video.
        if (dataType.matches("image"))
        {
            holder.playButtonImageView.setVisibility(View.GONE);
            // setImageURI decodes the file on the UI thread, unlike the Glide branch below.
            holder.imageView.setImageURI(Uri.parse(dataFiles.get(position)));
        }else
        {
            holder.playButtonImageView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(dataFiles.get(position))
                    .into(holder.imageView);
        }

        if(selectItems)
        {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
        }else
        {
            holder.selectCheckBox.setVisibility(View.GONE);

        }

        // Checkbox state is rebuilt from the list on every bind; the checkbox listener adds or
        // removes only when the list disagrees, so binding never changes the selection.
        if(selectedFilesIndexes.contains("" + position))
        {
            holder.selectCheckBox.setChecked(true);
        }else{
            holder.selectCheckBox.setChecked(false);
        }




    }

    @Override
    public int getItemCount() {
        return dataFiles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Position of the bound item, set in onBindViewHolder and read by all three listeners
         * below.
         */
        private int position;

        private ImageView imageView;
        private ImageView playButtonImageView;
        private CheckBox selectCheckBox;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView=itemView.findViewById(R.id.imageItemView);
            playButtonImageView=itemView.findViewById(R.id.playButtonImageView);
            selectCheckBox=itemView.findViewById(R.id.selectedCheckbox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processClickListener(position,selectCheckBox);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Enters selection mode from any cell, adds that cell only once, and redraws
                    // every cell so all checkboxes appear.
                    selectItems=true;
                    if(!selectedFilesIndexes.contains("" + position))
                        selectedFilesIndexes.add("" + position);
                    recentStoryListener.onItemSelected();
                    notifyDataSetChanged();
                    return true;
                }
            });

            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // onItemSelected fires only when the list really changes, so a checkbox set to
                    // the state already recorded sends no notice.
                    if (isChecked)
                    {
                        if(!selectedFilesIndexes.contains("" + position))
                        {
                            selectedFilesIndexes.add("" + position);
                            recentStoryListener.onItemSelected();
                        }
                    }else{
                        if(selectedFilesIndexes.contains("" + position))
                        {
                            selectedFilesIndexes.remove("" + position);
                            recentStoryListener.onItemSelected();
                        }

                    }

                }
            });

        }

        public void setPosition(int newPosition)
        {
            this.position=newPosition;
        }


    }

    private void processClickListener(int position, CheckBox selectCheckBox)
    {
        // Outside selection mode, an image tap opens the slideshow over the full list starting at
        // the tapped position.
        if(dataType.matches("image")&& !selectItems)
        {
            Bundle bundle=new Bundle();
            bundle.putStringArrayList("images",dataFiles);
            bundle.putBoolean("download_status",true);
            bundle.putInt("position",position);

            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            SlideShowFragment imageDialog=new SlideShowFragment();
            imageDialog.setArguments(bundle);
            imageDialog.show(ft,"slideshow");

        }else if(dataType.matches("video") && !selectItems)
        {
            Intent intent=new Intent(context, VideoShowActivity.class);

            Bundle bundle=new Bundle();
            bundle.putString("video",dataFiles.get(position));
            bundle.putBoolean("download_status",true);
            intent.putExtras(bundle);
            context.startActivity(intent);

        }else
        {
            // Reached in selection mode, and for any type other than "image" or "video". The list
            // is updated before setChecked, so the checkbox listener finds nothing to change and
            // onItemSelected fires once, from here.
            if(!selectedFilesIndexes.contains("" +position))
            {
                selectedFilesIndexes.add("" +position);
                selectCheckBox.setChecked(true);
                recentStoryListener.onItemSelected();
            }else if(selectedFilesIndexes.contains("" +position))
            {
                selectedFilesIndexes.remove("" +position);
                selectCheckBox.setChecked(false);
                recentStoryListener.onItemSelected();
            }

        }
    }

    public boolean getSelectItems()
    {
        return selectItems;
    }

    /**
     * Clears the selection both when entering and when leaving the mode, notifies the listener,
     * and redraws so the checkboxes show or hide.
     */
    public void setSelectItems(boolean value)
    {
        this.selectItems=value;
        this.selectedFilesIndexes.clear();
        recentStoryListener.onItemSelected();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, whose entries are position strings.
     */
    public ArrayList<String> getSelectedFilesIndexes()
    {
        return selectedFilesIndexes;
    }

    /**
     * Called after every change to the selection and on every setSelectItems call.
     */
    public interface RecentStoryListener{
        void onItemSelected();
    }

}
