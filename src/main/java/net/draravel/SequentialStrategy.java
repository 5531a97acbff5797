/*
 * Tries candidate URLs one after another, starting each next one after a growing delay on the main
 * thread without waiting for earlier ones to fail. The first success stops further launches and
 * cancels and drops the other started requests. It then gives the winner a weight by its position
 * and saves before reporting to the scheduler.
 */
package net.draravel;

import android.os.Handler;
import android.os.Looper;

import http.Listener;
import http.Request;
import http.Response;

import app.strings.StringDecoder;

public class SequentialStrategy extends UrlStrategy {
    private int index = 0;

    SequentialStrategy(FallbackScheduler scheduler) {
        super(scheduler);
    }

    @Override
    String getName() {
        return StringDecoder.xorToString(new byte[]{}, "");
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());


    @Override
    public void prepare() {
        super.prepare();
        mRunnable.run();
    }

    Runnable mRunnable = new Runnable() {
        public void run() {
            // Also returns at once when there are no candidates.
            if (index > candidates.length - 1) return;

            Candidate candidate = candidates[index];
            candidate.attempt = index;
            candidate.request = new UrlRequest(candidate.url, listener);

            // The last candidate schedules nothing further.
            if (index >= candidates.length - 1) return;

            index++;
            // The delay grows with position: candidate 0 starts at once, candidate 1 after 2 s,
            // and candidate 2 after a further 3 s, at 5 s.
            mHandler.postDelayed(mRunnable, (index + 1) * 1000);

        }
    };

    Listener listener = new Listener() {

        @Override
        public void onSuccess(Request request, Response response) {
            if (finished) return;
            finished = true;
            mHandler.removeCallbacks(mRunnable);

            for (int i = 0; i < candidates.length; i++) {
                Candidate candidate = candidates[i];
                if (candidate == null) continue;
                if (candidate.request == null) continue;

                if (candidate.request == request) {
                    selected = candidate;
                    // The weight rewards a later position that still succeeded: attempt 1 gives 2
                    // and attempt 2 gives 5, while the first candidate keeps 0.
                    if (candidate.attempt != 0) {
                        candidate.weightHolder.setWeight(candidate.attempt * 3 - 1);
                    }
                } else {
                    // Nulled slots no longer count in checkAllFailed; candidates never started
                    // were skipped above and stay in the array.
                    candidate.request.cancel();
                    candidates[i] = null;
                }
            }

            scheduler.save();

            scheduler.onSuccess(SequentialStrategy.this, (UrlRequest) request, response);
        }

        @Override
        public void onFailure(Request request, int statusCode, String response) {
            checkAllFailed();
        }

        @Override
        public void onError(Request request, Throwable error, Response response) {
            checkAllFailed();
        }
    };
}
