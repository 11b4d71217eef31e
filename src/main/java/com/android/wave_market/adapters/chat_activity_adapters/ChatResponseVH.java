/*
 * Binds a message from another chat member into the response-side row: text or an image, the
 * sender's name with a formatted time, and the sender's avatar. Tapping the avatar opens that
 * sender's profile fragment inside ChatActivity. As in the input row, a posted task widens the
 * message container to at least the width of the time text after layout.
 */
package com.android.wave_market.adapters.chat_activity_adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wave_market.R;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.adapters.homeadapters.BaseViewHolder;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatResponseVH extends BaseViewHolder {
    private TextView tvResponseText;
    private TextView userName;
    private LinearLayout llMessageContainer;
    private ImageView myImage;
    private TextView messageTime;
    private CircleImageView civUserImage;
    /**
     * Must be a ChatActivity, because the avatar click casts it to call replaceFragment.
     */
    private Context context;

    public ChatResponseVH(View rootView, Context context) {
        super(rootView);
        this.context = context;
        this.tvResponseText = rootView.findViewById(R.id.tv_response_text);
        this.llMessageContainer = rootView.findViewById(R.id.llMessageContainer);

        myImage = rootView.findViewById(R.id.myImage);

        civUserImage = rootView.findViewById(R.id.civUserImage);
        this.messageTime = rootView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBindView(final MessageModel messageModel) {

        // Type 0 is text and every other value is drawn as an image, with no thumbnail or progress
        // state here. Both views' visibility is reset because holders are recycled.
        if (messageModel.getType() == 0) {
//          means ts normal text
            tvResponseText.setVisibility(View.VISIBLE);

            tvResponseText.setText(messageModel.getText());

            myImage.setVisibility(View.GONE);

        } else {
//            ts image type
            tvResponseText.setVisibility(View.GONE);
            myImage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(messageModel.getFileURL())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.dummyimg1))
                    .into(myImage);

        }


        // A null or blank sender name is replaced by "N/A", giving "N/A, " followed by the date;
        // createdAt is multiplied by 1000L so that milliseconds are passed.
        if (messageModel.getSenderName() != null && messageModel.getSenderName().trim().length() != 0) {
            messageTime.setText(messageModel.getSenderName() + ", " + CommonUtils.getDate(
                    messageModel.getCreatedAt() * 1000L));
        } else
            messageTime.setText("N/A, " + CommonUtils.getDate(
                    messageModel.getCreatedAt() * 1000L));


        messageTime.post(new Runnable() {
            public void run() {
                // getLayout can be null before layout has run; the catch absorbs that case and
                // leaves the minimum width as it was.
                try {
                    llMessageContainer.setMinimumWidth((int) messageTime.getLayout().getLineWidth(0));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The listener is set on each bind so that it captures the current message's sender. The
        // profile fragment receives that sender id under the key "authorId" and is swapped in with
        // a fade animation passed for all four transition slots.
        civUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Other_Profile profile = new Other_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("authorId", messageModel.senderId);
                profile.setArguments(bundle);

                ((ChatActivity) context).replaceFragment(profile, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);


            }
        });

        Glide.with(context)
                .load(messageModel.getSenderPicUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.top_dummyimg))
                .into(civUserImage);
    }
}
