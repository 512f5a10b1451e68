/*
 * Loads the top section of the growth channel in two stages. ChannelLoader refreshes the channel
 * list, then ChannelListCallback picks the channel found with "course_" and asks a
 * ChannelCardLoader for its info. ChannelTopCallback preloads the navigation images and then hands
 * the content to onLoaded. Any failure along the way ends in onError. Both loaders get this view
 * model as their SubscriptionEnable, so their subscriptions collect in one composite that
 * onCleared, or release, clears and drops.
 */
package com.ximalaya.ting.kid.channel

import app.presenter.channel.ChannelCardLoader
import app.presenter.channel.ChannelLoader
import com.jaltalor.platform.http.bean.dynamicpage.CardBean
import com.jaltalor.platform.http.bean.dynamicpage.Channel
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop
import com.jaltalor.platform.utils.AppContext
import com.jaltalor.rxcore.Subscription
import com.jaltalor.rxcore.common.SubscriptionEnable
import com.jaltalor.rxcore.subscriptions.CompositeSubscription
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel

class ChannelTopViewModel : BaseViewModel(), SubscriptionEnable {

    private var subscriptions: CompositeSubscription? = null

    override fun addSubscription(subscription: Subscription) {
        // Keeps the existing composite, or builds a new one when it is null, so a subscription
        // added after onCleared goes into a fresh composite rather than being dropped.
        subscriptions = subscriptions?.also {
        } ?: let {
            CompositeSubscription()
        }
        subscriptions?.add(subscription)
    }

    /**
     * Built on the first successful growth-channel lookup and then reused, so its callback keeps
     * the onError and onLoaded passed by that first call.
     */
    private var channelPresenter: ChannelCardLoader? = null

    fun loadChannelTop(
            onLoaded: ((content: ChannelTop.Content) -> (Unit))?,
            onError: (() -> Unit?)?
    ) {
        ChannelLoader(
                this,
                getApplication(),
                ChannelListCallback(onError, this, onLoaded)
        ).refreshChannels()
    }

    /**
     * Lets a caller outside the ViewModel lifecycle run the same cleanup as onCleared.
     */
    fun release() {
        onCleared()
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions?.clear()
        subscriptions = null
    }

    private class ChannelListCallback(
            private val onError: (() -> Unit?)?,
            private val viewModel: ChannelTopViewModel,
            private val onLoaded: ((content: ChannelTop.Content) -> (Unit))?
    ) : ChannelLoader.ChannelListCallback {

        override fun onChannelsLoaded(list: ArrayList<Channel>) {
            val growthChannel = ChannelLoader.findChannel(
                    list, "course_"
            )
            // When the found channel is not the growth channel, the request stops here and only
            // onError runs.
            if (!ChannelLoader.isGrowthChannel(growthChannel)) {
                onError?.invoke()
                return
            }
            if (viewModel.channelPresenter == null) {
                viewModel.channelPresenter = ChannelCardLoader(
                        viewModel,
                        ChannelTopCallback(onError, onLoaded)
                )
            }
            viewModel.channelPresenter?.requestChannelInfo(growthChannel.id, 0, 20)
        }

        override fun onChannelsFailed(message: String?, hadCache: Boolean) {
            onError?.invoke()
        }

        private class ChannelTopCallback(
                private val onError: (() -> Unit?)?,
                private val onLoaded: ((content: ChannelTop.Content) -> (Unit))?
        ) : ChannelCardLoader.ChannelLoaderCallback {
            override fun onCardsLoaded(cards: MutableList<CardBean>?) {}

            override fun onCardError() {}

            override fun onChannelError(message: String?) {
                onError?.invoke()
            }

            /**
             * A null channel runs neither callback. Each navigation image is fetched through Glide
             * before onLoaded, so it can come from cache when the content is shown.
             */
            override fun onChannelLoaded(channel: ChannelTop?) {
                channel?.let {
                    it.result?.navigationList?.forEach {
                        GlideImageLoader.downloadFile(
                                AppContext.get(),
                                it.imgPath
                        )
                    }
                    onLoaded?.invoke(it.result)
                }
            }
        }
    }
}
