/*
 * Describes a response whose payload is a Section made of keyword and label string lists plus a
 * list of Article entries. Each Article holds an id, title, type, weight, SettingsResponse.Details
 * metadata, Attributes.Attribute tags and a list of Rating metrics, and each Rating is a score
 * with a type string.
 */
package app.remote;

import annotation.Field;

import api.ApiResponse;

import java.util.List;

import model.Attributes;
import model.SettingsResponse;

public class Campaign extends ApiResponse<Campaign.Section> {

    public class Section {

        @Field("")
        public List<String> keywords;

        @Field("")
        public List<String> labels;

        @Field("")
        public List<Article> articles;
    }

    public class Article {

        @Field("")
        public int id;

        @Field("")
        public String title;

        @Field("")
        public int type;

        @Field("")
        public SettingsResponse.Details metadata;

        @Field("")
        public List<Attributes.Attribute> tags;

        @Field("")
        public List<Rating> metrics;

        @Field("")
        public float weight;
    }

    public class Rating {

        public @Field("")
        float score;

        public @Field("")
        String type;
    }

    /**
     * Counter pairs an int count with a long size, so size can hold values beyond the int range.
     */
    public class Counter {

        @Field("")
        public int count;

        @Field("")
        public long size;
    }

    public class Contact {

        @Field("")
        public String label;

        @Field("")
        public String code;

        @Field("")
        public String name;
    }
}
