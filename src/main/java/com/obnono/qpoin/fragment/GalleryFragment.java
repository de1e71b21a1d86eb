/*
 * Lists a merchant's gallery photos in a horizontal RecyclerView and has a camera button.
 * updateView fetches in two background steps: first the merchant's ParseUser by object id, then
 * that user's MerchantGallery records, newest first. Each record becomes a MerchantGallery item
 * for the adapter. updateState switches among list, spinner and message views based on its
 * argument. The camera button starts the system image capture, and the result is only logged.
 */
package com.obnono.qpoin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnono.qpoin.R;
import com.obnono.qpoin.adapter.MerchantGalleryItemAdapter;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantGallery;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends MerchantFragment implements View.OnClickListener {

    private static final String TAG = GalleryFragment.class.getSimpleName();

    /**
     * Tags the capture request so onActivityResult can recognise its answer.
     */
    private static final int CAMERA_REQUEST_CODE = 3274;

    private View rootView;
    private MerchantGalleryItemAdapter adapter;

    private RecyclerView recyclerView;
    private ProgressBar progressLoading;
    private TextView labelMessage;

    private ImageView buttonCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_merchant_galery, container, false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_list);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts empty and is filled later through updateData.
        adapter = new MerchantGalleryItemAdapter(this, new ArrayList<MerchantGallery>());
        recyclerView.setAdapter(adapter);

        progressLoading = (ProgressBar) rootView.findViewById(R.id.progress_gallery);
        labelMessage = (TextView) rootView.findViewById(R.id.label_gallery_message);

        // Shows the spinner before loading. It must come after the three views are found, because
        // updateState touches all of them.
        updateState("");
        updateView();

        buttonCamera = (ImageView) rootView.findViewById(R.id.image_open_camera);
        buttonCamera.setOnClickListener(this);

        return rootView;
    }

    public void updateView() {
        // The arguments must hold a Merchant parcel under the Merchant class's simple name.
        final Merchant merchant = getArguments().getParcelable(Merchant.class.getSimpleName());

        if (rootView != null) {
            updateState("");

            ParseQuery<ParseUser> query = ParseUser.getQuery();
            query.whereEqualTo("objectId", merchant.getId());
            query.getFirstInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser object, ParseException e) {
                    if (e != null) {
                        Log.e("Gallery", "Error getting merchant data, cause : " + e.getMessage());
                        // The error text goes to the message label. A null message would instead
                        // be read by updateState as success and show the list.
                        updateState(e.getMessage());
                    } else {
                        ParseQuery<ParseObject> gallery = ParseQuery.getQuery("MerchantGallery");
                        gallery.whereEqualTo("merchant", object);
                        gallery.orderByDescending("createdAt");
                        // Asks Parse to return the linked "user" object filled in with each
                        // gallery record.
                        gallery.include("user");

                        gallery.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> objects, ParseException e) {
                                if (e != null) {
                                    Log.e("Gallery", "Error getting merchant gallery data, cause : " + e.getMessage());
                                    updateState(e.getMessage());
                                } else {
                                    Log.d("Gallery", "Merchant gallery found : " + objects.size());
                                    if (objects.isEmpty()) {
                                        // getString needs the fragment attached to an activity,
                                        // and the callback may arrive after it has been detached.
                                        if (isAdded() && getActivity() != null) {
                                            updateState(getString(R.string.label_empty_photo));
                                        }
                                    } else {
                                        List<MerchantGallery> galleries = new ArrayList<>();
                                        for (ParseObject gallery : objects) {
                                            galleries.add(new MerchantGallery(gallery));
                                        }
                                        // Replaces the adapter contents, then switches from the
                                        // spinner to the list.
                                        adapter.updateData(galleries);
                                        updateState(null);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The argument selects the mode. null shows the list, "" shows the spinner, and any other
     * text, such as the empty-photo label, is shown in the message label.
     */
    private void updateState(@Nullable String message) {
        if (message == null) {
            recyclerView.setVisibility(View.VISIBLE);
            progressLoading.setVisibility(View.GONE);
            labelMessage.setVisibility(View.GONE);
        } else if (message.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            progressLoading.setVisibility(View.VISIBLE);
            labelMessage.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            progressLoading.setVisibility(View.GONE);
            labelMessage.setText(message);
            labelMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Launches the system camera and waits for its result under CAMERA_REQUEST_CODE.
            case R.id.image_open_camera:
                // create Intent to take a picture and return control to the calling application
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // start the image capture Intent
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs the result code beside the OK and cancel constants for comparison. The
        // returned data is not read.
        if (requestCode == CAMERA_REQUEST_CODE) {
            Log.d(TAG, "resultCode=" + resultCode + ", ok=" + Activity.RESULT_OK + ", cancel=" + Activity.RESULT_CANCELED);
        }
    }
}
