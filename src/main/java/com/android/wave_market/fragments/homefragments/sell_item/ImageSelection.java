/*
 * Lets the user build a list of image file paths for an item being sold, starting from a list
 * passed in the "images" argument, and hands the result back to the host activity. Images are
 * added through ImageChooser from the camera or gallery, with each cropped file arriving in
 * croppedImage, and removed through removeImageFromList. Every edit goes to duplicateImages, a
 * working copy shown in the grid. Only the Save action passes that copy to the activity through
 * publishImagesList before going back; the back icon leaves without delivering it.
 */
package com.android.wave_market.fragments.homefragments.sell_item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.homeadapters.imageselectionadapter.Selected_Images_grid;
import com.android.wave_market.utils.camerautils.ImageChooser;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelection extends Fragment implements ImageChooser.OnImageSelectListener {

    private RecyclerView rvImages;
    private AppCompatTextView tvPageName;

    private AppCompatButton abtCamera;
    private AppCompatButton  abtGallery;
    private ImageChooser imageChooser;
    /**
     * Holds the camera or gallery choice from the last button press, so a permission result can be
     * passed to the chooser with the same option; it is -1 until a button is pressed.
     */
    private int selectedOption = -1;
    private ArrayList<String> selectImagesList;
    private AppCompatImageView endbaricon;
    private Context context;
    private Selected_Images_grid selected_images_grid;
    private AppCompatImageView ivBackBt;
    private AppCompatTextView atvSave;
    /**
     * Working copy changed by every add and removal; it starts with the same paths as
     * selectImagesList, so leaving without Save leaves that list as it was.
     */
    private ArrayList<String> duplicateImages;
    /**
     * Set to true only when the arguments brought a non-empty image list.
     */
    private boolean savedValues = false;
    private View vBottomLine;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host context must implement publishImagesList, or this cast throws
        // ClassCastException during attach.
        this.mImagesCallback = (publishImagesList) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An "images" argument becomes the starting list; with no arguments or no such key an
        // empty list is used instead, so the copy below always has a source.
        if (getArguments()!=null && getArguments().getSerializable("images")!=null){
            selectImagesList = (ArrayList<String>) getArguments().getSerializable("images");
            if (selectImagesList !=null && selectImagesList.size() > 0){
                savedValues = true;
            }
        }else {
            selectImagesList = new ArrayList<>();
        }

        // Copies the paths into a new list rather than sharing the list, so grid edits stay apart
        // from selectImagesList until Save.
        duplicateImages = new ArrayList<>();
        duplicateImages.addAll(selectImagesList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_selection,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chooser is built with this fragment as its OnImageSelectListener, which is how
        // croppedImage and loadImage below are reached.
        imageChooser = new ImageChooser(new ImageChooser.Builder(this)
                .setCropEnabled(true, false));
        rvImages = view.findViewById(R.id.rvImages);
        abtCamera = view.findViewById(R.id.abtCamera);
        abtGallery = view.findViewById(R.id.abtGallery);
        ivBackBt = view.findViewById(R.id.menu_icon);
        endbaricon = view.findViewById(R.id.bar_end_icon);
        endbaricon.setVisibility(View.GONE);
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        atvSave = view.findViewById(R.id.end_bar_text);
        atvSave.setText("Save");
        atvSave.setVisibility(View.VISIBLE);
        ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));

        /* Back icon triggers the activity's back press */

        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) context).onBackPressed();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Save replaces selectImagesList with the working copy, hands it to the activity callback
        // and then goes back; the list is delivered even when nothing was changed.
        atvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImagesList = duplicateImages;
                mImagesCallback.getPublishImages(selectImagesList);
                try {
                    ((MainActivity) context).onBackPressed();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        tvPageName = view.findViewById(R.id.pagename);
        tvPageName.setText(getResources().getString(R.string.imageSelection));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        rvImages.setLayoutManager(gridLayoutManager);
        // The adapter is given the working copy, so the two-column grid shows unsaved edits once
        // notifyDataSetChanged is called.
        selected_images_grid= new Selected_Images_grid(this,duplicateImages);
        rvImages.setAdapter(selected_images_grid);
        rvImages.smoothScrollToPosition(0);

        abtGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option is stored before selectImage so onRequestPermissionsResult can hand
                // the same source back to the chooser.
                selectedOption = ImageChooser.GALLERY;
                imageChooser.selectImage(ImageSelection.this,selectedOption);
            }
        });

        abtCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              selectedOption = ImageChooser.CAMERA;
                imageChooser.selectImage(ImageSelection.this,selectedOption);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void croppedImage(File image) {
       // Each cropped image appends its path and redraws the whole grid; a path chosen twice is
       // listed twice.
       duplicateImages.add(image.getPath());
        selected_images_grid.notifyDataSetChanged();
    }

    @Override
    public void loadImage(List<ChosenImage> images) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result on with the last chosen option, so the chooser knows which
        // source the request was for.
        imageChooser.onRequestPermissionsResult(requestCode, permissions, grantResults, selectedOption);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser started its request with this fragment, so the result arrives here and has
        // to be passed back to it.
        imageChooser.onActivityResult(requestCode, resultCode, data);
    }

    /*grid images remove item*/

    public void removeImageFromList(int pos){
        // Removes by index from the working copy; pos must be in 0..size-1, or ArrayList throws
        // IndexOutOfBoundsException.
        duplicateImages.remove(pos);
        selected_images_grid.notifyDataSetChanged();
    }

    //Pass selected images to display images
    private publishImagesList mImagesCallback;
    public interface publishImagesList {
        public void getPublishImages(ArrayList<String> images);
    }
}
