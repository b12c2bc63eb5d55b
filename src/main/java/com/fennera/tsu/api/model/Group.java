/*
 * This is a plain holder with no checks. Getters return the stored values, with null for unset
 * strings and 0 for unset counts and ids, and no count is limited to any range.
 */
package com.fennera.tsu.api.model;

/**
 * A group as the server describes it; also kept in the local cache (serialised with Gson), so it
 * stays a plain field holder.
 */
public class Group {

    /**
     * Gson reads and writes these fields by their Java names, so renaming a field changes the
     * cached form and older cached groups lose that value. Getter and setter names play no part in
     * it.
     */
    private long id;
    private String name;
    private String description;
    private int unseenPosts;
    private int membersCount;
    private String pictureUrl;
    /** "open", "exclusive" or another value for a closed group. */
    private String visibility;
    private String layout;
    private int requestsCount;
    private String languageCode;
    private long ownerId;
    private String ownerName;
    /**
     * This stays 0 when the group has no charity set, since nothing else assigns it.
     */
    private long charityId;
    private String charityName;
    private boolean published;
    private int relatedCount;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public int getUnseenPosts() { return unseenPosts; }
    public void setUnseenPosts(int unseenPosts) { this.unseenPosts = unseenPosts; }

    public int getMembersCount() { return membersCount; }
    public void setMembersCount(int membersCount) { this.membersCount = membersCount; }

    public String getPictureUrl() { return pictureUrl; }
    public void setPictureUrl(String pictureUrl) { this.pictureUrl = pictureUrl; }

    public String getVisibility() { return visibility; }
    public void setVisibility(String visibility) { this.visibility = visibility; }

    public String getLayout() { return layout; }
    public void setLayout(String layout) { this.layout = layout; }

    public int getRequestsCount() { return requestsCount; }
    public void setRequestsCount(int requestsCount) { this.requestsCount = requestsCount; }

    public String getLanguageCode() { return languageCode; }
    public void setLanguageCode(String languageCode) { this.languageCode = languageCode; }

    public long getOwnerId() { return ownerId; }
    public void setOwnerId(long ownerId) { this.ownerId = ownerId; }

    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }

    public long getCharityId() { return charityId; }
    public void setCharityId(long charityId) { this.charityId = charityId; }

    public String getCharityName() { return charityName; }
    public void setCharityName(String charityName) { this.charityName = charityName; }

    public boolean isPublished() { return published; }
    /**
     * The setter is named setIsPublished while the reader is isPublished, so tools that pair
     * accessors by name will not link the two.
     */
    public void setIsPublished(boolean published) { this.published = published; }

    public int getRelatedCount() { return relatedCount; }
    public void setRelatedCount(int relatedCount) { this.relatedCount = relatedCount; }
}
