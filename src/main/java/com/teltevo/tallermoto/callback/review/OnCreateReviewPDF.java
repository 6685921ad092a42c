/*
 * Success returns the review the PDFs were made for; a denied permission has its own call.
 */
package com.teltevo.tallermoto.callback.review;

import com.teltevo.tallermoto.model.review.Review;

/** Result of the review PDFs, reported on the worker thread. */
public interface OnCreateReviewPDF {
    void onReviewSuccess(Review review);

    void onOrderListenerPermissionDenied();

    void onReviewFail();
}
