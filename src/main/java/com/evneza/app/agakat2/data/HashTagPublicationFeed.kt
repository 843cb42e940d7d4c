/*
 * Builds a feed of publications matching one hashtag by plugging a requester and a receiver into
 * PhotowriteFeed, which is given "hashtag_search_feed" and the tag. The requester asks
 * WebServiceManager.searchPhotos for a page. The receiver maps the SearchFeedData reply to
 * Photowrite items and a total count.
 */
package com.evneza.app.agakat2.data

import com.evneza.app.agakat2.data.model.v3.Photowrite
import com.evneza.app.agakat2.data.model.v3.SearchFeedData
import com.evneza.app.agakat2.utils.net.WebServiceManager
import com.evneza.app.dsglib.receiver.HttpResponseHandler

class HashTagPublicationFeed(val hashTag: String) : PhotowriteFeed("hashtag_search_feed", hashTag) {

    init {
        requester = object : FeedRequester() {
            // With no range the first page is requested, with offset 0 and count 20.
            override fun createRequest(dataRange: DataRange?, receiver: BaseFeed<*>.AbstractFeedReceiver<*>?) =
                    WebServiceManager.searchPhotos(hashTag, dataRange?.offset ?: 0, dataRange?.count ?: 20, receiver as HttpResponseHandler?)
        }

        receiver = object : BaseFeed<Photowrite>.AbstractFeedReceiver<SearchFeedData>(SearchFeedData::class.java) {
            // Each entry's scheme is cast to Photowrite. A null reply or data list yields an empty
            // list, and a null total gives 0.
            override fun parseItems(items: SearchFeedData?): List<Photowrite> = items?.data?.map {
                        it.scheme as Photowrite } ?: emptyList()

            override fun countItems(items: SearchFeedData?): Int = items?.totalCount ?: 0
        }
    }

}
