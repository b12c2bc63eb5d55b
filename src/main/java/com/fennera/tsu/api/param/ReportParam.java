/*
 * Holds a report's target id, target type, nature code and email for a request typed to
 * JSONObject. The TYPE_ constants are the strings meant for reportType and the int constants are
 * the codes meant for nature, but the setters store whatever is passed without checking it against
 * these sets. toJson returns null.
 */
package com.fennera.tsu.api.param;

import org.json.JSONObject;

public class ReportParam extends Param<JSONObject> {

    private long reportId;
    private String type;
    private int nature;
    private String email;

    public static final String TYPE_GROUP = "group";
    public static final String TYPE_USER = "user";
    public static final String TYPE_POST = "post";
    public static final String TYPE_COMMENT = "comment";

    /**
     * Nature codes run from 1 to 12, so the field's default of 0 matches none of them.
     */
    public static final int INNAPROPRIATE = 1;
    public static final int HARASSING = 2;
    public static final int HATE_SPEECH = 3;
    public static final int SPAM = 4;
    public static final int EXPLICIT_CONTENT = 5;
    public static final int VIOLENT = 6;
    public static final int DRUG_USE = 7;
    public static final int MY_INTELLECTUAL_PROPERTY = 8;
    public static final int CREATED_SAME_CONTENT = 9;
    public static final int RECOMMEND_DELETE_USER = 10;
    public static final int OTHER_INTELLECTUAL_PROPERTY = 11;
    public static final int HACKER_WANNABE = 12;

    public ReportParam reportId(long id) {
        reportId = id;
        return this;
    }

    public ReportParam reportType(String type) {
        this.type = type;
        return this;
    }

    public ReportParam email(String email) {
        this.email = email;
        return this;
    }

    public ReportParam nature(int nature) {
        this.nature = nature;
        return this;
    }

    public long getReportId() {
        return reportId;
    }

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public int getNature() {
        return nature;
    }

    @Override
    public String toJson() {
        return null;
    }
}
