/*
 * Collects email addresses to invite to a group, and toJson sends them as an "emails" array. The
 * group id stays out of the body and is read through getGroupId.
 */
package com.fennera.tsu.api.param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteNonUserToGroupParam extends Param<JSONObject> {

    private long groupId;
    private List<String> emails;

    public InviteNonUserToGroupParam() {
        super();
        // The list starts empty, so addEmail and addEmails can append right away. With no emails,
        // toJson yields {"emails":[]}.
        emails = new ArrayList<>();
    }

    public long getGroupId() {
        return groupId;
    }

    public InviteNonUserToGroupParam setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public InviteNonUserToGroupParam addEmail(String email) {
        emails.add(email);
        return this;
    }

    public InviteNonUserToGroupParam addEmails(Collection<String> emails) {
        // A null collection is ignored. Duplicates are kept, so calling addEmail("a") twice sends
        // "a" twice.
        if (emails != null) {
            this.emails.addAll(emails);
        }
        return this;
    }

    @Override
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("emails", new JSONArray(emails));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

}
