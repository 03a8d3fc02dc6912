// Stand-in for the Gensee live SDK's SysMessage (not served): a notice from the room itself.
package com.gensee.chat.msg;

public class SysMessage extends AbsChatMessage {
}
