/*
 * Shows the signed-in user's profile for editing and sends the changes to the server. The form is
 * filled in onActivityCreated, either from a draft kept in the data manager or from the fragment
 * arguments. The draft is saved just before the change-password screen opens, then read back and
 * cleared on return, so typed values and a picked picture survive that trip. The done button
 * validates the three text fields and calls sendProfileData, which uses Retrofit when no new
 * picture was picked and a multipart AsyncHttpClient post when one was. A successful update saves
 * the cached user model and runs UpdateChatImage, which writes the new name and picture into the
 * Firestore Chat and Users documents.
 */
package com.android.wave_market.fragments.profilefragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.UserModel;
import com.android.wave_market.models.responsedata.profiledata.EditPageDataOnPasswordChange;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.Constants;
import com.android.wave_market.utils.camerautils.ImageChooser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * use for Edit user data and image in profile screen.
 */
public class EditProfile extends Fragment implements ImageChooser.OnImageSelectListener {
    private AppCompatTextView tvPageName;
    /**
     * Firestore instance created in onCreate; the chat and user sync methods use it only after a
     * successful profile update.
     */
    private FirebaseFirestore db;
    private AppCompatImageView ivBackBt;
    /**
     * Host context stored in onAttach. It is cast to MainActivity throughout to reach the
     * presenter, the auth token and back navigation, so the fragment must be hosted by
     * MainActivity.
     */
    private Context context;
    private ConstraintLayout ccSettingTopBt;
    private AppCompatImageView ivsettings;
    private AppCompatImageView ivdone;
    /**
     * Picture to upload. Null means no new picture is chosen and sends sendProfileData down its
     * Retrofit branch. loadImage and croppedImage set it, and onActivityCreated restores it from a
     * draft.
     */
    private File file;
    private CircleImageView civProfilePic;
    private AppCompatTextView atvEditProfiePic;
    private AppCompatEditText aetFirstName;
    private AppCompatEditText aetLastName;
    private AppCompatEditText aetPhoneNumber;
    /**
     * Created in onViewCreated with cropping enabled. It receives this fragment's permission and
     * activity results and answers through loadImage or croppedImage.
     */
    private ImageChooser imageChooser;
    private ConstraintLayout ccProgressBar;
    private AppCompatImageView aivCartImage;
    private AppCompatTextView atvFollower;
    private AppCompatTextView atvFollowing;
    private AppCompatButton abtChangePassword;
    private View vBottomLine;
    private ConstraintLayout ccDoneBt;
    private ApiInterface api;
    /**
     * Mode flags read by showDialog: simpleUse only closes the dialog, while any other value also
     * navigates back.
     */
    private int simpleUse = 1;
    private int useForSuccessMessage = 2;
    private Uri picUri;
    /**
     * Cached user taken from the presenter on a successful update and changed in place. The
     * Firestore sync methods read its id, names and image, so it must be set before
     * UpdateChatImage runs.
     */
    private UserModel userModel;
    final int PIC_CROP = 3;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment instance; the sync methods reuse it.
        db = FirebaseFirestore.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is attached later by the fragment manager, so attachToRoot is false.
        return inflater.inflate(R.layout.editprofile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPageName = view.findViewById(R.id.pagename);
        tvPageName.setText(getResources().getString(R.string.editprofile));
        // Cropping is enabled, so a pick can end in croppedImage as well as loadImage. Both
        // callbacks overwrite file.
        imageChooser = new ImageChooser(new ImageChooser.Builder(EditProfile.this).setCropEnabled(true, false));
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        ivBackBt = view.findViewById(R.id.menu_icon);
        ivBackBt.setImageDrawable(getResources().getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is delegated to the activity. A failed cast or call is only
                // printed, so the click cannot crash the screen.
                try {
                    ((MainActivity) context).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        aetFirstName = view.findViewById(R.id.aetFirstName);
        aetLastName = view.findViewById(R.id.aetLastName);
        aetPhoneNumber = view.findViewById(R.id.aetPhoneNumber);
        ivdone = view.findViewById(R.id.bar_end_icon);
        ivsettings = view.findViewById(R.id.bar_second_end_icon);
        ccDoneBt = view.findViewById(R.id.ccAddToCart);
        aivCartImage = view.findViewById(R.id.aivCartImage);
        atvFollower = view.findViewById(R.id.atvFollower);
        atvFollowing = view.findViewById(R.id.atvFollowing);
        aivCartImage.setImageDrawable(getResources().getDrawable(R.mipmap.done, null));
        ccDoneBt.setVisibility(View.VISIBLE);
        // The toolbar's plain end icon is hidden. The ccAddToCart container, which shows the done
        // image, acts as the submit button.
        ivdone.setVisibility(View.GONE);
        ccSettingTopBt = view.findViewById(R.id.ccFiltersTopBt);
        ivsettings = view.findViewById(R.id.ccFiltersTopBtImage);
        ivsettings.setImageDrawable(getResources().getDrawable(R.mipmap.setting, null));
        civProfilePic = view.findViewById(R.id.civProfilePic);
        atvEditProfiePic = view.findViewById(R.id.atvEditProfiePic);
        abtChangePassword = view.findViewById(R.id.abtChangePassword);
        abtChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots the form so it can be restored after the password screen. The image
                // path is the newly picked file if there is one, otherwise the imagPath argument,
                // otherwise it is left unset.
                EditPageDataOnPasswordChange editPageDataOnPasswordChange = new EditPageDataOnPasswordChange();
                if (file == null) {
                    if (getArguments() != null && getArguments().getString("imagPath") != null) {
                        editPageDataOnPasswordChange.setImagePath(getArguments().getString("imagPath"));
                    }
                } else {
                    editPageDataOnPasswordChange.setImagePath(file.getAbsolutePath());
                }
                editPageDataOnPasswordChange.setFirstName(aetFirstName.getText().toString());
                editPageDataOnPasswordChange.setLastName(aetLastName.getText().toString());
                editPageDataOnPasswordChange.setPhoneNumber(aetPhoneNumber.getText().toString());
                // Follower counts are stored as their displayed text, for example "12 Followers",
                // so onActivityCreated can set them back without parsing or reformatting.
                editPageDataOnPasswordChange.setFollowers(atvFollower.getText().toString());
                editPageDataOnPasswordChange.setFollowings(atvFollowing.getText().toString());
                ((MainActivity) context).mainPresenter.getDataManager().saveEditedPicPath(editPageDataOnPasswordChange);
                ((ProfileBase) getParentFragment()).replaceFragment(new ChangePassword(), R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });
        civProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture and its label open the same chooser. The -1 passed here is the same
                // value onRequestPermissionsResult hands to the chooser.
                imageChooser.selectImage(EditProfile.this, -1);
            }
        });
        atvEditProfiePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.selectImage(EditProfile.this, -1);
            }
        });
        ccDoneBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks first name, last name and phone in that order and reports only the first
                // empty one. The picture is optional because sendProfileData accepts a null file.
                if (TextUtils.isEmpty(aetFirstName.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.enterFirstName), simpleUse);
                } else if (TextUtils.isEmpty(aetLastName.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.enterLastName), simpleUse);
                } else if (TextUtils.isEmpty(aetPhoneNumber.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.enterPhoneNumber), simpleUse);
                } else {
                    // The current file, possibly null, selects the upload path in sendProfileData.
                    sendProfileData(aetFirstName.getText().toString(), aetLastName.getText().toString(), aetPhoneNumber.getText().toString(), file);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath() != null) {
            // Glide loads the draft's image path, whether it is a remote URL or a local file path,
            // and shows the placeholder while loading.
            Glide.with(this).load(((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getImagePath()).apply(new RequestOptions().placeholder(R.mipmap.top_img_dummy)).into(civProfilePic);
            aetFirstName.setText(((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getFirstName());
            aetLastName.setText(((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getLastName());
            aetPhoneNumber.setText(((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getPhoneNumber());
            atvFollowing.setText(((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getFollowings());
            atvFollower.setText(((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getFollowers());
            aetPhoneNumber.setText(((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getPhoneNumber());
            // a path differing from the original argument means a newly picked image
            if (((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getImagePath() != null
                    && getArguments() != null && !((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getImagePath().equalsIgnoreCase(getArguments().getString("imagPath"))) {
                // Restoring file keeps a picked picture in the next upload. For example, an
                // imagPath argument of a.jpg and a draft path of b.jpg give file b.jpg, while
                // equal paths leave file as it is.
                file = new File(((MainActivity) context).mainPresenter.getDataManager().getEditedPicPath().getImagePath());
            }
            ((MainActivity) context).mainPresenter.getDataManager().removeEditPageData();
        } else {
            // With no arguments and no draft, the form stays empty.
            if (getArguments() != null) {
                Glide.with(this).load(getArguments().getString("imagPath")).apply(new RequestOptions().placeholder(R.mipmap.top_img_dummy)).into(civProfilePic);
                aetFirstName.setText(getArguments().getString("firstName"));
                aetLastName.setText(getArguments().getString("lastName"));
                aetPhoneNumber.setText(getArguments().getString("phoneNumber"));
                if (getArguments().getString("followings") != null && !TextUtils.isEmpty(getArguments().getString("followings"))) {
                    // Counts arrive as strings that can be decimals. They are parsed as a double
                    // and truncated, so "12.0" shows as "12 Following". A null or empty value
                    // shows 0.
                    atvFollowing.setText(String.valueOf(Double.valueOf(getArguments().getString("followings")).intValue()) + " Following");
                } else {
                    atvFollowing.setText("0 Following");
                }

                if (getArguments().getString("followers") != null && !TextUtils.isEmpty(getArguments().getString("followers"))) {
                    // Same conversion as followings; for example, "3.0" becomes "3 Followers".
                    atvFollower.setText(String.valueOf(Double.valueOf(getArguments().getString("followers")).intValue()) + " Followers");
                } else {
                    atvFollower.setText("0 Followers");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the chooser can continue the pick that asked for the
        // permission.
        imageChooser.onRequestPermissionsResult(requestCode, permissions, grantResults, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser sees the result first and dispatches to loadImage or croppedImage before the
        // default handling.
        imageChooser.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadImage(List<ChosenImage> images) {
        // Uses only the first chosen image, so the list must hold at least one entry. Its
        // original, uncropped path becomes the upload file.
        file = new File(images.get(0).getOriginalPath());
        // Previews the picked file at once, with a drawable placeholder while it loads.
        Glide.with(this).load(images.get(0).getOriginalPath()).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(civProfilePic);
    }

    @Override
    public void croppedImage(File file) {
        // A cropped result replaces any earlier pick. The preview loads from the cropped file's
        // absolute path.
        this.file = file;
        Glide.with(this).load(this.file.getAbsolutePath()).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(civProfilePic);
    }

    /**
     * use for send edited user data and image to server.
     */
    public void sendProfileData(final String firstname, final String lastName, final String phone, final File file) {
        // The progress overlay shown here is hidden in every response callback of both branches.
        ccProgressBar.setVisibility(View.VISIBLE);
        // Without a file the update is a plain form request through Retrofit, and profileImage is
        // sent as the literal string "null".
        if (file == null) {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("first_name", firstname)
                    .add("last_name", lastName)
                    .add("phone", phone)
                    .add("profileImage", "null")
                    .build();
            api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
            // The presenter's token authorizes the call. ResponseResolver splits the outcome into
            // onSuccess, onError and onFailure.
            api.updateProfile(((MainActivity) context).mainPresenter.token(), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
                @Override
                public void onSuccess(CommonResponse commonResponse) {
                    ccProgressBar.setVisibility(View.GONE);
                    // A delivered response can still be rejected. Any statusCode other than "200"
                    // is shown in a dialog and nothing is saved.
                    if (!commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                        showDialog(getContext(), commonResponse.getMessage(), simpleUse);
                    } else {
                        ((MainActivity) context).onBackPressed();
                        // After the screen is popped, the cached user gets the new names and is
                        // saved. Its image stays as it was, so UpdateChatImage pushes the existing
                        // picture with the new name.
                        userModel = ((MainActivity) context).mainPresenter.getuserData();
                        userModel.setFirstName(firstname);
                        userModel.setLastName(lastName);
                        ((MainActivity) context).mainPresenter.getDataManager().saveUserData(userModel);
                        new UpdateChatImage().execute();
                    }
                }

                @Override
                public void onError(ApiError apiError) {
                    ccProgressBar.setVisibility(View.GONE);
                    // Server-reported errors are shown with the message from ApiError.
                    showDialog(getContext(), apiError.getMessage(), simpleUse);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ccProgressBar.setVisibility(View.GONE);
                    // The value from parseThrowableMessage is passed to getString, so it must be a
                    // string resource id.
                    showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(throwable)), simpleUse);
                }
            });
        } else {
            // With a file the request is multipart through AsyncHttpClient. It is posted to
            // BASE_URL plus user/update-profile instead of going through the Retrofit interface.
            RequestParams params = new RequestParams();
            try {
                params.put("first_name", firstname);
                params.put("last_name", lastName);
                params.put("phone", phone);
                // put throws FileNotFoundException if the file is missing. The exception is only
                // logged, and the request still goes out with the fields added before it.
                params.put("profileImage", file);
            } catch (FileNotFoundException e) {
                Log.e("", "" + e.getLocalizedMessage());
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // The same token used by the Retrofit branch is sent here in the x-access-token
            // header.
            client.addHeader("x-access-token", ((MainActivity) context).mainPresenter.token());
            client.post(Constants.BASE_URL + "user/update-profile", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ccProgressBar.setVisibility(View.GONE);
                    if (throwable != null)
                        showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(throwable)), simpleUse);
                    return;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    ccProgressBar.setVisibility(View.GONE);
                    Log.e("", "" + responseString);
                    // Names are set on the cached user before the status is checked. The model is
                    // saved only after a "200" status and a parsed data object.
                    userModel = ((MainActivity) context).mainPresenter.getuserData();
                    userModel.setFirstName(firstname);
                    userModel.setLastName(lastName);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        // A non-200 status shows the server message and returns, which skips the
                        // save, the Firestore sync and the navigation.
                        if (!response.optString("status").equalsIgnoreCase("200")) {
                            showDialog(getContext(), response.optString("message"), simpleUse);
                            return;
                        }
                        // The server sends back the stored picture in data.profileImage. It
                        // replaces the cached image, so the sync writes the new URL rather than
                        // the local path.
                        JSONObject jsonObject = new JSONObject(response.get("data").toString());
                        userModel.setImage(String.valueOf(jsonObject.get("profileImage")));
                        ((MainActivity) context).mainPresenter.getDataManager().saveUserData(userModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after a successful parse or after a JSONException. In the exception
                    // case the sync runs with the names updated but the image unchanged.
                    new UpdateChatImage().execute();
                    ((MainActivity) context).onBackPressed();
                }

            });
        }
    }

    /**
     * Show dialog for both success and error messages.
     */
    public void showDialog(final Context context, String message, final int usedFor) {
        // Builds an untitled dialog on a transparent window from the given context, not the
        // fragment's field.
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so the OK button is the only way to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.simpledialoglayout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AppCompatTextView atvTextMessage = dialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(message);
        AppCompatTextView abtOk = dialog.findViewById(R.id.abtOk);
        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // simpleUse only closes the dialog. Any other usedFor first navigates back through
                // the MainActivity passed in as context.
                if (usedFor == simpleUse) {
                    dialog.dismiss();
                } else {
                    ((MainActivity) context).onBackPressed();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Finds Chat documents whose senderId equals the user's id parsed as an int, then rewrites
     * each one's senderName and senderPicUrl. Firestore equality is type-sensitive, so this
     * numeric match and the string match in the user1 and user2 queries must each fit how the
     * field is stored.
     */
    private void getUserChatids() {
        db.collection("Chat")
                .whereEqualTo(Constants.senderId, Integer.parseInt(userModel.getId()))
                .get().addOnCompleteListener(
                new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed query or an empty result updates nothing. Each matching
                        // document gets its own update request.
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (DocumentSnapshot document : task.getResult()) {
                                db.collection("Chat").document(document.getId())
                                        .update("senderName", userModel.getFirstName() + " " + userModel.getLastName(), "senderPicUrl", userModel.getImage()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful() && task.getResult() != null) {
                                            Log.d("update", task.getResult().toString());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Same pattern for chats that store this user as user1. The dotted paths change only the name
     * and profilePic keys inside the nested user1 map and leave its other keys alone.
     */
    private void getUserChatidsWithUser1() {
        db.collection("Chat")
                .whereEqualTo("user1.id", userModel.getId())
                .get().addOnCompleteListener(
                new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (DocumentSnapshot document : task.getResult()) {
                                // Each matched document is updated separately, and nothing else
                                // depends on the outcome of an update.
                                db.collection("Chat").document(document.getId())
                                        .update("user1.name", userModel.getFirstName() + " " + userModel.getLastName(), "user1.profilePic", userModel.getImage()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful() && task.getResult() != null) {
                                            Log.d("update", task.getResult().toString());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Mirror of the user1 case for the user2 side, so a chat is updated on whichever side holds
     * this user.
     */
    private void getUserChatidsWithUser2() {
        db.collection("Chat")
                .whereEqualTo("user2.id", userModel.getId())
                .get().addOnCompleteListener(
                new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (DocumentSnapshot document : task.getResult()) {
                                // Only the user2 keys change, so the other participant's data in
                                // the same document is left alone.
                                db.collection("Chat").document(document.getId())
                                        .update("user2.name", userModel.getFirstName() + " " + userModel.getLastName(), "user2.profilePic", userModel.getImage()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful() && task.getResult() != null) {
                                            Log.d("update", task.getResult().toString());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Updates the user's own Users document, keyed by the string id, with profileUrl and the
     * joined name. A Firestore update fails when the document does not exist, and the listener
     * logs only on success.
     */
    private void updateUserCollectionFIrebase() {
        db.collection("Users")
                .document(userModel.getId())
                .update("profileUrl", userModel.getImage(), "userName", userModel.getFirstName() + " " + userModel.getLastName())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {
                            Log.d("Succesfully Updated", "done");
                        }
                    }
                });
    }

    /**
     * Starts the three chat syncs and the Users sync from a background thread. Each call only
     * registers its Firestore requests and returns, so doInBackground finishes before the writes
     * complete.
     */
    public class UpdateChatImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // All four syncs read userModel, which the success handlers of sendProfileData set
            // before execute is called.
            getUserChatids();
            getUserChatidsWithUser1();
            getUserChatidsWithUser2();
            updateUserCollectionFIrebase();
            // The returned "executed" only means the requests were started, not that the writes
            // completed.
            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Logs the doInBackground result on the main thread once the requests have been
            // started.
            Log.d("Image Upload result", result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
}
