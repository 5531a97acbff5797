/*
 * Tries every candidate URL at once and ranks the candidates by how quickly they succeed. prepare
 * builds one UrlRequest per candidate with a shared listener. The first success becomes selected
 * and is reported to the scheduler, and every success gets the next order number. finishIfReady
 * runs after each outcome; once the round is settled it sets weights from the order, cancels the
 * other requests and saves.
 */
package net.draravel;

import androidx.annotation.Nullable;

import http.Listener;
import http.Request;
import http.Response;

import app.strings.StringDecoder;

public class ParallelStrategy extends UrlStrategy {

    @Override
    String getName() {
        return StringDecoder.xorToString(new byte[]{}, "");
    }

    private int sequence = 0;
    private boolean done;

    ParallelStrategy(FallbackScheduler scheduler) {
        super(scheduler);
    }


    private void finishIfReady() {
        if (done) return;

        int unfinished = 0;

        for (Candidate candidate : candidates) {
            if (candidate.request.getState() == UrlRequest.RequestState.RUNNING) unfinished++;
        }

        // The round settles when a success is in and at most one request still runs, or when none
        // run at all; done limits this to a single pass.
        if ((finished && unfinished <= 1) || unfinished == 0) {
            done = true;
            for (Candidate candidate : candidates) {
                // Example with three candidates where two succeeded: order 1 gets 6-1-2-1 = 2 and
                // order 2 gets 1. Order 0 means no success and keeps weight 0, and an order equal
                // to the candidate count is also left at 0.
                if (candidate.order != 0 && candidate.order != candidates.length) {
                    // earlier responders get a higher weight
                    candidate.weightHolder.setWeight(candidates.length * 2 - candidate.order - successCount - 1);
                }
                if (candidate != selected) {
                    candidate.request.cancel();
                }


            }
            scheduler.save();
        }
    }

    @Override
    public void prepare() {
        super.prepare();

        for (Candidate candidate : candidates) {
            candidate.request = new UrlRequest(candidate.url, listener);
        }
    }

    private int successCount;

    Listener listener = new Listener() {

        @Override
        public void onSuccess(Request request, Response response) {
            for (int i = 0; i < candidates.length; i++) {
                Candidate candidate = candidates[i];
                if (candidate == null) continue;
                if (candidate.request == null) continue;

                if (candidate.request == request) {
                    successCount++;
                    // Order counts successes from 1 upward; only the first success sets finished
                    // and is passed on.
                    candidate.order = ++sequence;
                    if (!finished) {
                        finished = true;
                        selected = candidate;

                        scheduler.onSuccess(ParallelStrategy.this, (UrlRequest) request, response);
                    }
                }
            }

            finishIfReady();
        }

        @Override
        public void onFailure(Request request, int statusCode, String response) {
            // A failure also settles the round and, if every request ended in error or failure,
            // tells the scheduler.
            finishIfReady();
            checkAllFailed();
        }

        @Override
        public void onError(Request request, Throwable error, @Nullable Response response) {
            finishIfReady();
            checkAllFailed();
        }
    };
}
