/*
 * Describes a response whose payload is a list of Banner entries, each holding a title, a
 * Campaign.Article, a Link that carries a token, and numeric id, status and score fields.
 */
package app.remote;

import annotation.Field;

import api.ApiResponse;

import java.util.List;

import app.strings.StringDecoder;

public class BannerList extends ApiResponse<List<BannerList.Banner>> {

    public static final String KEY_ONE = StringDecoder.decode(new byte[]{}, "");

    public static final String KEY_TWO = StringDecoder.decode(new byte[]{}, "");

    /**
     * Link and Banner are non-static inner classes, so creating either one needs an enclosing
     * BannerList instance.
     */
    public class Link {

        @Field("")
        public String token;
    }

    public class Banner {
        public @Field("")
        String title;

        @Field("")
        public Campaign.Article info;

        @Field("")
        public Link link;

        @Field("")
        public int id;

        @Field("")
        public int status;

        @Field("")
        public float score;
    }



}
