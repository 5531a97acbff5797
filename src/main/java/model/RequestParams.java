package model;

/** The parameters of a request, sent as its JSON body (no caller sets any). */
public class RequestParams {
}
