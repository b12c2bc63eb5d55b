package com.fennera.tsu.webservice.response_class;

import java.io.Serializable;

/**
 * Serializable bean whose field names match the snake_case JSON keys, so the names must stay as
 * they are.
 */
class Notification implements Serializable {

    private String created_at;
    private Integer deliver_id;
    private Integer id;
    private Boolean is_read;
    private Integer notification_type;
    /**
     * Typed as Object, so whatever value the JSON holds is kept as is; the same applies to the
     * other Object fields.
     */
    private Object target_id;
    private String updated_at;
    private Integer user_id;
    private String deliver_name;
    private String deliver_username;
    private Object post_owner_name;
    /**
     * The misspelt name is kept because it has to match the key exactly.
     */
    private Object post_owner_usernmae;
    private Object link_text;
    private Object link;
    private String text;

    /**
     *
     * @return
     *     The created_at
     */
    public String getCreated_at() {
        return created_at;
    }

    /**
     *
     * @param created_at
     *     The created_at
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     *
     * @return
     *     The deliver_id
     */
    public Integer getDeliver_id() {
        return deliver_id;
    }

    /**
     *
     * @param deliver_id
     *     The deliver_id
     */
    public void setDeliver_id(Integer deliver_id) {
        this.deliver_id = deliver_id;
    }

    /**
     *
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     *     The is_read
     */
    public Boolean getIs_read() {
        return is_read;
    }

    /**
     *
     * @param is_read
     *     The is_read
     */
    public void setIs_read(Boolean is_read) {
        this.is_read = is_read;
    }

    /**
     *
     * @return
     *     The notification_type
     */
    public Integer getNotification_type() {
        return notification_type;
    }

    /**
     *
     * @param notification_type
     *     The notification_type
     */
    public void setNotification_type(Integer notification_type) {
        this.notification_type = notification_type;
    }

    /**
     *
     * @return
     *     The target_id
     */
    public Object getTarget_id() {
        return target_id;
    }

    /**
     *
     * @param target_id
     *     The target_id
     */
    public void setTarget_id(Object target_id) {
        this.target_id = target_id;
    }

    /**
     *
     * @return
     *     The updated_at
     */
    public String getUpdated_at() {
        return updated_at;
    }

    /**
     *
     * @param updated_at
     *     The updated_at
     */
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     *
     * @return
     *     The user_id
     */
    public Integer getUser_id() {
        return user_id;
    }

    /**
     *
     * @param user_id
     *     The user_id
     */
    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    /**
     *
     * @return
     *     The deliver_name
     */
    public String getDeliver_name() {
        return deliver_name;
    }

    /**
     *
     * @param deliver_name
     *     The deliver_name
     */
    public void setDeliver_name(String deliver_name) {
        this.deliver_name = deliver_name;
    }

    /**
     *
     * @return
     *     The deliver_username
     */
    public String getDeliver_username() {
        return deliver_username;
    }

    /**
     *
     * @param deliver_username
     *     The deliver_username
     */
    public void setDeliver_username(String deliver_username) {
        this.deliver_username = deliver_username;
    }

    /**
     *
     * @return
     *     The post_owner_name
     */
    public Object getPost_owner_name() {
        return post_owner_name;
    }

    /**
     *
     * @param post_owner_name
     *     The post_owner_name
     */
    public void setPost_owner_name(Object post_owner_name) {
        this.post_owner_name = post_owner_name;
    }

    /**
     *
     * @return
     *     The post_owner_usernmae
     */
    public Object getPost_owner_usernmae() {
        return post_owner_usernmae;
    }

    /**
     *
     * @param post_owner_usernmae
     *     The post_owner_usernmae
     */
    public void setPost_owner_usernmae(Object post_owner_usernmae) {
        this.post_owner_usernmae = post_owner_usernmae;
    }

    /**
     *
     * @return
     *     The link_text
     */
    public Object getLink_text() {
        return link_text;
    }

    /**
     *
     * @param link_text
     *     The link_text
     */
    public void setLink_text(Object link_text) {
        this.link_text = link_text;
    }

    /**
     *
     * @return
     *     The link
     */
    public Object getLink() {
        return link;
    }

    /**
     *
     * @param link
     *     The link
     */
    public void setLink(Object link) {
        this.link = link;
    }

    /**
     *
     * @return
     *     The text
     */
    public String getText() {
        return text;
    }

    /**
     *
     * @param text
     *     The text
     */
    public void setText(String text) {
        this.text = text;
    }
}
