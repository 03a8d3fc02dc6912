// Stand-in for the Gensee live SDK's AbsChatToPopView (not served): the chat-to picker, only used as a type.
package com.gensee.view;

public abstract class AbsChatToPopView {
    public interface InterfaceSelarctorName {
        void sendToChatOther(int position);
    }
}
