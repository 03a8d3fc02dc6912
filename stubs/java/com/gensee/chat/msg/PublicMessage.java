// Stand-in for the Gensee live SDK's PublicMessage (not served): a message to everyone in the room.
package com.gensee.chat.msg;

public class PublicMessage extends AbsChatMessage {
}
