/*
 * Loads shared recommendation and keyword data into static fields of the application, then asks
 * the dispatcher's handler to notify every count listener. It runs on a network pool through
 * startTask or on the caller's thread through loadNow.
 */
package com.fenneza.appstore.util;

import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.request.RecommendResponse;
import com.fenneza.appstore.request.SearchKeywords;
import com.fenneza.appstore.request.params.RecommendParams;
import com.mellario.net2.ErrorCodeException;

final class DispatchTask implements Runnable {
    final EventDispatcher dispatcher;
    /* Set once the data is loaded, before the listeners are told */
    volatile boolean done;

    DispatchTask(EventDispatcher dispatcher) {
	this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
	// Three recommendation lists are fetched with the same first two arguments and a different
	// third, 9, 11 and 8, and each is stored in its own field.
	FennezaApplication.hotSearchApps = RecommendResponse.fetchRecommendations(new RecommendParams().configure(0, 0,
		9));
	try {
	    FennezaApplication.preKeywords = SearchKeywords.fetchPreKeywords();
	} catch (ErrorCodeException e) {
	    e.printStackTrace();
	}
	FennezaApplication.searchRecommendApps = RecommendResponse.fetchRecommendations(new RecommendParams().configure(0, 0, 11));
	FennezaApplication.aboutRecommendApps = RecommendResponse.fetchRecommendations(new RecommendParams()
		.configure(0, 0, 8));

	// Set before the message goes out, so the handler sees this task as finished, clears it and
	// lets the next startTask begin.
	done = true;
	dispatcher.handler.removeMessages(1);
	dispatcher.handler.sendEmptyMessage(1);
    }

}
