/*
 * Pages through the comments of either a photowrite or a phototrek. Each constructor records the
 * commented object and a requester. CommentRequester turns a DataRange into a count and offset
 * from the object's comment total and the number already held. CommentsReceiver adds each page at
 * the front or back of the list.
 */
package com.evneza.app.agakat2.data;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.ResponseEntityList;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.Log;

import java.util.List;

public class CommentsFeed extends BaseFeed<Comment> {
    private static final String TAG = CommentsFeed.class.getSimpleName();

    public Photowrite photowrite;
    public Phototrek phototrek;
    /**
     * The two constructors differ only in the type string they record, and the byte argument just
     * selects the overload. createRequest picks the endpoint from whichever of photowrite or
     * phototrek is set.
     */
    private class CommentRequester extends FeedRequester {
        private final String objectType;

        CommentRequester() {
            this.objectType = "photowrite";
        }

        CommentRequester(final byte i) {
            this.objectType = "phototrek";
        }

        @Override
        public Request createRequest(DataRange range, AbstractFeedReceiver callback) {
            final int totalCount;
            if (photowrite != null) {
                totalCount = photowrite.getComments();
            } else if (phototrek != null) {
                totalCount = phototrek.getComments();
            } else {
                // With neither object set, no request is made.
                return null;
            }

                // The given range is changed in place, so the caller sees the final count and
                // offset.
                if (range.reverse) {
                    // Reverse reads the newest comments: with 25 in total and a count of 10, the
                    // offset becomes 15. With 8 in total, the offset is left as it was.
                    range.offset = totalCount > range.count ? totalCount - range.count : range.offset;
                } else {
                    // Otherwise it pages back from the comments already held. With 25 in total, 10
                    // held and a count of 10, the count stays 10 and the offset becomes 5. With 20
                    // held, the count drops to 5 and the offset to 0. With all 25 held, the count
                    // is 0.
                    final int count = totalCount - CommentsFeed.this.size();
                    if (count < range.count) {
                        range.count = count;
                    }
                    range.offset = totalCount - CommentsFeed.this.size() - range.count;
                }

            final Request request;
            if (photowrite != null) {
                request = WebServiceManager.getPhotoComments(
                        photowrite.getId(),
                        range.count,
                        range.offset,
                        callback
                );
            } else if (phototrek != null) {
                request = WebServiceManager.getPhototrekComments(
                        phototrek.getId(),
                        range.count,
                        range.offset,
                        callback
                );
            } else {
                Log.error(TAG, "Wrong commentedObject type");
                return null;
            }
            return request;
        }
    }

    private class CommentsReceiver extends FeedReceiver {
        CommentsReceiver() {
            super(Comment.class);
        }

        @Override
        public boolean parseBody(ResponseEntityList<Comment> resp, byte[] reqTag) {
            boolean dataChanged = false;
            ResponseEntityList<Comment> list = resp;
            // clearOnNext empties the feed before the first page that arrives after it is set,
            // then resets, so later pages add to the list.
            if (clearOnNext) {
                clearOnNext = false;
                CommentsFeed.this.clear();
            }
            final List<Comment> commentList = list.getData();
            if (commentList != null && !commentList.isEmpty()) {
                if (prepend)
                    CommentsFeed.this.prependAll(commentList);
                else
                    CommentsFeed.this.appendAll(commentList);
                // True only when the response carried at least one comment.
                dataChanged = true;
            }
            return dataChanged;
        }
    }

    /**
     * Replaces the phototrek only when the feed was built for one, so a photowrite feed stays a
     * photowrite feed. Returns whether the replacement happened.
     */
    public boolean updatePhototrek(Phototrek value) {
        boolean updated = false;
        if (phototrek != null) {
            phototrek = value;
            updated = true;
        }
        return updated;
    }

    /**
     * Shared setup. The other constructors call it first and then set their requester and
     * commented object.
     */
    private CommentsFeed() {
        super(10, Comment.class);
        this.receiver = new CommentsReceiver();
    }

    CommentsFeed(Photowrite photowrite) {
        this();
        this.requester = new CommentRequester();
        this.photowrite = photowrite;
    }

    CommentsFeed(Phototrek phototrek) {
        this();
        this.requester = new CommentRequester((byte)0);
        this.phototrek = phototrek;
    }

    @Override
    public boolean hasMore() {
        return true;
    }
}
