/*
 * Changes the signed-in user's password from a three-field form. onViewCreated wires the toolbar
 * and the Done button, which checks the fields and then calls sendProfileData to post the old and
 * new password with the presenter's token. Every outcome reaches the user through showDialog. Its
 * usedFor argument picks what OK does: simpleUse only closes the dialog, while any other value,
 * such as useForSuccessMessage after a 200 status, also leaves the screen through
 * MainActivity.onBackPressed. onActivityCreated fills the avatar from the data manager's edited
 * picture, if one is stored.
 */
package com.android.wave_market.fragments.profilefragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.camerautils.ImageChooser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChangePassword extends Fragment {
    private AppCompatTextView tvPageName, atvEditProfiePic;
    private View vBottomLine;
    private ConstraintLayout ccDoneBt, ccProgressBar, ccSettingTopBt;
    private CircleImageView civProfilePic;
    private AppCompatImageView ivBackBt, ivdone, ivsettings, aivCartImage;
    private ImageChooser imageChooser;
    private AppCompatButton abtDoneBt;
    private AppCompatEditText aetOldPassword, aetNewPassword, aetConfirmPassword;
    /**
     * Dialog mode compared in showDialog: with this value OK only dismisses the dialog and the
     * screen stays open.
     */
    private int simpleUse =1;
    private ApiInterface api;
    /**
     * Dialog mode used only for a 200 reply: OK dismisses the dialog and also pops this fragment
     * through the activity's back handling.
     */
    private int useForSuccessMessage =2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.changepassword, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*  Page Title  */
        tvPageName = view.findViewById(R.id.pagename);
        // Reuses a shared toolbar layout, so the title, bottom line and icons are set here for
        // this page.
        tvPageName.setText(getResources().getString(R.string.change_password));
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);

        ivBackBt = view.findViewById(R.id.menu_icon);
        // The toolbar's menu icon becomes a back arrow. Any exception from the MainActivity cast
        // or from onBackPressed is printed and the tap is ignored.
        ivBackBt.setImageDrawable(getResources().getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity mainActivity= (MainActivity)getActivity();
                    mainActivity.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        aetOldPassword = view.findViewById(R.id.aetOldPassword);
        aetNewPassword = view.findViewById(R.id.aetNewPassword);
        aetConfirmPassword = view.findViewById(R.id.aetConfirmPassword);
        ivdone = view.findViewById(R.id.bar_end_icon);
        ivsettings = view.findViewById(R.id.bar_second_end_icon);
        // Hides the toolbar's end icon because the form has its own Done button.
        ivdone.setVisibility(View.GONE);
        ccSettingTopBt = view.findViewById(R.id.ccFiltersTopBt);
        ivsettings = view.findViewById(R.id.ccFiltersTopBtImage);
        ivsettings.setImageDrawable(getResources().getDrawable(R.mipmap.setting,null));
        civProfilePic =  view.findViewById(R.id.civProfilePic);
        abtDoneBt = view.findViewById(R.id.abtDoneBt);
        abtDoneBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and the first failure shows its message, so at most one
                // dialog appears per tap. For example, if old and new both pass isValidPassword
                // but confirm differs from new, only password_not_matched is shown. The request is
                // sent only when every check passes.
                if(TextUtils.isEmpty(aetOldPassword.getText()))
                showDialog(getContext(),getResources().getString(R.string.enterOldPassword),simpleUse);
                else if(!CommonUtils.isValidPassword(aetOldPassword.getText().toString()))
                    showDialog(getContext(),getResources().getString(R.string.valid_password),simpleUse);
                else if(TextUtils.isEmpty(aetNewPassword.getText()))
                    showDialog(getContext(),getResources().getString(R.string.enterNewPassword),simpleUse);
                else if(!CommonUtils.isValidPassword(aetNewPassword.getText().toString()))
                    showDialog(getContext(),getResources().getString(R.string.valid_password),simpleUse);
                else if(!(aetNewPassword.getText().toString()).equals(aetConfirmPassword.getText().toString()))
                    showDialog(getContext(),getResources().getString(R.string.password_not_matched),simpleUse);
                else
                    sendProfileData(aetOldPassword.getText().toString(),aetConfirmPassword.getText().toString());


            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When no edited picture path is stored, Glide is not called and the image view keeps its
        // layout default. The placeholder covers the image while loading.
        if (((MainActivity) getActivity()).mainPresenter.getDataManager().getEditedPicPath() != null)
            Glide.with(this)
                    .load(((MainActivity) getActivity()).mainPresenter.getDataManager().getEditedPicPath().getImagePath())
                    .apply(new RequestOptions().placeholder(R.drawable.top_dummyimg))
                    .into(civProfilePic);
    }

    public void sendProfileData(String oldPassword,String newPassword) {
        // Stays visible until one of the three callbacks below hides it.
        ccProgressBar.setVisibility(View.VISIBLE);
        CommonParams commonParams = new CommonParams.Builder()
                .add("oldPassword",oldPassword)
                .add("newPassword", newPassword)
                .build();
        // A new ApiInterface is built from the shared Retrofit builder on each submit and stored
        // in the field.
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.changePassword(((MainActivity) getActivity()).mainPresenter.token(), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse baseResponse) {
                // The reply can arrive after the fragment is detached. Returning early avoids
                // getContext, getString and view calls on a detached fragment.
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                // The status code is compared as the string "200". Any other value shows the
                // server message in the mode that only dismisses.
                if (baseResponse.getStatusCode().equalsIgnoreCase("200"))
                    showDialog(getContext(),baseResponse.getMessage(),useForSuccessMessage);
                else
                    showDialog(getContext(),baseResponse.getMessage(),simpleUse);

            }

            @Override
            public void onError(ApiError error) {
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(getContext(),error.getMessage(),simpleUse);
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                // parseThrowableMessage yields a string resource id, which getString turns into
                // text.
                showDialog(getContext(), getString(((MainActivity)getActivity()).parseThrowableMessage(t)), simpleUse);
            }
        });
    }
    public void showDialog(Context context, String text,int usedFor) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so OK is the only way out, and the usedFor action always runs.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.simpledialoglayout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AppCompatTextView tvMessage = dialog.findViewById(R.id.atvTextMessage);
        tvMessage.setText(text);
        AppCompatTextView abtOk = dialog.findViewById(R.id.abtOk);
        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any usedFor other than simpleUse pops the back stack before dismissing, not only
                // useForSuccessMessage.
                if(usedFor==simpleUse)
                dialog.dismiss();
                else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.onBackPressed();
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }
}
