/*
 * This is a plain holder for one message. sender and recipient are dao.User, not api.model.User.
 * The recipient id has a setter only, and the two picture getters read the same field.
 */
package com.fennera.tsu.api.model;

import com.fennera.tsu.dao.User;

/**
 * One direct message: text and/or picture, sender and recipient ids, time and read flag. The
 * conversation list also carries the two users.
 */
public class MessageItem {

    private long id;
    private String mText;
    private String mPictureUrl;
    private long mSenderId;
    private long mRecipiendId;
    private long mTimeStamp;
    /**
     * This is false until it is set, so a message built without it reads as unread.
     */
    private boolean mIsRead;
    private User sender;
    private User recipient;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getmText() { return mText; }
    public void setmText(String mText) { this.mText = mText; }

    public String getmPictureUrl() { return mPictureUrl; }
    public void setmPictureUrl(String mPictureUrl) { this.mPictureUrl = mPictureUrl; }

    /** The picture sent in the message, as the conversation list names it. */
    public String getmProfilePictureUrl() { return mPictureUrl; }

    public long getmSenderId() { return mSenderId; }
    public void setmSenderId(long mSenderId) { this.mSenderId = mSenderId; }

    public void setmRecipiendId(long mRecipiendId) { this.mRecipiendId = mRecipiendId; }

    public long getmTimeStamp() { return mTimeStamp; }
    public void setmTimeStamp(long mTimeStamp) { this.mTimeStamp = mTimeStamp; }

    public boolean ismIsRead() { return mIsRead; }
    public void setmIsRead(boolean mIsRead) { this.mIsRead = mIsRead; }

    public User getSender() { return sender; }
    public void setSender(User sender) { this.sender = sender; }

    public User getRecipient() { return recipient; }
    public void setRecipient(User recipient) { this.recipient = recipient; }
}
