/*
 * Binds one of the current user's own chat messages into the input-side row, showing either a text
 * bubble or an image with a formatted time below it. An image marked as loaded shows at full size;
 * otherwise a thumbnail shows with a progress overlay. After the time text is set, a posted task
 * widens the message container to at least the width of the time once layout has run.
 */
package com.android.wave_market.adapters.chat_activity_adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.wave_market.R;
import com.android.wave_market.adapters.homeadapters.BaseViewHolder;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ChatInputVH extends BaseViewHolder {
    private TextView tvInputText;
    private TextView userName;
    private LinearLayout llMessageContainer;
    private TextView messageTime;
    private Context context;
    private ImageView myImage;
    private ConstraintLayout ccProgressBarImage;
    private ImageView ivThumbNail;

    public ChatInputVH(View rootView, Context context) {
        super(rootView);
        this.context = context;
        this.tvInputText = rootView.findViewById(R.id.tv_input_text);
        this.llMessageContainer = rootView.findViewById(R.id.llMessageContainer);
        ccProgressBarImage = rootView.findViewById(R.id.ccProgressBarImage);
        ivThumbNail = rootView.findViewById(R.id.ivThumbNail);

        myImage = rootView.findViewById(R.id.myImage);
        this.messageTime = rootView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBindView(final MessageModel messageModel) {

        // Each view's visibility is set on both branches because a recycled holder keeps the state
        // of the message it showed before.
        if (messageModel.getType() == 0) {
//          text message
            tvInputText.setVisibility(View.VISIBLE);

            tvInputText.setText(messageModel.getText());

            myImage.setVisibility(View.GONE);
            ccProgressBarImage.setVisibility(View.GONE);
            ivThumbNail.setVisibility(View.GONE);

        } else {
//          else type 1 is image
            tvInputText.setVisibility(View.GONE);
//          should hide text box
            if (messageModel.isImageLoaded() == true) {
                myImage.setVisibility(View.VISIBLE);
                ivThumbNail.setVisibility(View.GONE);
                ccProgressBarImage.setVisibility(View.GONE);
                Glide.with(context)
                        .load(messageModel.getFileURL())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.dummyimg1))
                        .into(myImage);

                myImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                myImage.setVisibility(View.GONE);
                ccProgressBarImage.setVisibility(View.VISIBLE);
                ivThumbNail.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(messageModel.getFileURL())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.dummyimg1))
                        .into(ivThumbNail);

            }


        }

        // getCreatedAt is treated as seconds, and the 1000L factor turns it into milliseconds in
        // long arithmetic; in int, any value above 2,147,483 seconds would overflow once
        // multiplied by 1000.
        messageTime.setText("" + CommonUtils.getDate(
                messageModel.getCreatedAt() * 1000L));


        // Posted so it runs after the next layout pass, when getLayout can return the measured
        // text; the null check skips the resize if no layout exists yet. The width of the first
        // line becomes the container's minimum width, so a short message bubble is never narrower
        // than its timestamp.
        messageTime.post(new Runnable() {
            public void run() {

                if (messageTime.getLayout() != null)
                    llMessageContainer.setMinimumWidth((int) messageTime.getLayout().getLineWidth(0));
            }
        });


    }
}
