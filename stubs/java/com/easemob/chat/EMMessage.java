// Stand-in for the outside chat SDK: only the members the app calls, plus the few the app's chat
// screen and tests use to build a message.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class EMMessage implements Parcelable {
    public enum ChatType { Chat, GroupChat }

    public enum Type { TXT, CMD }

    /**
     * Nothing in this stub sets it but a parcel; the real SDK sets it once the receiver
     * acknowledges the message.
     */
    public boolean isAcked;
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private MessageBody body;

    private EMMessage(Type type) {
        this.type = type;
    }

    /** A message the current user sends; its sender is set when it is sent. */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /** The peer id, or the group id in a group chat. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeString(chatType.name());
        out.writeString(from);
        out.writeString(to);
        out.writeString(msgId);
        out.writeLong(msgTime);
        out.writeInt(isAcked ? 1 : 0);
        out.writeString(body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage()
                : body instanceof CmdMessageBody ? ((CmdMessageBody) body).action : null);
    }

    public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
        public EMMessage createFromParcel(Parcel in) {
            EMMessage m = new EMMessage(Type.valueOf(in.readString()));
            m.chatType = ChatType.valueOf(in.readString());
            m.from = in.readString();
            m.to = in.readString();
            m.msgId = in.readString();
            m.msgTime = in.readLong();
            m.isAcked = in.readInt() == 1;
            String content = in.readString();
            if (content != null) {
                m.body = m.type == Type.TXT ? new TextMessageBody(content) : new CmdMessageBody(content);
            }
            return m;
        }

        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
