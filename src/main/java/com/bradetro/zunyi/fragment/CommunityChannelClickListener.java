/*
 * Handles a tap on one channel tile by opening GovernFunListActivity from the adapter's fragment,
 * passing the channel's sub-channel list as the "channels" extra and its item name as "title".
 */
package com.bradetro.zunyi.fragment;

import android.content.Intent;
import android.view.View;

import com.bradetro.zunyi.activity.GovernFunListActivity;
import com.bradetro.zunyi.bean.Channel;

import java.io.Serializable;

class CommunityChannelClickListener implements View.OnClickListener {
    private final GovernFragment.CommunityAdapter communityAdapter;
    private final Channel channel;

    CommunityChannelClickListener(GovernFragment.CommunityAdapter communityAdapter, Channel channel) {
        this.communityAdapter = communityAdapter;
        this.channel = channel;
    }

    @Override
    public void onClick(View v) {
        // The launch goes through the stored fragment, and the cast requires getChannelList() to
        // return a Serializable list.
        communityAdapter.fragment.startActivity(new Intent(communityAdapter.fragment.getActivity(), GovernFunListActivity.class)
                .putExtra("channels", (Serializable) channel.getChannelList())
                .putExtra("title",channel.getItemname()));
    }
}
