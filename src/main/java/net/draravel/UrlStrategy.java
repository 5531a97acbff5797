/*
 * Base for the two URL strategies. prepare turns the scheduler's URLs into candidates ordered by
 * saved score, highest first, each holding a fresh weight entry for this run. Subclasses create
 * the requests, set selected and finished, and call checkAllFailed when a request ends badly.
 */
package net.draravel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class UrlStrategy {
    protected final FallbackScheduler scheduler;
    protected boolean finished = false;
    protected Candidate[] candidates;
    Candidate selected;

    abstract String getName();

    UrlStrategy(FallbackScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void prepare() {
        String[] urls = scheduler.urls;
        /* 对URL按权重进行排序 */
        List<Candidate> list = new ArrayList<>();
        for (String url : urls) {
            Candidate candidate = new Candidate();
            candidate.url = url;
            // The score is read before addWeight appends this run's zero entry.
            candidate.score = scheduler.getWeight(url);
            candidate.weightHolder = scheduler.addWeight(url);
            list.add(candidate);
        }

        // The sort is stable, so URLs with equal scores keep the order they were given in.
        Collections.sort(list, new Comparator<Candidate>() {
            public int compare(Candidate first, Candidate second) {
                return compareCandidates(first, second);
            }

            int compareCandidates(Candidate candidate, Candidate candidate1) {
                // The sign of the difference gives descending order: scores 5 and 2 return -1,
                // putting 5 first.
                int s = candidate.score - candidate1.score;
                if (s > 0) {
                    return -1;
                }
                if (s < 0) {
                    return 1;
                }
                return 0;
            }
        });

        candidates = new Candidate[urls.length];
        list.toArray(candidates);
    }

    /**
     * Reports failure only when every slot holds a request in ERROR or FAILED state; a null slot
     * or a candidate not yet started keeps the count below the array length.
     */
    protected void checkAllFailed() {
        int counter = 0;
        for (int i = 0; i < candidates.length; i++) {
            Candidate candidate = candidates[i];
            if (candidate == null) continue;
            if (candidate.request == null) continue;
            if (candidate.request.getState() == UrlRequest.RequestState.ERROR || candidate.request.getState() == UrlRequest.RequestState.FAILED) {
                counter++;
            }
        }

        if (counter == candidates.length) {
            scheduler.onFailure(this);
        }

    }


    /**
     * order is the parallel finish rank (0 means no success), attempt is the sequential launch
     * index, and weightHolder is the entry this run's weight goes into.
     */
    class Candidate {
        String url;
        UrlRequest request;
        public int score;
        public int attempt;
        public int order;
        public FallbackScheduler.UrlWeight weightHolder;
    }
}
