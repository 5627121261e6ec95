// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.msg.attachment;

/** Turns the attachment text of a received custom message back into an attachment. */
public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
