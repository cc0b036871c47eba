// Stand-in for the outside chat SDK: the body of a message (text or cmd).
package com.easemob.chat;

public abstract class MessageBody {
}
