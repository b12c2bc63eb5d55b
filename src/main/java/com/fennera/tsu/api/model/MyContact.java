/*
 * Emails and phones can only be added, never replaced. Both lists are final and start empty.
 * getEmails hands out the live list, so anything added through it changes the contact. Phones have
 * no getter and are reached only through toList and toJSON.
 */
package com.fennera.tsu.api.model;

import com.fennera.tsu.dao.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person from the phone's address book, with the user the server matched to it (if any) and
 * the JSON of that user that the follow button works on.
 */
public class MyContact {

    private long contact_id;
    private String name;
    private final List<String> emails = new ArrayList<>();
    private final List<String> phones = new ArrayList<>();
    private User user;
    /**
     * The matched user is also kept as raw JSON next to the parsed User, and the two are set
     * separately, so nothing here keeps them in step.
     */
    private JSONObject jo;

    public long getContact_id() { return contact_id; }
    public void setContact_id(long contact_id) { this.contact_id = contact_id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public List<String> getEmails() { return emails; }
    public void addEmail(String email) { emails.add(email); }

    public void addPhone(String phone) { phones.add(phone); }

    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }

    public JSONObject getJo() { return jo; }
    public void setJo(JSONObject jo) { this.jo = jo; }

    /** Every email, then every phone number: the ways to reach the contact. */
    public List<String> toList() {
        // This builds a new list, so changing it leaves the contact untouched. For example, one
        // email and two phones give [email, phone1, phone2].
        List<String> list = new ArrayList<>(emails);
        list.addAll(phones);
        return list;
    }

    /** The form sent to the server to find the matching user: {"name", "emails":[], "phones":[]}. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so an unset name leaves "name"
            // out. Each array keeps the order in which items were added.
            json.put("name", name).put("emails", new JSONArray(emails)).put("phones", new JSONArray(phones));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
